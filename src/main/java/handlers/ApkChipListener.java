package handlers;

import com.google.android.material.chip.ChipGroup;
import com.velvonor.file.explorer.R;

import browser.FilterCallback;
import browser.FilterHost;
import model.DocumentInfo;

/**
 * The APK chips: the checked chip's install state (0 not installed, 1 installed, 2 new version,
 * 3 old version, 4 damaged, 5 others) becomes the "type" of the list; no chip lists every APK.
 */
public class ApkChipListener implements ChipGroup.OnCheckedChangeListener {
    public final FilterHost host;
    public final FilterCallback callback;
    /** The flag and kind the call passes; this listener has one kind. */
    public final boolean flag;
    public final int kind;

    public ApkChipListener(FilterHost host, FilterCallback callback, boolean flag, int kind) {
        this.host = host;
        this.callback = callback;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        DocumentInfo info = host.getActionHandler().getCurrentInfo();
        if (info == null) return;
        int[] chips = {R.id.chip_not_install, R.id.chip_installed, R.id.chip_new_version, R.id.chip_old_version,
                R.id.chip_damaged, R.id.chip_others};
        String type = null;
        for (int i = 0; i < chips.length; i++) {
            if (chips[i] == checkedId) type = String.valueOf(i);
        }
        callback.onFilter(FilterHost.withType(info, type));
    }
}
