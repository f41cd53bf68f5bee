/*
 * Builds a new AppManager from nine providers on each get() call, reading every provider at that
 * moment instead of keeping the results. The class itself implements li.a_2, the provider type it
 * takes in, so it can be passed wherever such a provider is expected.
 */
package app.callbacks;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AppManagerFactory implements li.a_2 {
    public final li.a_2<u5.a_2> cacheProvider;
    public final li.a_2<u5.a_2> clockProvider;
    public final li.a_2<t5.b_2> configProvider;
    public final li.a_2<Context> contextProvider;
    public final li.a_2<m5.e> dataProvider;
    public final li.a_2<Executor> executorProvider;
    public final li.a_2<WorkHandler> sessionProvider;
    public final li.a_2<s5.d_2> repoProvider;
    public final li.a_2<s5.c_2> storageProvider;

    public AppManagerFactory(li.a_2<Context> contextProvider, li.a_2<m5.e> dataProvider, li.a_2<s5.d_2> repoProvider, li.a_2<WorkHandler> sessionProvider, li.a_2<Executor> executorProvider, li.a_2<t5.b_2> configProvider, li.a_2<u5.a_2> cacheProvider, li.a_2<u5.a_2> clockProvider, li.a_2<s5.c_2> storageProvider) {
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.repoProvider = repoProvider;
        this.sessionProvider = sessionProvider;
        this.executorProvider = executorProvider;
        this.configProvider = configProvider;
        this.cacheProvider = cacheProvider;
        this.clockProvider = clockProvider;
        this.storageProvider = storageProvider;
    }

    @Override
    public Object get() {
        // Arguments follow the constructor's order, not the fields' declaration order;
        // cacheProvider and clockProvider share the type u5.a_2, so swapping them would still
        // compile yet hand AppManager each other's values.
        return new AppManager(this.contextProvider.get(), this.dataProvider.get(), this.repoProvider.get(), this.sessionProvider.get(), this.executorProvider.get(), this.configProvider.get(), this.cacheProvider.get(), this.clockProvider.get(), this.storageProvider.get());
    }
}
