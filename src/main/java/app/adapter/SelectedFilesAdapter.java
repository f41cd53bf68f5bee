/*
 * Shows documents as rows with check boxes and flips a row's check mark when it is tapped. The
 * caller fills the public items list and is told through onToggle after each flip, so it can read
 * which items are now checked. The adapter keeps no state of its own beyond that list and the
 * callback.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

import app.check.CheckableItem;
import model.DocumentInfo;

/**
 * The documents of the move panel, each with a check box; a tap toggles it and runs onToggle.
 */
public class SelectedFilesAdapter extends RecyclerView.Adapter<SelectedFilesAdapter.Holder> {
    /**
     * Public and replaceable; nothing here watches the list, so whoever swaps or edits it must
     * call a notify method afterwards.
     */
    public List<CheckableItem<DocumentInfo>> items = new ArrayList<>();
    /**
     * May be null; the click handler checks for that before running it.
     */
    public final Runnable onToggle;

    public SelectedFilesAdapter(Runnable onToggle) {
        this.onToggle = onToggle;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selected_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CheckableItem<DocumentInfo> item = items.get(position);
        holder.name.setText(item.data.displayName);
        // Folders get the folder icon; every other document gets one generic icon, whatever its
        // type.
        holder.icon.setImageResource(item.data.isDirectory() ? R.drawable.ic_root_folder : R.drawable.ic_doc_generic);
        holder.checkBox.setChecked(item.checked);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time instead of using the bound position, because the
            // row may have moved since it was bound. NO_POSITION means the row is being removed,
            // so the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            CheckableItem<DocumentInfo> clicked = items.get(pos);
            // The item is changed in place, then the row is rebound so its check box shows the new
            // state.
            clicked.checked = !clicked.checked;
            notifyItemChanged(pos);
            // Runs after the item has changed, so the callback sees the new check state.
            if (onToggle != null) onToggle.run();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
