/*
 * Groups several unrelated UI callbacks in one class: a bitmap handler d, a title provider, a
 * color-change listener and one onMenuItemClick shared by the toolbar and popup-menu listener
 * interfaces. Each method casts primary and secondary to the types it needs, so an instance only
 * works for the callback it was built for, and a mismatched pair fails with ClassCastException
 * when that method runs. Only onMenuItemClick reads mode: 7 forwards a toolbar action to an
 * action-mode callback, and any other value drives the duplicate-file selection menu of a
 * RepeatFileFloatingView.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.analyze2.AnalysisState;
import app.analyze2.CategoryItem;
import app.analyze2.DuplicateFinder;
import app.analyze.AnalyzeHost;
import app.files.FileUtils;
import analyzer.ui.OrderedComparator;
import analyzer.ui.TwoLevelComparator;
import scan.ScanStateMapper;
import thumbnail.ThumbnailLoader;
import app.toolbar.BottomToolsController;
import app.util3.ViewUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.LineColorPicker;
import com.velvonor.file.explorer.ui.MaterialColorPreference;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ActionDispatcher implements LineColorPicker.OnColorChangedListener, Toolbar.OnMenuItemClickListener, CategoryItem.ItemProvider, PopupMenu.OnMenuItemClickListener {
    /**
     * Read only by onMenuItemClick to pick its branch; the other callbacks ignore it.
     */
    public final int mode;
    /**
     * Its real type depends on the callback served, for example AnalysisState for getTitle or
     * RepeatFileFloatingView for the default menu branch.
     */
    public final Object primary;
    /**
     * Paired with primary: a Context, ThumbnailCallback, ActionMode.Callback or ThemeProvider,
     * depending on the callback.
     */
    public final Object secondary;

    public ActionDispatcher(Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Takes the loaded bitmap as obj, with primary as the target view and secondary as the success
     * callback. The null checks throw before anything is set, so a null view or callback leaves
     * the view unchanged; the bitmap is not checked. The image is set before onSuccess runs, so
     * the callback sees the view already showing it, and the callback must be a ScanStateMapper or
     * the cast fails.
     */
    public void d(Object obj) {
        ImageView imageView = (ImageView) this.primary;
        ThumbnailLoader.ThumbnailCallback thumbnailCallback = (ThumbnailLoader.ThumbnailCallback) this.secondary;
        Bitmap bitmap = (Bitmap) obj;
        Intrinsics.checkNotNullParameter(imageView, "$target");
        Intrinsics.checkNotNullParameter(thumbnailCallback, "$onSuccess");
        imageView.setImageBitmap(bitmap);
        ((ScanStateMapper) thumbnailCallback).onSuccess(imageView);
    }

    @Override
    public String getTitle() {
        // Shows the "analyzing" text until the duplicate search has finished. Otherwise it shows the
        // formatted total size, then " / ", then the item count.
        DuplicateFinder duplicates = ((AnalysisState) this.primary).duplicates;
        Context context = (Context) this.secondary;
        // A null finder also yields the analyzing text, and the totals appear only while
        // collecting is true; fileCount is boxed as the item-count template's argument.
        return duplicates == null || !duplicates.collecting ? context.getString(R.string.fa_analyzing) : FileUtils.formatSize(duplicates.totalSize) + " / " + context.getString(R.string.fa_item_count_template, Integer.valueOf(duplicates.fileCount));
    }

    @Override
    public void onColorChanged(int color) {
        MaterialColorPreference.ColorPickerDialogFragment colorPickerDialogFragment = (MaterialColorPreference.ColorPickerDialogFragment) this.primary;
        Context context = (Context) this.secondary;
        // The title bar takes every new color, whatever the color type.
        colorPickerDialogFragment.titleView.setBackgroundColor(color);
        // Only color type 0 rebuilds the shade row, from the main picker's current color rather
        // than the argument; setColors runs first so the selection lands in the new palette.
        if (colorPickerDialogFragment.colorType == 0) {
            colorPickerDialogFragment.shadePicker.setColors(ViewUtils.getMaterialPalette(context, colorPickerDialogFragment.colorPicker.getColor()));
            colorPickerDialogFragment.shadePicker.setSelectedColor(colorPickerDialogFragment.colorPicker.getColor());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Mode 7 passes the controller's callbackImpl as the action mode and returns the
        // callback's result. Every other mode handles the duplicate-file menu and returns true,
        // even for item ids it does not handle.
        switch (this.mode) {
            case 7:
                BottomToolsController bottomToolsController = (BottomToolsController) this.primary;
                return ((androidx.appcompat.view.ActionMode.Callback) this.secondary).onActionItemClicked(bottomToolsController.callbackImpl, menuItem);
            default:
                RepeatFileFloatingView repeatFileFloatingView = (RepeatFileFloatingView) this.primary;
                AnalyzeHost.ThemeProvider themeProvider = (AnalyzeHost.ThemeProvider) this.secondary;
                Comparator<DuplicateFinder.TreeNode> comparator = RepeatFileFloatingView.GROUP_COMPARATOR;
                Objects.requireNonNull(repeatFileFloatingView);
                int itemId = menuItem.getItemId();
                if (itemId == R.id.select_all) {
                    repeatFileFloatingView.setAllChecked(true);
                } else if (itemId == R.id.select_all_off) {
                    repeatFileFloatingView.setAllChecked(false);
                } else if (itemId == R.id.select_keep_smart) {
                    // When hasAd() is true, each keep option only hands its item id to onAttachAd
                    // and changes no selection.
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        List<DuplicateFinder.TreeNode> list = repeatFileFloatingView.nodes;
                        // A null or empty node list skips the whole step, with no toast and no
                        // refresh.
                        if (list != null && !list.isEmpty()) {
                            Comparator<DuplicateFinder.TreeNode> smartComparator = RepeatFileFloatingView.COMPARATOR;
                            Iterator<DuplicateFinder.TreeNode> it = repeatFileFloatingView.nodes.iterator();
                            int checkedCount = 0;
                            while (it.hasNext()) {
                                DuplicateFinder.TreeNode group = it.next();
                                // In each root group every child is unchecked first, and children
                                // whose matchesFilter() is false become candidates. With more than
                                // one candidate they are sorted by COMPARATOR and all but the last
                                // are checked, keeping the last. Example: 3 candidates check the
                                // first two and add 2 to the count; a group with 0 or 1 candidate
                                // ends fully unchecked.
                                if (group.isRoot()) {
                                    ArrayList arrayList = new ArrayList();
                                    Iterator<DuplicateFinder.TreeNode> it2 = group.getChildren().iterator();
                                    while (it2.hasNext()) {
                                        DuplicateFinder.TreeNode child = it2.next();
                                        child.setChecked(false);
                                        if (!child.matchesFilter()) {
                                            arrayList.add(child);
                                        }
                                    }
                                    if (arrayList.size() > 1) {
                                        Collections.sort(arrayList, smartComparator);
                                        for (int index = 0; index < arrayList.size() - 1; index++) {
                                            ((DuplicateFinder.TreeNode) arrayList.get(index)).setChecked(true);
                                            checkedCount++;
                                        }
                                    }
                                }
                            }
                            // Only a positive total is written to the view's checkedCount and
                            // shown in the formatted toast; zero shows the no-item toast instead.
                            if (checkedCount > 0) {
                                repeatFileFloatingView.checkedCount = checkedCount;
                                Toast.makeText(repeatFileFloatingView.getContext(), String.format(repeatFileFloatingView.getContext().getString(R.string.fa_select_smart_toast_tip), Integer.valueOf(checkedCount)), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(repeatFileFloatingView.getContext(), R.string.fa_select_smart_no_item_taost_tip, Toast.LENGTH_SHORT).show();
                            }
                            // The adapter redraws the new check states before listeners are told
                            // the selection changed.
                            repeatFileFloatingView.adapter.notifyDataSetChanged();
                            repeatFileFloatingView.notifyCheckedChanged();
                        }
                    }
                } else if (itemId == R.id.select_keep_newest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkBy(new OrderedComparator(true));
                    }
                } else if (itemId == R.id.select_keep_oldest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkBy(new OrderedComparator(false));
                    }
                } else if (itemId == R.id.select_keep_path_longest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        // Both path options reset checkedCount to 0 before checkBy; the newest and
                        // oldest options do not.
                        repeatFileFloatingView.checkedCount = 0;
                        repeatFileFloatingView.checkBy(new TwoLevelComparator(true));
                    }
                } else if (itemId == R.id.select_keep_path_shortest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkedCount = 0;
                        repeatFileFloatingView.checkBy(new TwoLevelComparator(false));
                    }
                }
                return true;
        }
    }
}
