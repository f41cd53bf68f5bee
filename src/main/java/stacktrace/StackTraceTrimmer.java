/*
 * Single-method contract used by ChainedStackTraceTrimmer and the trimmers it chains.
 */
package stacktrace;

/**
 * 堆栈跟踪修整器。
 */
public interface StackTraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] trace);
}
