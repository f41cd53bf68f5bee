/*
 * Loads each of the app's model types through Glide, so the loaders the app registers with Glide
 * run from start to finish. load submits a request and blocks on it from a helper thread while the
 * test thread keeps idling the main looper. It then rethrows any failure, so a test sees either
 * the decoded result or the exception Glide gave. One test loads icons, previews and streams; the
 * other expects an empty video to give no preview.
 */
package com.velvonor.file.explorer.utils.glide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.velvonor.file.explorer.AppHostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import indicator.AppIndicatorModel;
import unnamed.IconModel;
import unnamed.PreviewModel;
import unnamed.StreamModel;

/** The app's Glide module, found when Glide starts: its loaders give icons, previews and streams. */
@RunWith(RobolectricTestRunner.class)
public class GlideLoadersTest extends AppHostTest {

    /** What Glide loads for the model, waited for off the main thread as Glide requires. */
    private static <T> T load(Class<T> type, Object model) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // submit starts the request without a view, and the target's get blocks until it is done.
        FutureTarget<T> target = Glide.with(app).as(type).load(model).submit();
        AtomicReference<Object> result = new AtomicReference<>();
        Thread waiter = new Thread(() -> {
            try {
                // Waits ten seconds at most; a timeout or failed load is kept as the result and
                // rethrown on the test thread.
                result.set(target.get(10, TimeUnit.SECONDS));
            } catch (Exception e) {
                result.set(e);
            }
        });
        waiter.start();
        // Keeps idling the main looper while the waiter blocks, so Glide work posted to the main
        // thread can run meanwhile.
        while (waiter.isAlive()) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        if (result.get() instanceof Exception) throw (Exception) result.get();
        // The cast checks that the result is of the requested type.
        return type.cast(result.get());
    }

    @Test
    public void theAppsLoadersGiveIconsPreviewsAndStreams() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An installed app with its icon.
        String self = app.getPackageName();
        // The shadow package manager gives the app's own package an icon, so the three icon models
        // have something to load.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(self,
                new android.graphics.drawable.ColorDrawable(0xFF00FF00));
        assertNotNull(load(Drawable.class, new IconModel(self)));
        // ApplicationInfo is loaded as a model too, beside IconModel and AppIndicatorModel for the
        // same package.
        assertNotNull(load(Drawable.class, app.getApplicationInfo()));
        assertNotNull(load(Drawable.class, new AppIndicatorModel(self)));

        File picture = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG: tiny, but a real image for the preview and stream loaders to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(load(Drawable.class, new PreviewModel(picture.getPath(), "image/png")));
        // A document's bytes, which Glide then decodes as a picture.
        assertNotNull(load(Drawable.class, new StreamModel(Uri.fromFile(picture))));
    }

    @Test
    public void aVideoWithNoFrameHasNoPreview() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        // Opening and closing the stream leaves an empty file, which has no frame to take.
        new FileOutputStream(video).close();
        try {
            load(Drawable.class, new PreviewModel(video.getPath(), "video/mp4"));
            // Thrown only if the load succeeds; it is not an ExecutionException, so it escapes the
            // catch and fails the test.
            throw new AssertionError("a preview of an empty video");
        } catch (java.util.concurrent.ExecutionException e) {
            // Either cause passes: one whose text names VideoThumbnailUnavailable, or a
            // GlideException.
            assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("VideoThumbnailUnavailable")
                    || e.getCause() instanceof com.bumptech.glide.load.engine.GlideException);
        }
    }
}
