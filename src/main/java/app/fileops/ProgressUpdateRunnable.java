/*
 * Main-thread step run once per processed path: it advances the shared counter, updates the text
 * and bar, and removes the matching entry from the selection, the list and the adapter.
 */
package app.fileops;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.scan.FileEntry;
import app.fileops.DeleteProgressDialog.DeleteListener;
import app.fileops.DeleteProgressDialog.DeleteRequest;

public final class ProgressUpdateRunnable implements Runnable{
	public final DeleteTaskCallback counter;
	public final TextView countView;
	public final int total;
	public final ProgressBar progressBar;
	public final String path;
	
	public ProgressUpdateRunnable(DeleteTaskCallback counter, TextView countView, int total, ProgressBar progressBar, String path){
		super();
		this.counter=counter;
		this.countView=countView;
		this.total=total;
		this.progressBar=progressBar;
		this.path=path;
	}
	@Override
	public final void run(){
		++this.counter.processed;
		// E.g. the fourth path of ten shows "4/10" and moves the bar, whose max is the selection
		// size, to 4.
		this.countView.setText(this.counter.processed +"/" + this.total);
		this.progressBar.setProgress(this.counter.processed);
		final DeleteListener listener=this.counter.dialog.listener;
		if (listener != null) {
			DeleteRequest deleteRequest=(DeleteRequest)listener;
			FileEntry doc;
			synchronized (deleteRequest.docByPath) {
				doc = deleteRequest.docByPath.get(path);
			}
			// The index is taken before items.remove, so the adapter is told the position the
			// entry held.
			final int position = deleteRequest.items.indexOf(doc);
			deleteRequest.selected.remove(doc);
			deleteRequest.adapter.notifyItemRemoved(position);
			deleteRequest.items.remove(doc);
			if (doc != null) {
				doc.markDeleted(0L, true);
			}
		}
	}
}
