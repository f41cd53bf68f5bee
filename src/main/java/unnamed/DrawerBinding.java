/*
 * Gathers the tab drawer's views into one object whose final fields the constructor sets once.
 * Code that fills the drawer can then reach the header, the New and Open entries, the title and
 * the tab list without looking each view up again.
 */
package unnamed;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** The views of the editor's tab drawer (main_tab_layout). */
public final class DrawerBinding {
    public final LinearLayout root;
    public final ConstraintLayout header;
    public final TextView menuNew;
    public final TextView menuOpen;
    public final RecyclerView tabList;
    public final TextView title;

    public DrawerBinding(LinearLayout root, ConstraintLayout header, TextView menuNew, TextView menuOpen,
                         RecyclerView tabList, TextView title, int defaultsMask) {
        this.root = root;
        this.header = header;
        this.menuNew = menuNew;
        this.menuOpen = menuOpen;
        this.tabList = tabList;
        this.title = title;
    }
}
