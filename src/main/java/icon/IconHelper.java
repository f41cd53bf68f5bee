package icon;

import android.content.Context;
import android.graphics.drawable.Icon;

/** Icons for platform objects that take an Icon, such as picture-in-picture actions. */
public final class IconHelper {
    private IconHelper() {
    }

    public static Icon fromResource(int resId, Context context) {
        return Icon.createWithResource(context, resId);
    }
}
