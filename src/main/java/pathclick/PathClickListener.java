package pathclick;

import android.net.Uri;
import android.view.View;

import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;

import app.callbacks.DispatchRunnable;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;

/**
 * A click on a breadcrumb item: the folder at that item's path prefix is resolved off the main
 * thread and handed to the indicator's listener (a null document shows the "can't open" toast).
 * The last item is the folder already shown, so it does nothing.
 */
public final class PathClickListener implements View.OnClickListener {
    public final PathIndicatorView indicator;
    public final int index;
    public final int count;
    public final DocumentInfo current;
    public final String path;

    public PathClickListener(PathIndicatorView indicator, int index, int count, DocumentInfo current, String path) {
        this.indicator = indicator;
        this.index = index;
        this.count = count;
        this.current = current;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        if (index == count - 1) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = ExternalStorageProvider.getUriForPath(path);
                DocumentInfo file = uri != null ? DocumentInfo.fromUri(uri) : null;
                BackgroundExecutor.post(new DispatchRunnable(indicator, file, DispatchRunnable.PATHINDICATOR_OPEN_PATH));
            }
        });
    }
}
