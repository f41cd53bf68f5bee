/*
 * A menu builder created from a context, adding nothing to MenuBuilder.
 */
package menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuPopup extends MenuBuilder {
    public MenuPopup(Context context) {
        super(context);
    }
}
