package com.velvonor.file.explorer.app_indicator.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoaderRegistry;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.LibraryGlideModule;

import indicator.AppIndicatorLoaderFactory;
import indicator.AppIndicatorModel;

@GlideModule
public class AppIndicatorGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        AppIndicatorLoaderFactory factory = new AppIndicatorLoaderFactory();
        // Put the app indicator loader ahead of the existing ones
        // Inserting at index 0 means this factory is consulted before any earlier loader
        // for AppIndicatorModel to Drawable.
        registry.prepend(AppIndicatorModel.class, Drawable.class, factory);
    }
}
