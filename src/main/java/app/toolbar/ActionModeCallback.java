package app.toolbar;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Puts a copy of the owner's select-all item into the menu as item id 1 and forwards its clicks.
 */
public class ActionModeCallback implements j.a_2.a_3 {
	public final BottomToolsController owner;
	public ActionModeCallback(BottomToolsController owner){
		this.owner=owner;
	}
	
	@Override
	public boolean b(j.a_2 mode,MenuItem item){
		// Clicks are forwarded only while action mode is active and a select-all item exists.
		if(owner.actionModeActive&&owner.selectAllItem!=null&&item.getItemId()==1){
			owner.callback.b(owner.callbackImpl,owner.selectAllItem);
		}
		return true;
	}
	@Override
	public boolean c(j.a_2 mode,Menu menu){
		if(owner.selectAllItem!=null){
			final MenuItem actionItem = menu.add(0, 1, 0, owner.selectAllItem.getTitle());
			this.updateItem(actionItem);
		}
		
		return true;
	}
	@Override
	public void d(@SuppressWarnings("unused") j.a_2 mode){
		owner.exitActionMode();
	}
	@Override
	public boolean e(@SuppressWarnings("unused") j.a_2 mode,Menu menu){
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
		// original item is hidden. 2 is SHOW_AS_ACTION_ALWAYS.
		mActionItem.setIcon(owner.selectAllItem.getIcon()).setTitle(owner.selectAllItem.getTitle()).setVisible(owner.selectAllVisible).setEnabled(owner.selectAllItem.isEnabled()).setShowAsAction(2);
	}
}
