package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/** Glide's disk cache in the app's cache folder: "glide", at most 100 MB. */
public final class AppDiskCacheFactory extends DiskLruCacheFactory {
    public AppDiskCacheFactory(Context context) {
        super(() -> new File(context.getCacheDir(), "glide"), 100L * 1024 * 1024);
    }
}
