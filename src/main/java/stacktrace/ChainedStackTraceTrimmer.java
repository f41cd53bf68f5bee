/*
 * Shortens stack traces longer than 1024 frames by trying each trimmer in turn on the original
 * trace until one result fits. Any result still over that size goes to a FallbackTrimmer built
 * from threshold.
 */
package stacktrace;

import fallback.FallbackTrimmer;

// 链式修剪，链式修剪器遵循以下规则：
// 修剪器从头到尾执行，每个修剪器都作用于原始堆栈
public class ChainedStackTraceTrimmer implements StackTraceTrimmer {

    public final StackTraceTrimmer[] trimmers;
    public final FallbackTrimmer fallback;

    public ChainedStackTraceTrimmer(int threshold, StackTraceTrimmer... trimmers) {
        this.trimmers = trimmers;
        this.fallback = new FallbackTrimmer(threshold);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] trace) {
        if (trace.length <= 1024) {
            // 不需要修整
            return trace;
        }
        StackTraceElement[] copyOfTrace = trace;
        for (StackTraceTrimmer trimmer : trimmers) {
            if (copyOfTrace.length > 1024) {
                // Each result replaces the previous one. With 3000 frames, if the first trimmer
                // gives 2000 and the second gives 900, the loop stops and 900 frames are returned.
                copyOfTrace = trimmer.trim(trace);
            } else {
                break;
            }
        }
        if (copyOfTrace.length > 1024) {
            copyOfTrace = fallback.trim(copyOfTrace);
        }
        return copyOfTrace;
    }

}
