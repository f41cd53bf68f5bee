/*
 * Installer data holding lists of strings keyed by installer name string in installersByName.
 */
package app.installer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerNameMap implements InstallerData {
    public final Map<String, List<String>> installersByName = new HashMap<>();
}
