package app.fileutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

import app.concurrent.BackgroundExecutor;

/**
 * Shows the picture behind a content or file uri in an image view, decoded in the background
 * with the given sample size; the default icon stays when there is none.
 */
public class IconLoader {
    public final Context context;
    public final int sampleSize;

    public IconLoader(Context context, int sampleSize) {
        this.context = context.getApplicationContext();
        this.sampleSize = sampleSize;
    }

    public void load(ImageView view, String uriString, int defaultRes) {
        view.setImageResource(defaultRes);
        view.setTag(uriString);
        if (uriString == null) return;
        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        if (!"content".equals(scheme) && !"file".equals(scheme) && !"android.resource".equals(scheme)) return;
        BackgroundExecutor.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.max(1, sampleSize);
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception ignored) {
            }
            if (bitmap == null) return;
            Bitmap result = bitmap;
            BackgroundExecutor.post(() -> {
                // The view may have been rebound to another item meanwhile.
                if (uriString.equals(view.getTag())) view.setImageBitmap(result);
            });
        });
    }
}
