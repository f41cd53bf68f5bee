/*
 * Bridges background path processing to the UI. Each callback is wrapped in a Runnable and posted
 * to the handler, so UI work and the processed counter run on that handler's thread.
 */
package app.fileops;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.DispatchRunnable;
import app.files.FileUtils;

import java.util.List;

/** Receives the per-path results of {@link FileUtils#partitionPaths} and posts them to the main thread. */
public class DeleteTaskCallback implements FileUtils.PartitionCallback{
	public final DeleteProgressDialog dialog;
	public final Handler handler;
	public final TextView countView;
	public final int count;
	public final ProgressBar progressBar;
	/**
	 * Count of paths handled so far. Only ProgressUpdateRunnable increments it, reading and
	 * writing it on the handler thread.
	 */
	public int processed;

	public DeleteTaskCallback(final DeleteProgressDialog dialog, final Handler handler, final TextView countView, final int count, final ProgressBar progressBar) {
		super();
		this.dialog = dialog;
		this.handler = handler;
		this.countView = countView;
		this.count = count;
		this.progressBar = progressBar;
		this.processed = 0;
	}

	@Override
	public void onPartitioned(final List partitionOne, final List partitionTwo) {
		handler.post(new DispatchRunnable(this, partitionOne, partitionTwo, 3));
	}

	@Override
	public void onPath(final Object object) {
		handler.post(new ProgressUpdateRunnable(this, countView, this.count, progressBar, (String) object));
	}
}
