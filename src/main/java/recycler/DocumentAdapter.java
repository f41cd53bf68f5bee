/*
 * Binds one list row per cursor row. swapCursor replaces the data, getCursor moves the shared
 * cursor to a row, and onBindViewHolder reads that row into a DocumentInfo to fill the holder's
 * views. Clicks go to the ItemClickListener with this adapter and the row's position. The
 * PickerCallback decides which rows are drawn as checked. Every bind reads through the one cursor,
 * so its position changes with each bind.
 */
package recycler;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import callbacks.PickerCallback;
import clicks.ItemClickListener;
import model.DocumentInfo;

/** The rows of a folder's documents, read from a cursor; checked rows are drawn activated. */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.Holder> {
    public final ItemClickListener clickListener;
    public final PickerCallback callback;
    public Cursor cursor;

    public DocumentAdapter(ItemClickListener clickListener, PickerCallback callback) {
        this.clickListener = clickListener;
        this.callback = callback;
    }

    /** Shows the new rows; the cursor shown before is closed. */
    public void swapCursor(Cursor newCursor) {
        // Swapping in the same cursor would close the cursor being shown, so the method returns
        // early.
        if (cursor == newCursor) return;
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        // The old cursor is closed only after the field points at the new one, so no bind can
        // reach a closed cursor through this adapter.
        if (old != null) old.close();
    }

    /** The cursor moved to the row, or null when there is no such row. */
    public Cursor getCursor(int position) {
        // A null cursor, a closed one or a position past the end all give null, and
        // onBindViewHolder then leaves the row as it is.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) return null;
        return cursor;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so the list shows no rows instead of reading from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        // The row layout's popup button is hidden in this list.
        view.findViewById(R.id.button_popup).setVisibility(View.GONE);
        Holder holder = new Holder(view);
        view.setOnClickListener(v -> {
            // The position is read when the click happens, since rows can move after binding.
            // NO_POSITION means the row is being removed, and the click is dropped.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) clickListener.onItemClick(this, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Cursor row = getCursor(position);
        if (row == null) return;
        DocumentInfo doc = DocumentInfo.fromCursor(row);
        holder.title.setText(doc.displayName);
        holder.icon.setImageResource(doc.isDirectory() ? R.drawable.ic_root_folder : R.drawable.ic_doc_generic);
        // A folder, or a file with a negative size, gets an empty size text. A size of 0 is still
        // formatted.
        holder.size.setText(!doc.isDirectory() && doc.size >= 0
                ? Formatter.formatShortFileSize(holder.itemView.getContext(), doc.size) : "");
        // A lastModified of 0 or less leaves the date empty. Otherwise it is shown as an
        // abbreviated date without a time.
        holder.date.setText(doc.lastModified > 0
                ? DateUtils.formatDateTime(holder.itemView.getContext(), doc.lastModified,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) : "");
        // The activated state is set on every bind, so a recycled view never keeps the checked
        // look of the row it showed before.
        holder.itemView.setActivated(callback.isChecked(position));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView size;
        final TextView date;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_thumb);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
            date = itemView.findViewById(R.id.date);
        }
    }
}
