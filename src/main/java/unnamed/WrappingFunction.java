package unnamed;

import kotlin.jvm.functions.Function0;

/** Answers what the wrapped producer gives (kind 0: the backup list's view model owner). */
public final class WrappingFunction implements Function0<Object> {
    public final int kind;
    public final Function0<?> producer;

    public WrappingFunction(int kind, Function0<?> producer) {
        this.kind = kind;
        this.producer = producer;
    }

    @Override
    public Object invoke() {
        return producer.invoke();
    }
}
