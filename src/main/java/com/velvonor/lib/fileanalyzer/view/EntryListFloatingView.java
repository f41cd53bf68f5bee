package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analyzer.ui.AnalyzeItemView;
import app.files.FileUtils;
import app.scan.FileEntry;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating view of an analysis row that lists files (large, recent, screenshots): the row's title,
 * summary and size above one line per file with its path and size.
 */
public abstract class EntryListFloatingView extends AnalyzeItemView {
    public RecyclerView listView;
    public final List<FileEntry> entries = new ArrayList<>();
    /** Made in initViews, which runs inside the AnalyzeItemView constructor. */
    public EntryAdapter adapter;

    public EntryListFloatingView(Context context) {
        super(context);
    }

    /** The files this view lists, read from {@link #model}. */
    public abstract List<FileEntry> getEntries();

    @Override
    public void initViews() {
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fa_floating_list;
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    @Override
    public void reset() {
        entries.clear();
        entries.addAll(getEntries());
        adapter.notifyDataSetChanged();
    }

    public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileEntry entry = entries.get(position);
            ((TextView) holder.itemView).setText(entry.getPath() + "\n" + FileUtils.formatSize(entry.size));
        }
    }
}
