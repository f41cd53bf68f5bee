package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The initializer of a lazy value that an object makes for itself, by kind: 22 is the one of a
 * SwitchPreferenceWithPro. Nothing reads that value, so the initializer never runs; it would give
 * the object back.
 */
public final class DispatchFunction implements Function0<Object> {
    public final int kind;
    public final Object target;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        return target;
    }
}
