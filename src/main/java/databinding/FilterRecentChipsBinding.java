/*
 * Keeps the already-found views of the recent-files filter row, the chip group and one final field
 * per chip, for callers to read directly.
 */
package databinding;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/** The views of layout filter_recent_chips: the chip group and its chip per kind of file. */
public final class FilterRecentChipsBinding {
    public final ChipGroup root;
    public final Chip apk;
    public final Chip archive;
    public final Chip audio;
    public final Chip documents;
    public final Chip images;
    public final Chip typeOthers;
    public final Chip videos;

    /**
     * Chips arrive in alphabetical order of their field names, apk through videos, with typeOthers
     * before videos; swapping two Chip arguments still compiles.
     */
    public FilterRecentChipsBinding(ChipGroup root, Chip apk, Chip archive, Chip audio, Chip documents, Chip images,
                                    Chip typeOthers, Chip videos) {
        this.root = root;
        this.apk = apk;
        this.archive = archive;
        this.audio = audio;
        this.documents = documents;
        this.images = images;
        this.typeOthers = typeOthers;
        this.videos = videos;
    }
}
