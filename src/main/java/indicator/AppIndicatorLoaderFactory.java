/*
 * Lets Glide load an AppIndicatorModel straight into a Drawable. The factory builds a loader that
 * accepts every model and keys each load by the model itself. Its fetcher reads the icon from the
 * package manager synchronously inside loadData. Because the key is the model, two models with the
 * same package name share one cache entry through AppIndicatorModel's equals and hashCode.
 */
package indicator;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.velvonor.file.explorer.FileApp;

/** Glide's loader of folder badges: the icon of the app an AppIndicatorModel names. */
public final class AppIndicatorLoaderFactory implements ModelLoaderFactory<AppIndicatorModel, Drawable> {
    @NonNull
    @Override
    public ModelLoader<AppIndicatorModel, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<AppIndicatorModel, Drawable>() {
            @Override
            public LoadData<Drawable> buildLoadData(@NonNull AppIndicatorModel model, int width, int height, @NonNull Options options) {
                return new LoadData<>(new ObjectKey(model), new DataFetcher<Drawable>() {
                    @Override
                    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
                        try {
                            // If the icon lookup throws, for example for a package that is not
                            // installed, the exception goes to Glide as a failed load instead of
                            // escaping.
                            callback.onDataReady(FileApp.instance.getPackageManager().getApplicationIcon(model.packageName));
                        } catch (Exception e) {
                            callback.onLoadFailed(e);
                        }
                    }

                    // Nothing is held between calls and the lookup finishes within loadData, so
                    // there is nothing to release or stop.
                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public void cancel() {
                    }

                    @NonNull
                    @Override
                    public Class<Drawable> getDataClass() {
                        return Drawable.class;
                    }

                    @NonNull
                    @Override
                    public DataSource getDataSource() {
                        // The icon is read on the device, so the data is reported as coming from a
                        // local source.
                        return DataSource.LOCAL;
                    }
                });
            }

            @Override
            public boolean handles(@NonNull AppIndicatorModel model) {
                return true;
            }
        };
    }

    @Override
    public void teardown() {
    }
}
