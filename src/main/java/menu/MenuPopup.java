package menu;

import android.content.Context;

import androidx.appcompat.view.menu.e;

/**
 * Constructor-only subclass that passes the context straight to its superclass.
 */
public class MenuPopup extends e {
    public MenuPopup(Context context) {
        super(context);
    }
}
