/*
 * Background first step of a deletion. It records each selected entry under its path in the
 * request's shared map and builds the path list in iteration order. It then passes the list to
 * FileUtils.partitionPaths with a new DeleteTaskCallback, which reports back through the
 * main-thread handler.
 */
package app.fileops;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.scan.FileEntry;
import app.files.FileUtils;
import app.fileops.DeleteProgressDialog.DeleteRequest;

import java.util.ArrayList;

/* Indexes the selected entries by path, then hands the paths to FileUtils for processing. */
public final class ListPrepareRunnable implements java.lang.Runnable{
	
	public final DeleteProgressDialog owner;
	public final int count;
	public final Handler handler;
	public final TextView countView;
	public final ProgressBar progressBar;
	
	public ListPrepareRunnable(DeleteProgressDialog owner, int count,Handler handler, TextView countView, ProgressBar progressBar){
		this.owner=owner;
		this.count=count;
		this.handler=handler;
		this.countView=countView;
		this.progressBar=progressBar;
	}
	@Override
	public final void run(){
		final ArrayList<String> arrayList = new ArrayList<>(this.count);
		final DeleteRequest deleteRequest = (DeleteRequest) this.owner.listener;
		for (final FileEntry fileEntry : deleteRequest.selected) {
			// Locked because ProgressUpdateRunnable reads this map on the main thread. If two
			// entries share a path, the later one is kept in the map, but both paths go into the
			// list.
			synchronized (deleteRequest.docByPath) {
				deleteRequest.docByPath.put(fileEntry.getPath(), fileEntry);
			}
			arrayList.add(fileEntry.getPath());
		}
		FileUtils.partitionPaths(arrayList, new DeleteTaskCallback(this.owner,handler, this.countView, this.count, this.progressBar));}
}
