package scan;

import android.view.View;
import android.widget.ImageView;

import app.analyze.AnalyzeHost;
import thumbnail.ThumbnailLoader;

/** What the analyzer lists do once a thumbnail is in its view: show the view over the type icon. */
public class ScanStateMapper implements ThumbnailLoader.ThumbnailCallback, AnalyzeHost.AnalyzeToken {

    public static final ScanStateMapper DEFAULT_CALLBACK = new ScanStateMapper();

    public void onSuccess(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setAlpha(0f);
        imageView.animate().alpha(1f).start();
    }
}
