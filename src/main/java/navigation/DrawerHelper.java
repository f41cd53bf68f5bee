package navigation;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawers: the roots drawer and the info drawer. drawerLayout is null when the
 * layout has no DrawerLayout.
 */
public class DrawerHelper {
    public final DrawerLayout drawerLayout;
    public final View infoContainer;
    public final View rootsView;

    public DrawerHelper(View drawer, View infoContainer, View rootsView) {
        this.drawerLayout = drawer instanceof DrawerLayout ? (DrawerLayout) drawer : null;
        this.infoContainer = infoContainer;
        this.rootsView = rootsView;
    }

    public boolean isDrawerOpen(View drawer) {
        return drawerLayout != null && drawer != null && drawerLayout.isDrawerOpen(drawer);
    }

    /**
     * Whether the info drawer is open.
     */
    public boolean isAnyDrawerOpen() {
        return isDrawerOpen(infoContainer);
    }

    /**
     * Closes the given drawer, or every drawer when it is null.
     */
    public void hideDrawer(View drawer) {
        if (drawerLayout == null) {
            return;
        }
        if (drawer == null) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.closeDrawer(drawer, true);
        }
    }
}
