/*
 * Connects the toolbar's navigation button to the tab drawer. The constructor gives the toolbar an
 * arrow-style drawer icon and registers this object as its click listener, so each later tap flips
 * the given drawer view between open and closed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.velvonor.module.texteditor.ui.TeDrawerLayout;
import com.velvonor.module.texteditor.ui.TextEditorActivity;

/** The toolbar's navigation button opens and closes the tab drawer. */
public final class DrawerToggleHelper implements View.OnClickListener {
    public final TextEditorActivity activity;
    public final View drawer;
    public final TeDrawerLayout drawerLayout;

    public DrawerToggleHelper(TextEditorActivity activity, Toolbar toolbar, View drawer, TeDrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawer = drawer;
        this.drawerLayout = drawerLayout;
        // The icon is built with the toolbar's own context, so it takes its look from the
        // toolbar's theme.
        toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The drawer's state is read on every tap rather than tracked here, so a drawer opened or
        // closed by a swipe still toggles correctly.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
    }
}
