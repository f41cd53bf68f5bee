package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Producers of the backup screens' view models: kinds 3 and 29 answer their target (the fragment,
 * the view model's owner); kind 4 answers what its target producer gives.
 */
public final class ProducerFunction implements Function0<Object> {
    public final int kind;
    public final Object target;

    public ProducerFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        if (kind == 4) {
            return ((Function0<?>) target).invoke();
        }
        return target;
    }
}
