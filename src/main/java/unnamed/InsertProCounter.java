package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.prefs.PrefStore;

/**
 * How often the upsell screen was shown today: the pref "today_insertpro_show_count" holds
 * "<day key>_<count>", and a value of another day counts as none.
 */
public final class InsertProCounter {
    public static String getTodayKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getTodayShowCount() {
        String value = PrefStore.getString("today_insertpro_show_count", "");
        String prefix = getTodayKey() + "_";
        if (value == null || !value.startsWith(prefix)) return 0;
        try {
            return Integer.parseInt(value.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
