/*
 * Compares two items in one of two ways chosen by kind. Kind 0 orders chooser apps: this app's own
 * package first, then apps with opening history ahead of those without, then most recent open,
 * then most opens. Other kinds order duplicate-file tree nodes using the floating view's sortType,
 * with larger size last deciding.
 */
package chooser;

import android.content.ComponentName;

import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.file.runner.RunnerDatabase;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.Comparator;
import java.util.Map;

import app.analyze2.DuplicateFinder;

/**
 * Comparator for ordering file runners (apps) in the chooser (kind 0),
 * or duplicate file groups in {@link RepeatFileFloatingView} (other kinds).
 *
 * <p>Rules for runners:
 * <ul>
 *   <li>Always place this app's own runners at the top.</li>
 *   <li>Prefer recently opened runners; break ties by more opens.</li>
 * </ul>
 */
public final class RunnerComparator implements Comparator {

    public final int kind;

    /**
     * A ComponentName-to-OpenData map for kind 0; the RepeatFileFloatingView whose sortType is
     * read for other kinds.
     */
    public final Object source;

    public RunnerComparator(Object ref, int kind) {
        this.kind = kind;
        this.source = ref;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        switch (kind) {
            case 0:
                Map<ComponentName, RunnerDatabase.OpenData> openData = (Map<ComponentName, RunnerDatabase.OpenData>) source;
                FileRunnerChooserActivity.AppInfo app1 = (FileRunnerChooserActivity.AppInfo) obj1;
                FileRunnerChooserActivity.AppInfo app2 = (FileRunnerChooserActivity.AppInfo) obj2;
                int i = FileRunnerChooserActivity.NO_FLAGS;
                boolean own1 = "com.velvonor.file.explorer".equals(app1.component.getPackageName());
                boolean own2 = "com.velvonor.file.explorer".equals(app2.component.getPackageName());
                if (own1 != own2) {
                    return own1 ? -1 : 1;
                }
                RunnerDatabase.OpenData data1 = openData.get(app1.component);
                RunnerDatabase.OpenData data2 = openData.get(app2.component);
                // Two apps without history compare equal, so a stable sort such as
                // Collections.sort keeps their incoming order.
                if (data1 == null && data2 == null) {
                    return 0;
                }
                if (data1 == null) {
                    return 1;
                }
                if (data2 == null) {
                    return -1;
                }
                if (data1 == data2) {
                    return 0;
                }
                // Example: lastOpenTime 200 against 100 gives 1, negated to -1, so the more recent
                // app sorts first.
                int byTime = Long.compare(data1.lastOpenTime, data2.lastOpenTime);
                if (byTime != 0) {
                    return -byTime;
                }
                // Equal times fall back to more opens first.
                return -Integer.compare(data1.openCount, data2.openCount);
            default:
                RepeatFileFloatingView treeNode1 = (RepeatFileFloatingView) source;
                int sortTypeTmp = treeNode1.sortType;
                DuplicateFinder.TreeNode dir1 = (DuplicateFinder.TreeNode) obj1;
                DuplicateFinder.TreeNode dir2 = (DuplicateFinder.TreeNode) obj2;
                // sortType 0 puts larger count first and 2 puts more counted child items first.
                // Any other value, and any tie, falls through to size.
                if (sortTypeTmp == 0) {
                    int r = -Integer.compare(dir1.count(), dir2.count());
                    if (r != 0) return r;
                } else if (sortTypeTmp == 2) {
                    int r = -Integer.compare(treeNode1.countItems(dir1.getChildren()), treeNode1.countItems(dir2.getChildren()));
                    if (r != 0) return r;
                }
                // Larger total size comes first.
                return -Long.compare(dir1.getSize(), dir2.getSize());
        }
    }
}
