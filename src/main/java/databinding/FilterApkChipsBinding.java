/*
 * Holds the views of the APK filter chip row. They are handed in already found, so callers use
 * fields instead of lookups by id.
 */
package databinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/** The views of layout filter_apk_chips: the chip group and its chip per install state. */
public final class FilterApkChipsBinding {
    public final ChipGroup root;
    public final Chip damaged;
    public final Chip installed;
    public final Chip newVersion;
    public final Chip notInstall;
    public final Chip oldVersion;
    public final Chip others;

    /**
     * Arguments bind by position, and all but root share the type Chip, so a swapped pair compiles
     * yet wires the wrong chip.
     */
    public FilterApkChipsBinding(ChipGroup root, Chip damaged, Chip installed, Chip newVersion, Chip notInstall,
                                 Chip oldVersion, Chip others) {
        this.root = root;
        this.damaged = damaged;
        this.installed = installed;
        this.newVersion = newVersion;
        this.notInstall = notInstall;
        this.oldVersion = oldVersion;
        this.others = others;
    }
}
