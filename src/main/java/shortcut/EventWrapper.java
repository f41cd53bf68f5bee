package shortcut;

import android.app.Activity;
import android.content.Intent;

import com.velvonor.file.explorer.DocumentsActivity;

/**
 * The main screen's launcher shortcuts: each opens DocumentsActivity on a special page, named by
 * its root id in the extra special_page.
 */
public class EventWrapper {
    public final Activity host;

    public EventWrapper(Activity host) {
        this.host = host;
    }

    public static Intent buildShortcutIntent(EventWrapper helper, String page) {
        return new Intent(helper.host, DocumentsActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("special_page", page);
    }
}
