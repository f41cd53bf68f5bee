package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.R;

/**
 * Tells a user who is not pro that what they tapped needs Pro: the widget's message and OK.
 */
public final class ProDialogs {

    public static void show(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pro_feature)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
