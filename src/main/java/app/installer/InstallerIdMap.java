/*
 * Installer data holding lists of strings keyed by integer id in packagesById.
 */
package app.installer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerIdMap implements InstallerData {
    public final Map<Integer, List<String>> packagesById = new HashMap<>();
}
