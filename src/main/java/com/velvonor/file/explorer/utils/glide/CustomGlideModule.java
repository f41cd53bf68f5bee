/*
 * Configures Glide for the app: it sets an app-specific disk cache and registers loaders for the
 * app's own model types.
 */
package com.velvonor.file.explorer.utils.glide;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import unnamed.AppDiskCacheFactory;
import unnamed.AppModelLoaderFactory;
import unnamed.IconModel;
import unnamed.PreviewModel;
import unnamed.StreamModel;

@GlideModule
public final class CustomGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        context.getClass();
        // Replaces Glide's default disk cache with the app's factory, built from this context.
        builder.setDiskCache(new AppDiskCacheFactory(context));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds each loader after Glide's built-in ones for the same model and data types.
        // StreamModel maps to an InputStream, and the other three models map to a Drawable. Each
        // uses a loader factory chosen by its integer argument.
        registry.append(StreamModel.class, InputStream.class, new AppModelLoaderFactory(6));
        registry.append(IconModel.class, Drawable.class, new AppModelLoaderFactory(1));
        registry.append(PreviewModel.class, Drawable.class, new AppModelLoaderFactory(10));
        registry.append(ApplicationInfo.class, Drawable.class, new AppModelLoaderFactory(2));
    }
}
