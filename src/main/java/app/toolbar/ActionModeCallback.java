/*
 * Callback for the top action mode. It shows a copy of the bottom toolbar's select-all item there,
 * under menu id 1, and forwards clicks on it to the BottomToolsController's own callback together
 * with the bottom action mode. Ending this mode also ends the bottom one.
 */
package app.toolbar;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

public class ActionModeCallback implements ActionMode.Callback {
	public final BottomToolsController owner;
	public ActionModeCallback(BottomToolsController owner){
		this.owner=owner;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode,MenuItem item){
		// Clicks are forwarded only while the bottom mode is active and a select-all item exists;
		// every click is reported as handled.
		if(owner.actionModeActive&&owner.selectAllItem!=null&&item.getItemId()==1){
			owner.callback.onActionItemClicked(owner.callbackImpl,owner.selectAllItem);
		}
		return true;
	}
	@Override
	public boolean onCreateActionMode(ActionMode mode,Menu menu){
		if(owner.selectAllItem!=null){
			final MenuItem actionItem = menu.add(0, 1, 0, owner.selectAllItem.getTitle());
			this.updateItem(actionItem);
		}
		
		return true;
	}
	@Override
	public void onDestroyActionMode(@SuppressWarnings("unused") ActionMode mode){
		owner.exitActionMode();
	}
	@Override
	public boolean onPrepareActionMode(@SuppressWarnings("unused") ActionMode mode,Menu menu){
		// Re-syncs the copy on each prepare so it follows later changes to the original item.
		final MenuItem actionItem = menu.findItem(1);
		if(actionItem!=null){
			this.updateItem(actionItem);
		}
		
		return true;
	}
	
	public final void updateItem(MenuItem mActionItem)
	{
		if(owner.selectAllItem==null) {
			return;
		}
		// Mirrors icon, title and enabled state, but uses the stored visibility, because the
		// original item is hidden.
		mActionItem.setIcon(owner.selectAllItem.getIcon()).setTitle(owner.selectAllItem.getTitle()).setVisible(owner.selectAllVisible).setEnabled(owner.selectAllItem.isEnabled()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
}
