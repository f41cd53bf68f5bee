/*
 * Shows the editor's MORE actions as a vertical list. The constructor copies them once, in
 * registry order, into an in-memory MenuBuilder, and each row reads its item from that menu by
 * position. A row's click hands its MenuItem to itemClickListener, which the activity may set
 * after construction.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** The menu drawer's list: the MORE actions of MenuRegistry; a tap goes to itemClickListener. */
public final class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.Holder> {
    public final TextEditorActivity activity;
    public final Menu menu;
    public MenuItem.OnMenuItemClickListener itemClickListener;

    @SuppressLint("RestrictedApi")
    public MenuListAdapter(TextEditorActivity activity) {
        this.activity = activity;
        // MenuBuilder is a restricted AppCompat class, hence the lint suppression. The items carry
        // only an id and a title, with no icon.
        this.menu = new MenuBuilder(activity);
        for (MenuAction action : MenuRegistry.INSTANCE.actionsByPosition.get(MenuPosition.MORE)) {
            menu.add(0, action.itemId, 0, action.title);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A layout manager is added only when none is set, so one the caller configured is kept.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.te_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MenuItem item = menu.getItem(position);
        ((TextView) holder.itemView).setText(item.getTitle());
        // The listener is read when the row is clicked, not when it is bound, so setting it later
        // still works. While it is null, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onMenuItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
