package contract;

import android.view.MenuItem;

/**
 * Hears clicks on the items of a FloatingActionsMenu.
 */
public interface MenuListener {
    boolean onMenuItem(MenuItem item);
}
