/*
 * Holds the editor screen's views as final fields that the constructor fills once. The activity
 * reaches each view directly: the drawer layout with the nested tab-drawer binding, the pager of
 * editor tabs, the toolbar, the Compose search bar, the symbol bar, the menu list and the status
 * texts.
 */
package unnamed;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.module.texteditor.ui.TeDrawerLayout;
import com.velvonor.module.texteditor.view.EditorsContainer;
import com.velvonor.module.texteditor.widget.SymbolBarLayout;

/** The views of R.layout.te_editor_activity. */
public final class EditorBinding {
    /**
     * Both root and drawerLayout are TeDrawerLayout and are stored as passed; nothing here checks
     * whether they are the same view.
     */
    public final TeDrawerLayout root;
    public final TeDrawerLayout drawerLayout;
    /**
     * The tab drawer's views are reached through this nested binding rather than as fields of
     * their own.
     */
    public final DrawerBinding drawer;
    public final RecyclerView menuRecyclerView;
    public final ComposeView searchActionBar;
    public final SymbolBarLayout symbolBar;
    public final EditorsContainer tabPager;
    public final Toolbar toolbar;
    /**
     * The four status texts show the cursor, the encoding, the file name and the mode.
     */
    public final TextView cursorText;
    public final TextView encodingText;
    public final TextView fileNameText;
    public final TextView modeText;

    public EditorBinding(TeDrawerLayout root, TeDrawerLayout drawerLayout, DrawerBinding drawer, RecyclerView menuRecyclerView,
                         ComposeView searchActionBar, SymbolBarLayout symbolBar, EditorsContainer tabPager, Toolbar toolbar,
                         TextView cursorText, TextView encodingText, TextView fileNameText, TextView modeText) {
        this.root = root;
        this.drawerLayout = drawerLayout;
        this.drawer = drawer;
        this.menuRecyclerView = menuRecyclerView;
        this.searchActionBar = searchActionBar;
        this.symbolBar = symbolBar;
        this.tabPager = tabPager;
        this.toolbar = toolbar;
        this.cursorText = cursorText;
        this.encodingText = encodingText;
        this.fileNameText = fileNameText;
        this.modeText = modeText;
    }
}
