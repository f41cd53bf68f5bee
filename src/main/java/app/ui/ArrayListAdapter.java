/*
 * Array-backed list adapter that keeps its rows in its own public items list rather than in
 * ArrayAdapter's storage. The overridden add, addAll, clear and sort change that list and then
 * notify the view, and getCount and getItem read from it. Rows reuse a ViewHolder stored in the
 * row view's tag, and subclasses supply the holder's bind.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.share.ShareDeviceAdapter;
import android.view.LayoutInflater;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ArrayListAdapter<T, VH extends ArrayListAdapter.ViewHolder> extends ArrayAdapter<T> {
    public final List<T> items = new ArrayList<>();

    public ArrayListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void add(@Nullable T object) {
        // Null items are ignored rather than stored, so this path never puts a null into items.
        if (object == null) return;
        items.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(@NonNull Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so only new rows inflate a layout
        // and build a holder.
        if (convertView == null) {
            // New rows are always created as share-device rows.
            ShareDeviceAdapter adapter = (ShareDeviceAdapter) this;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device, parent, false);
            viewHolder = adapter.new DeviceHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The holder binds by position and returns its own itemView, which is the row handed back
        // to the list.
        viewHolder.bind(position);
        return viewHolder.itemView;
    }

    @Override
    public void sort(@NonNull Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void bind(int position);
    }
}
