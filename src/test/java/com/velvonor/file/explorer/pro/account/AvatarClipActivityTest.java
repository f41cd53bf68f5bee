/*
 * Runs AvatarClipActivity with native graphics so that a real PNG can be encoded and decoded,
 * passing the image URI in AvatarArgs.EXTRA_URI. One test waits for the decoded image to reach
 * ClipImageEditorView, drags it to check panning, then cancels. The other feeds bytes that are not
 * an image, then no URI at all, and expects both to end with RESULT_CANCELED.
 */
package com.velvonor.file.explorer.pro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.ClipImageEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import account.AvatarArgs;
import hx.GestureState;

/** Avatar crop: the picked image under the square frame; cancel or a bad image cancels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarClipActivityTest extends AppHostTest {

    private static AvatarClipActivity start(Uri uri) {
        // The URI travels in the extra, not in the intent data; start(null) leaves the extra null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarClipActivity.class)
                .putExtra(AvatarArgs.EXTRA_URI, uri);
        return Robolectric.buildActivity(AvatarClipActivity.class, intent).setup().get();
    }

    /** The image is decoded on the IO dispatcher, and shown on the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds, draining the main looper after each so
        // the decoded image can be posted to the view.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Uri file(String name, byte[] content) throws Exception {
        // Written to the app's cache dir and handed over as a file URI, so the activity reads it
        // like any picked image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPickedImageIsShownUnderTheFrameAndCancelCancels() throws Exception {
        // A 40 by 30 opaque bitmap compressed losslessly to PNG; the decoded drawable must keep
        // the width of 40.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        AvatarClipActivity screen = start(file("avatar.png", png.toByteArray()));
        ClipImageEditorView clip = screen.findViewById(R.id.clip_image_view);

        // The clip view is enabled once the image has loaded, so its enabled state is what the
        // test waits on.
        waitFor(clip::isEnabled);
        assertNotNull(clip.getDrawable());
        assertEquals(40, clip.getDrawable().getIntrinsicWidth());
        assertTrue(screen.findViewById(R.id.btn_confirm).isEnabled());
        // A drag along one axis pans.
        clip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        clip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 100, 0));
        assertEquals(GestureState.Translating, clip.getGestureState());

        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aBadImageOrNoImageCancels() throws Exception {
        AvatarClipActivity screen = start(file("avatar.png", "not an image".getBytes()));
        // Decoding fails asynchronously, so the test waits for the activity to finish before
        // checking the opening_failed toast.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.opening_failed), ShadowToast.getTextOfLatestToast());

        // A null URI is refused during setup, so no wait is needed.
        AvatarClipActivity none = start(null);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}
