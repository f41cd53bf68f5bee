/*
 * Looks up the API level that first defines a runtime permission, from a table filled once in a
 * static block. A permission missing from the table gets null from get.
 */
package app.files;

import java.util.HashMap;
import java.util.Map;

/** The API level that introduced each runtime permission added after the first releases. */
public class PermissionSdkLevels {

    /**
     * Keys are full permission strings and values are SDK_INT levels, for example 33 for
     * POST_NOTIFICATIONS. The map is a plain, mutable HashMap.
     */
    public static final Map<String, Integer> minSdkLevels = new HashMap<>();

    static {
        // Levels range from 26 to 34 here. Putting the same key again would replace its earlier
        // level.
        minSdkLevels.put("android.permission.READ_PHONE_NUMBERS", 26);
        minSdkLevels.put("android.permission.ANSWER_PHONE_CALLS", 26);
        minSdkLevels.put("android.permission.REQUEST_INSTALL_PACKAGES", 26);
        minSdkLevels.put("android.permission.ACCEPT_HANDOVER", 28);
        minSdkLevels.put("android.permission.FOREGROUND_SERVICE", 28);
        minSdkLevels.put("android.permission.ACCESS_BACKGROUND_LOCATION", 29);
        minSdkLevels.put("android.permission.ACCESS_MEDIA_LOCATION", 29);
        minSdkLevels.put("android.permission.ACTIVITY_RECOGNITION", 29);
        minSdkLevels.put("android.permission.MANAGE_EXTERNAL_STORAGE", 30);
        minSdkLevels.put("android.permission.BLUETOOTH_ADVERTISE", 31);
        minSdkLevels.put("android.permission.BLUETOOTH_CONNECT", 31);
        minSdkLevels.put("android.permission.BLUETOOTH_SCAN", 31);
        minSdkLevels.put("android.permission.UWB_RANGING", 31);
        minSdkLevels.put("android.permission.SCHEDULE_EXACT_ALARM", 31);
        minSdkLevels.put("android.permission.BODY_SENSORS_BACKGROUND", 33);
        minSdkLevels.put("android.permission.NEARBY_WIFI_DEVICES", 33);
        minSdkLevels.put("android.permission.POST_NOTIFICATIONS", 33);
        minSdkLevels.put("android.permission.READ_MEDIA_AUDIO", 33);
        minSdkLevels.put("android.permission.READ_MEDIA_IMAGES", 33);
        minSdkLevels.put("android.permission.READ_MEDIA_VIDEO", 33);
        minSdkLevels.put("android.permission.USE_EXACT_ALARM", 33);
        // This is the highest level in the table, so any SDK_INT of 34 or more passes every entry.
        minSdkLevels.put("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", 34);
    }
}
