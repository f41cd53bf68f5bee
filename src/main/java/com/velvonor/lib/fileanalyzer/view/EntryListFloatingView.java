package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analyzer.ui.AnalyzeItemView;
import app.fileops.DeleteProgressDialog;
import app.files.FileUtils;
import app.scan.FileEntry;
import thumbnail.ThumbnailLoader;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Floating view of an analysis row that lists files (large, recent, screenshots): the row's title,
 * summary and size above one line per file with its path and size. Checked files can be deleted.
 */
public abstract class EntryListFloatingView extends AnalyzeItemView {
    public RecyclerView listView;
    public final List<FileEntry> entries = new ArrayList<>();
    public final Set<FileEntry> selected = new LinkedHashSet<>();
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
    public void createMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fa_entry_select, menu);
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fa_menu_delete) {
            if (!selected.isEmpty()) confirmDelete();
            return true;
        } else if (id == R.id.select_all || id == R.id.select_all_off) {
            selected.clear();
            if (id == R.id.select_all) selected.addAll(entries);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /** Deletes the checked files after a confirmation; DeleteProgressDialog removes their rows. */
    public void confirmDelete() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.fa_delete)
                .setMessage(getContext().getString(R.string.fa_delete_confirm, selected.size()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.fa_delete, (d, which) -> {
                    DeleteProgressDialog dialog = new DeleteProgressDialog(getContext());
                    dialog.listener = new DeleteProgressDialog.DeleteRequest(entries, selected, adapter, null);
                    dialog.show();
                })
                .show();
    }

    @Override
    public void reset() {
        selected.clear();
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fa_item_file_entry, parent, false);
            CheckBox check = view.findViewById(R.id.checkbox);
            view.setOnClickListener(v -> check.toggle());
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /** The row's icon shows the file's type at once; ThumbnailLoader puts an APK's icon, an image or a video frame over it. */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileEntry entry = entries.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.title)).setText(entry.getPath() + "\n" + FileUtils.formatSize(entry.size));
            ThumbnailLoader.load(entry, view.findViewById(R.id.icon_thumb), view.findViewById(R.id.icon));
            CheckBox check = view.findViewById(R.id.checkbox);
            check.setOnCheckedChangeListener(null);
            check.setChecked(selected.contains(entry));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) selected.add(entry); else selected.remove(entry);
            });
        }
    }
}
