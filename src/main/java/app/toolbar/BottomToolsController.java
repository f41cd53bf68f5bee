package app.toolbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.ToolbarActionModeContainer;

/**
 * Runs an action mode in the bottom toolbar and moves select-all into the mode's menu.
 */
public class BottomToolsController {
	public final j.a_2 callbackImpl=new BottomActionMode();
	public final Toolbar toolbar;
	public final DocumentsActivity activity;
	public final ToolbarActionModeContainer actionModeContainer;
	public final View divider;
	public j.a_2.a_3 callback;
	public j.a_2 actionMode;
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
	 * callback must be set first. The menu must contain menu_select_all, or the next lines throw
	 * NullPointerException. Visibility is recorded before the item is hidden so that the copied
	 * item can show it.
	 */
	public final void prepareMenu(j.a_2 mode, Menu menu) {
		this.callback.e(mode, menu);
		this.selectAllItem = menu.findItem(R.id.menu_select_all);
		this.selectAllVisible = this.selectAllItem.isVisible();
		this.selectAllItem.setVisible(false);
	}

	public void exitActionMode() {
		// Makes repeated calls a no-op.
		if(!this.actionModeActive) {
			return;
		}
		this.toolbar.setVisibility(View.GONE);
		this.divider.setVisibility(View.GONE);
		this.callback.d(this.callbackImpl);
		this.toolbar.setOnMenuItemClickListener(null);
		this.actionModeContainer.finishActionMode();
		// State is cleared only after the callback has been told the mode ended.
		this.actionMode = null;
		this.selectAllItem = null;
		this.actionModeActive = false;
	}

	public class BottomActionMode extends j.a_2 {

		@Override
		public void c() {
			exitActionMode();
		}

		@Override
		public View d() {
			// This mode has no custom view, so d and k are unsupported.
			throw new UnsupportedOperationException();
		}

		@Override
		public Menu e() {
			return toolbar.getMenu();
		}

		@Override
		public MenuInflater f() {
			return activity.getMenuInflater();
		}

		@Override
		public CharSequence g() {
			return toolbar.getTitle();
		}

		@Override
		public CharSequence h() {
			// Subtitle calls go to actionMode, which must be non-null at that point.
			return actionMode.h();
		}

		@Override
		public void i() {
			Menu menu = toolbar.getMenu();
			prepareMenu(callbackImpl, menu);
		}

		@Override
		public void k(View view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void l(int resId) {
			toolbar.setTitle(resId);
		}

		@Override
		public void m(CharSequence title) {
			toolbar.setTitle(title);
		}

		@Override
		public void n(int resId) {
			actionMode.n(resId);
		}

		@Override
		public void o(CharSequence subtitle) {
			actionMode.o(subtitle);
		}
	}
}
