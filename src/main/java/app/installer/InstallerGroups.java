/*
 * Installer data kept as an ordered list of groups, each pairing an installerId with strings.
 */
package app.installer;

import java.util.ArrayList;
import java.util.List;

public class InstallerGroups implements InstallerData {
    public final List<Group> groups = new ArrayList<>();

    public static class Group {
        public final int installerId;
        public final List<String> values = new ArrayList<>();

        /**
         * Copies the given values, so later changes to the caller's list do not reach the group; a
         * null list throws.
         */
        public Group(int installerId, List<String> values) {
            this.installerId = installerId;
            this.values.addAll(values);
        }
    }
}
