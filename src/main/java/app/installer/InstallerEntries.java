/*
 * Installer data kept as an ordered list of entries, each pairing an installerId with strings.
 */
package app.installer;

import java.util.ArrayList;
import java.util.List;

public class InstallerEntries implements InstallerData {
    public final List<Entry> entries = new ArrayList<>();

    public static class Entry {
        public final int installerId;
        public final List<String> values = new ArrayList<>();

        /**
         * Copies the given values, so later changes to the caller's list do not reach the entry; a
         * null list throws.
         */
        public Entry(int installerId, List<String> values) {
            this.installerId = installerId;
            this.values.addAll(values);
        }
    }
}
