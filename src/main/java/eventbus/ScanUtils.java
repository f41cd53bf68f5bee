package eventbus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.EnumMap;
import java.util.Map;

import events.ScanState;

/**
 * A small event bus for {@link ScanState} events. Observers are bound to a lifecycle owner, so they
 * hear events only while it is started and are dropped when it is destroyed; an event posted
 * while an observer is stopped reaches it when it starts again.
 */
public final class ScanUtils {
    private static final Map<ScanState, MutableLiveData<Object>> EVENTS = new EnumMap<>(ScanState.class);

    private ScanUtils() {
    }

    private static synchronized MutableLiveData<Object> event(ScanState state) {
        MutableLiveData<Object> data = EVENTS.get(state);
        if (data == null) {
            data = new MutableLiveData<>();
            EVENTS.put(state, data);
        }
        return data;
    }

    /** Observes only events posted from now on. */
    public static void observe(LifecycleOwner owner, ScanState state, Observer<Object> observer) {
        MutableLiveData<Object> data = event(state);
        final Object current = data.getValue();
        data.observe(owner, value -> {
            if (value != current) observer.onChanged(((Object[]) value)[0]);
        });
    }

    /** Posts an event from any thread. */
    public static void post(ScanState state, Object value) {
        event(state).postValue(new Object[] {value});
    }
}
