/*
 * Registers listener objects on a message bus, caching which listener classes have no handlers.
 * The bus error handler only checks that the reported error is non-null and then drops it.
 * subscribe either adds the object to subscriptions that already exist or builds one subscription
 * per filter set read from the class metadata.
 */
package cache.keys;

import java.util.Objects;

import bus.AbstractBus;
import bus.MessageBus;
import errors.BusError;
import errors.ErrorHandler;
import listeners.FilterSet;
import listeners.ListenerMetadata;
import pubsub.PubSub;
import subscriptions.Subscription;
import subscriptions.SubscriptionManager;

public class EventBus {
    public PubSub<Object> registry;

    public EventBus() {
        // Bus errors stop here: they are null-checked and otherwise discarded.
        registry = new MessageBus<>(new ErrorHandler() {
            @Override
            public void handleError(BusError exception) {
                Objects.requireNonNull(exception);
            }
        });
    }

    public void subscribe(Object s) {
        // The cast throws ClassCastException if registry is ever set to a PubSub that is not an
        // AbstractBus.
        SubscriptionManager manager = ((AbstractBus) registry).subscriptionManager;
        Objects.requireNonNull(manager);
        try {
            // A null s throws NullPointerException here, which the catch below rethrows wrapped in
            // RuntimeException.
            Class listenerClass = s.getClass();
            if (!manager.nonListeners.contains(listenerClass)) {
                Subscription[] subscriptions = manager.findSubscriptions(s);
                int i = 0;
                // A null result means nothing was built for this listener yet. A non-null result
                // means s only needs to be added to each existing subscription.
                if (subscriptions == null) {
                    ListenerMetadata metadata = manager.metadataReader.readListener(listenerClass);
                    FilterSet[] filterSets = new FilterSet[metadata.filterSets.size()];
                    // The array is sized from the set, so toArray fills it and returns it typed as
                    // FilterSet[].
                    FilterSet[] filterSetArray = (FilterSet[]) metadata.filterSets.toArray(filterSets);
                    int length = filterSetArray.length;
                    if (length == 0) {
                        // classes without handlers are remembered and skipped next time
                        manager.nonListeners.add(listenerClass);
                    } else {
                        Subscription[] created = new Subscription[length];
                        for (; i < length; i++) {
                            FilterSet filterSet = filterSetArray[i];
                            // created[i] comes from filterSetArray[i], all using the manager's
                            // shared runtime.
                            created[i] = manager.subscriptionFactory.createSubscription(manager.runtime, filterSet);
                        }
                        manager.addSubscriptions(s, created);
                    }
                } else {
                    int length = subscriptions.length;
                    for (; i < length; i++) {
                        subscriptions[i].subscribe(s);
                    }
                }
            }
            return;
        } catch (Exception e) {
            // Checked and unchecked exceptions alike leave as RuntimeException, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }
}
