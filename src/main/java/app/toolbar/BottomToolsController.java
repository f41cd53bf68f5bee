/*
 * Runs a second action mode on a bottom toolbar alongside the top one. BottomActionMode adapts
 * that toolbar to the ActionMode API: menu, title and inflater go to the toolbar and the activity,
 * and subtitles go to the stored actionMode. Its invalidate calls prepareMenu, which lets the
 * client callback prepare the menu and then hides the select-all item. The item's visibility is
 * kept so ActionModeCallback can show it in the top mode. exitActionMode tears the bottom mode
 * down once and resets the shared state.
 */
package app.toolbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.ToolbarActionModeContainer;

public class BottomToolsController {
	/**
	 * The ActionMode handed to the client callback for the bottom toolbar.
	 */
	public final ActionMode callbackImpl=new BottomActionMode();
	public final Toolbar toolbar;
	public final DocumentsActivity activity;
	public final ToolbarActionModeContainer actionModeContainer;
	public final View divider;
	public ActionMode.Callback callback;
	public ActionMode actionMode;
	public MenuItem selectAllItem;
	public boolean selectAllVisible;
	public boolean actionModeActive;

	public BottomToolsController(final DocumentsActivity activity) {
		super();
		this.activity = activity;
		this.toolbar = activity.findViewById(R.id.bottom_tools_container);
		this.divider = activity.findViewById(R.id.bottom_divider);
		this.actionModeContainer = (ToolbarActionModeContainer)activity.findViewById(R.id.toolbar_action_mode_container);
	}

	/**
	 * Requires the menu to contain menu_select_all. The client's prepare runs first, so the saved
	 * visibility is the one the client chose.
	 */
	public final void prepareMenu(ActionMode mode, Menu menu) {
		this.callback.onPrepareActionMode(mode, menu);
		this.selectAllItem = menu.findItem(R.id.menu_select_all);
		this.selectAllVisible = this.selectAllItem.isVisible();
		this.selectAllItem.setVisible(false);
	}

	public void exitActionMode() {
		// The guard makes repeated calls, e.g. from finish and from the top mode's destroy, run
		// the teardown only once.
		if(!this.actionModeActive) {
			return;
		}
		this.toolbar.setVisibility(View.GONE);
		this.divider.setVisibility(View.GONE);
		this.callback.onDestroyActionMode(this.callbackImpl);
		this.toolbar.setOnMenuItemClickListener(null);
		this.actionModeContainer.finishActionMode();
		this.actionMode = null;
		this.selectAllItem = null;
		this.actionModeActive = false;
	}

	public class BottomActionMode extends ActionMode {

		@Override
		public void finish() {
			exitActionMode();
		}

		@Override
		public View getCustomView() {
			// This mode has no custom view, so getCustomView and setCustomView are unsupported.
			throw new UnsupportedOperationException();
		}

		@Override
		public Menu getMenu() {
			return toolbar.getMenu();
		}

		@Override
		public MenuInflater getMenuInflater() {
			return activity.getMenuInflater();
		}

		@Override
		public CharSequence getTitle() {
			return toolbar.getTitle();
		}

		@Override
		public CharSequence getSubtitle() {
			return actionMode.getSubtitle();
		}

		@Override
		public void invalidate() {
			Menu menu = toolbar.getMenu();
			prepareMenu(callbackImpl, menu);
		}

		@Override
		public void setCustomView(View view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setTitle(int resId) {
			toolbar.setTitle(resId);
		}

		@Override
		public void setTitle(CharSequence title) {
			toolbar.setTitle(title);
		}

		@Override
		public void setSubtitle(int resId) {
			actionMode.setSubtitle(resId);
		}

		@Override
		public void setSubtitle(CharSequence subtitle) {
			actionMode.setSubtitle(subtitle);
		}
	}
}
