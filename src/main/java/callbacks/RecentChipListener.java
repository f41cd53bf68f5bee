package callbacks;

import com.google.android.material.chip.ChipGroup;
import com.velvonor.file.explorer.R;

import browser.FilterCallback;
import browser.FilterHost;
import model.DocumentInfo;

/**
 * The recent files' chips: the checked chip's kind (archive, apk, doc, audio, image, other, video)
 * becomes the "type" of the list; no chip lists every recent file.
 */
public class RecentChipListener implements ChipGroup.OnCheckedChangeListener {
    /** The kind the call passes; this listener has one kind. */
    public final int kind;
    public final FilterHost host;
    public final FilterCallback callback;

    public RecentChipListener(int kind, FilterHost host, FilterCallback callback) {
        this.kind = kind;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        DocumentInfo info = host.getActionHandler().getCurrentInfo();
        if (info == null) return;
        int[] chips = {R.id.chip_archive, R.id.chip_apk, R.id.chip_documents, R.id.chip_audio, R.id.chip_images,
                R.id.chip_type_others, R.id.chip_videos};
        String[] types = {"archive", "apk", "doc", "audio", "image", "other", "video"};
        String type = null;
        for (int i = 0; i < chips.length; i++) {
            if (chips[i] == checkedId) type = types[i];
        }
        callback.onFilter(FilterHost.withType(info, type));
    }
}
