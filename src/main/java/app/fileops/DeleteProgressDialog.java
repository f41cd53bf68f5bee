/*
 * Shows a non-cancelable progress dialog for deleting the entries selected in a list, and starts
 * the background work that drives it. show inflates the layout and sets the progress bar's maximum
 * to the selection count. It then runs a ListPrepareRunnable on AsyncTask's executor, passing a
 * main-looper Handler so results come back to the UI thread. The DeleteRequest held as listener
 * carries the list, the selection, the adapter and a path-to-entry map that the background
 * indexing and the main-thread updates share.
 */
package app.fileops;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.analyze.AnalyzeHost;

import com.velvonor.file.explorer.R;

import app.scan.FileEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* Progress dialog shown while the selected entries are deleted in the background. */
public class DeleteProgressDialog implements DialogInterface{
	public Dialog progressDialog;
	public DeleteListener listener;
	public Context context;
	public DeleteProgressDialog(Context context){
		this.context = context;
	}
	public void show(){
		// Both fields must be set first, and listener must be a DeleteRequest, because the next
		// lines cast it.
		if(listener==null){throw new IllegalStateException("listener is null");}
		if(context==null){throw new IllegalStateException("context is null");}
		final int size=((DeleteRequest)listener).selected.size();
		final View view = LayoutInflater.from(this.context).inflate(R.layout.fa_dialog_delete_progress, null);
		final TextView progressText = view.findViewById(R.id.tv_progress);
		progressText.setTextColor(AnalyzeHost.getChartColors().getTextColor(this.context));
		final ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setMax(size);
		final AlertDialog.Builder builder=new AlertDialog.Builder(this.context);
		builder.setTitle(AnalyzeHost.state.context.getString(R.string.fa_string_cleaning));
		builder.setView(view);
		// Not cancelable, so back presses and outside taps cannot close it while deletion runs.
		builder.setCancelable(false);
		this.progressDialog=builder.show();
		AnalyzeHost.getChartColors().applyTo(this.progressDialog);
		final Handler handler=new Handler(Looper.getMainLooper());
		final ListPrepareRunnable listPrepareRunnable=new ListPrepareRunnable(this, size, handler, progressText, progressBar);
		AsyncTask.execute(listPrepareRunnable);
	}
	@Override
	public void cancel(){
		if(this.progressDialog!=null){
			this.progressDialog.cancel();
		}
	}
	@Override
	public void dismiss(){
		if(this.progressDialog!=null){
			try{
				this.progressDialog.dismiss();
			}catch(Exception ignore){
			}
		}
		// The context is cleared here, so calling show again after dismiss throws
		// IllegalStateException.
		this.context = null;
	}
	public interface DeleteListener{
		
	}
	public static class DeleteRequest implements DeleteListener{
		/**
		 * Filled on a background thread and read on the main thread; every access synchronizes on
		 * this map itself.
		 */
		public final Map<String,FileEntry> docByPath;
		public RecyclerView.Adapter<?> adapter;
		public Set<FileEntry> selected;
		public List<FileEntry> items;
		public DeleteAdapterCallback callback;
		public DeleteRequest(List<FileEntry> items, Set<FileEntry> selected,RecyclerView.Adapter<?> adapter,DeleteAdapterCallback callback){
			this.docByPath=new HashMap<>();
			this.items=items;
			this.selected=selected;
			this.adapter=adapter;
			this.callback=callback;
		}
		public interface DeleteAdapterCallback {}
	}
}
