/*
 * Installer data that maps a name string to a list of strings through packagesByName, a HashMap
 * that starts empty for each instance and is filled by callers.
 */
package app.installer;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerSources implements InstallerData {

    static {
        SparseArray<String> installers = new SparseArray<>();
        installers.put(0, "system");
        installers.put(1, "com.android.vending");
        installers.put(2, "com.amazon.venezia");
        installers.put(3, "com.huawei.appmarket");
        installers.put(4, "com.huawei.systemserver");
        installers.put(6, "com.android.packageinstaller");
    }

    public final Map<String, List<String>> packagesByName = new HashMap<>();
}
