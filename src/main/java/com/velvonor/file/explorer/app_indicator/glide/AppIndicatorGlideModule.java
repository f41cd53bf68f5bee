package com.velvonor.file.explorer.app_indicator.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoaderRegistry;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import indicator.AppIndicatorLoaderFactory;
import indicator.AppIndicatorModel;

public class AppIndicatorGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        AppIndicatorLoaderFactory factory = new AppIndicatorLoaderFactory();
        ModelLoaderRegistry modelLoaderRegistry = registry.modelLoaderRegistry;
        synchronized (modelLoaderRegistry) {
            MultiModelLoaderFactory multiFactory = modelLoaderRegistry.multiModelLoaderFactory;
            synchronized (multiFactory) {
                // Put the app indicator loader ahead of the existing ones
                MultiModelLoaderFactory.Entry entry =
                        new MultiModelLoaderFactory.Entry<>(AppIndicatorModel.class, Drawable.class, factory);
                // Inserting at index 0 means this factory is consulted before any earlier loader
                // for AppIndicatorModel to Drawable.
                multiFactory.entries.add(0, entry);
            }
            // Cached loaders are cleared so lookups made before this registration are rebuilt and
            // include the new entry.
            modelLoaderRegistry.cache.cachedModelLoaders.clear();
        }
    }
}
