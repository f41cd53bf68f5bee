/*
 * Shows one row per BucketItem; setItems replaces the whole list and redraws every row. Binding
 * looks up the bucket's type and period labels in string arrays from resources. Tapping the type
 * or the period text opens a single-choice dialog. The chosen index goes to the fragment's
 * updateBucket, with null in place of the other setting, along with the holder's current position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.backup.bucket.BackupBucketListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The bucket screen's rows: a storage root with the type and the period of its bucket. A tap on
 * either offers the choices; the chosen one is saved through the fragment's updateBucket.
 */
public final class BackupBucketAdapter extends RecyclerView.Adapter<BackupBucketAdapter.Holder> {
    public final BackupBucketListFragment fragment;
    public final List<BucketItem> items = new ArrayList<>();

    public BackupBucketAdapter(BackupBucketListFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<BucketItem> list) {
        items.clear();
        items.addAll(list);
        // Every row is rebound, since the list is swapped wholesale and no change details exist.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_bucket, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BucketItem item = items.get(position);
        Context context = holder.itemView.getContext();
        holder.icon.setImageResource(item.root.icon);
        holder.title.setText(item.root.title);
        String[] types = context.getResources().getStringArray(R.array.backup_type);
        String[] periods = context.getResources().getStringArray(R.array.backup_period);
        int[] periodValues = context.getResources().getIntArray(R.array.backup_period_value);
        BackupBucket bucket = item.bucket;
        // bucket.type is used directly as an index into backup_type, so it must lie within that
        // array; a row without a bucket shows the none label.
        holder.type.setText(bucket != null ? types[bucket.type] : context.getString(R.string.backup_bucket_none));
        int periodIndex = -1;
        // Finds the index whose entry in backup_period_value equals the saved period, and with
        // duplicates the last match wins. If the values were {0, 1, 7}, period 7 would give index
        // 2.
        for (int i = 0; bucket != null && i < periodValues.length; i++) {
            if (periodValues[i] == bucket.period) periodIndex = i;
        }
        // No bucket, or a period matching no value, keeps index -1 and shows the each label.
        holder.period.setText(periodIndex >= 0 ? periods[periodIndex] : context.getString(R.string.backup_period_each));
        // A value of -1 leaves no choice checked when the dialog opens.
        int checkedType = bucket != null ? bucket.type : -1;
        int checkedPeriod = periodIndex;
        holder.type.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setTitle(R.string.backup_type_title)
                .setSingleChoiceItems(types, checkedType, (dialog, which) -> {
                    dialog.dismiss();
                    // which is an index into backup_type. The position is read at tap time, so it
                    // reflects moves made since binding.
                    fragment.updateBucket(item, holder.getBindingAdapterPosition(), which, null);
                })
                .show());
        holder.period.setOnClickListener(v -> new AlertDialog.Builder(context)
                .setTitle(R.string.backup_period_title)
                .setSingleChoiceItems(periods, checkedPeriod, (dialog, which) -> {
                    dialog.dismiss();
                    // which is an index into backup_period, not a day count from
                    // backup_period_value.
                    fragment.updateBucket(item, holder.getBindingAdapterPosition(), null, which);
                })
                .show());
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView type;
        public final TextView period;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            type = view.findViewById(R.id.type);
            period = view.findViewById(R.id.period);
        }
    }
}
