// Stand-in for the root-shell library's (RootTools, served only by JitPack) mount table entry: one
// line of /proc/mounts, its options split on commas.
package mounts;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class MountEntry {
    public final File device;
    public final File mountPoint;
    public final String type;
    public final Set<String> flags;

    public MountEntry(File device, File mountPoint, String type, String flags) {
        this.device = device;
        this.mountPoint = mountPoint;
        this.type = type;
        this.flags = new LinkedHashSet<>(Arrays.asList(flags.split(",")));
    }

    @Override
    public String toString() {
        return device + " on " + mountPoint + " type " + type + " " + flags;
    }
}
