/*
 * Holds typed references to the splash bottom layout's root and its five child views. bind checks
 * every required id before building anything, so a missing view fails at once with its resource
 * name rather than as a later null. The root is cast to LinearLayout, so a layout whose top view
 * is of another type throws ClassCastException.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

/**
 * The views of R.layout.splash_bottom_button: exit, agree (button), the note and the two links.
 */
public final class SplashBottomBinding {
    public final LinearLayout root;
    public final Button actionExit;
    public final Button button;
    public final TextView installedApps;
    public final TextView privacyPolicy;
    public final TextView termOfService;

    public SplashBottomBinding(LinearLayout root, Button actionExit, Button button, TextView installedApps,
                               TextView privacyPolicy, TextView termOfService) {
        this.root = root;
        this.actionExit = actionExit;
        this.button = button;
        this.installedApps = installedApps;
        this.privacyPolicy = privacyPolicy;
        this.termOfService = termOfService;
    }

    /** Throws when the layout lacks one of the views. */
    public static SplashBottomBinding bind(View view) {
        // This id order matches the constructor's parameters after root, and the same ids are
        // looked up again when building the binding.
        int[] ids = {R.id.action_exit, R.id.button, R.id.installed_apps, R.id.privacy_policy, R.id.term_of_service};
        for (int id : ids) {
            if (view.findViewById(id) == null) {
                // getResourceName gives the id's full package:type/entry name for the message.
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
            }
        }
        return new SplashBottomBinding((LinearLayout) view, view.findViewById(R.id.action_exit),
                view.findViewById(R.id.button), view.findViewById(R.id.installed_apps),
                view.findViewById(R.id.privacy_policy), view.findViewById(R.id.term_of_service));
    }
}
