package com.velvonor.file.explorer.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.github.piasy.biv.view.BigImageView;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;


/** The app's own image viewer, as "open with" starts it for a picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest extends AppHostTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsThePictureAmongItsFolderImages() throws Exception {
        Uri uri = ExternalStorageProvider.getUriForPath(new File(folder, "b.png").getAbsolutePath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().get();
        waitFor(() -> activity.getUriList() != null);
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.getUriList().size());
        assertEquals("b.png", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("Pictures(2/2)", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.imagePager.getCurrentItem());
        assertTrue(((androidx.recyclerview.widget.RecyclerView) activity.imagePager.getChildAt(0))
                .getLayoutManager().findViewByPosition(1) instanceof BigImageView);
    }
}
