package contract;

import android.view.MenuItem;

/**
 * A page that handles the items of the create menu (the fab) it offers.
 */
public interface ContentHost {
    boolean onMenuItemClick(MenuItem item);
}
