package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** A view binding's lookup: the view with the id below root's children (root itself excluded). */
public final class ViewLookup {
    private ViewLookup() {
    }

    public static <T extends View> T find(int id, View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T view = group.getChildAt(i).findViewById(id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
