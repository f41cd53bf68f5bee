/*
 * Adapter for a backup list's RecyclerView: setEntries replaces the rows, each row inflates
 * item_backup_file once into a Holder, and binding fills its title and path from the entry at that
 * position. FileBackupListCallback's kind 2 feeds it the loaded entries.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.backup.list.FileBackupListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A backup list's rows: each chosen folder or album by its name, with its path. */
public final class FileBackupAdapter extends RecyclerView.Adapter<FileBackupAdapter.Holder> {
    public final FileBackupListFragment fragment;
    public final List<BackupEntry> entries = new ArrayList<>();

    public FileBackupAdapter(FileBackupListFragment fragment) {
        this.fragment = fragment;
    }

    public void setEntries(List<BackupEntry> list) {
        // The adapter keeps its own list and copies the caller's into it; clearing first makes a
        // reload replace the earlier rows rather than append to them.
        entries.clear();
        entries.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BackupEntry entry = entries.get(position);
        // The title is the last path segment: an entry path of /storage/emulated/0/DCIM shows DCIM
        // above the full path.
        holder.title.setText(new File(entry.path).getName());
        holder.path.setText(entry.path);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView path;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            path = view.findViewById(R.id.path);
        }
    }
}
