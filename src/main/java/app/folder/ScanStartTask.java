/*
 * Carries out two steps of the storage cleaner, chosen by mode. Mode 0 runs every cache scanner in
 * parallel through BackgroundExecutor, waits on a latch for all of them, turns the found files
 * into grouped, checkable rows in the fragment's items list, holds for a minimum display time and
 * then hands a JunkResultUpdater in mode 1 to BackgroundExecutor.post. Any other mode slides the
 * ad container, finish image and cleaned message upward. Checked exceptions from sleeping leave
 * run unchanged through rethrow.
 */
package app.folder;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.clean.CleanItem;
import app.cleaner.CacheScanner2;
import styles.DimenUtils;
import app.explorer.item.ApkFileItem;
import app.explorer.item.FileItem;
import app.ref.SizeHolder;
import app.concurrent.BackgroundExecutor;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class ScanStartTask implements Runnable {
    public final StorageCleanFragment owner;
    public final int mode;

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    StorageCleanFragment storageCleanFragment2 = this.owner;
                    Intrinsics.checkNotNullParameter(storageCleanFragment2, "this$0");
                    long currentTimeMillis = System.currentTimeMillis();
                    // The latch counts one per scanner, matching the single countDown each
                    // CleanupRunnable makes; with no scanners the count is 0 and await returns at
                    // once.
                    CountDownLatch countDownLatch = new CountDownLatch(storageCleanFragment2.scanners.size());
                    ArrayList arrayList = new ArrayList();
                    // arrayList and sizeHolder are shared by all scanner tasks, which update them
                    // under the fragment's items lock.
                    SizeHolder sizeHolder = new SizeHolder();
                    for (CacheScanner2 cacheScanner2 : storageCleanFragment2.scanners) {
                        BackgroundExecutor.execute(new CleanupRunnable(cacheScanner2, storageCleanFragment2, countDownLatch, sizeHolder, arrayList, 0));
                    }
                    try {
                        // Blocks this thread until each scanner has counted down; on an exception
                        // the stack trace is printed and processing continues with what the list
                        // holds.
                        countDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList arrayList2 = new ArrayList(arrayList.size());
                    for (FileItem fileItem : (ArrayList<FileItem>) arrayList) {
                        CleanItem.ChildItem childItem = new CleanItem.ChildItem(fileItem);
                        if (fileItem instanceof ApkFileItem) {
                            ApkFileItem apkFileItem = (ApkFileItem) fileItem;
                            // APKs are preselected unless the installed version is missing or older
                            childItem.checked = apkFileItem.apkVersion < 0 || (apkFileItem.installedVersion >= 0 && apkFileItem.installedVersion >= apkFileItem.apkVersion);
                        }
                        // Directories are never preselected; this runs after the APK rule, so it
                        // wins for a directory.
                        if (fileItem.isDirectory()) {
                            childItem.checked = false;
                        }
                        arrayList2.add(childItem);
                    }
                    // LinkedHashMap groups rows by key in first-seen order; for rows with keys A,
                    // B, A the groups are A = [row 1, row 3] and B = [row 2].
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (Object item : arrayList2) {
                        Object key = ((CleanItem.ChildItem) item).getKey();
                        Object group = linkedHashMap.get(key);
                        if (group == null) {
                            group = new ArrayList();
                            linkedHashMap.put(key, group);
                        }
                        ((List) group).add(item);
                    }
                    Iterator it2 = linkedHashMap.entrySet().iterator();
                    while (it2.hasNext()) {
                        // Each group becomes a header in items, followed directly by its children
                        // when the header is expanded, giving the flat list the result adapter
                        // shows; for the example above with both expanded: A, row 1, row 3, B, row
                        // 2.
                        CleanItem.GroupItem groupItem = new CleanItem.GroupItem((List) ((Map.Entry) it2.next()).getValue());
                        storageCleanFragment2.items.add(groupItem);
                        if (groupItem.expanded) {
                            List list3 = storageCleanFragment2.items;
                            List<CleanItem.ChildItem> list4 = groupItem.children;
                            Intrinsics.checkNotNullExpressionValue(list4, "header.children");
                            list3.addAll(list4);
                        }
                    }
                    // Keep the scanning animation visible for a minimum time
                    if (System.currentTimeMillis() - currentTimeMillis < 2000) {
                        Thread.sleep(2000);
                    } else if (System.currentTimeMillis() - currentTimeMillis < 4000) {
                        Thread.sleep(900);
                    }
                    // The result runnable is queued only if the fragment is still valid at this
                    // point.
                    if (!storageCleanFragment2.isStateInvalid()) {
                        BackgroundExecutor.post(new JunkResultUpdater(storageCleanFragment2, sizeHolder, 1));
                    }
                    return;
                default:
                    // Slides the ad container up by its measured height plus 60 dp over 380 ms; a
                    // 150 px container with 60 dp at 180 px ends at -330.
                    StorageCleanFragment storageCleanFragment = this.owner;
                    Intrinsics.checkNotNullParameter(storageCleanFragment, "this$0");
                    if (!storageCleanFragment.isStateInvalid()) {
                        ViewGroup viewGroup = storageCleanFragment.adContainer;
                        if (viewGroup == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adContainer");
                            throw null;
                        }
                        int measuredHeight = viewGroup.getMeasuredHeight();
                        Resources resources = storageCleanFragment.getResources();
                        Intrinsics.checkNotNullExpressionValue(resources, "resources");
                        int dpToPx = DimenUtils.dpToPx(60.0f, resources) + measuredHeight;
                        ViewGroup viewGroup2 = storageCleanFragment.adContainer;
                        if (viewGroup2 != null) {
                            viewGroup2.animate().translationY(-((float) dpToPx)).setDuration(380L).start();
                            ImageView imageView = storageCleanFragment.lottieFinish;
                            if (imageView != null) {
                                // The finish image and message rise by half the image's top plus
                                // half its height, with integer halves: top 401 and height 200
                                // give -(200 + 100) = -300.
                                int top = imageView.getTop() / 2;
                                ImageView imageView2 = storageCleanFragment.lottieFinish;
                                if (imageView2 != null) {
                                    float height = -((float) ((imageView2.getHeight() / 2) + top));
                                    ImageView imageView3 = storageCleanFragment.lottieFinish;
                                    if (imageView3 != null) {
                                        imageView3.animate().translationY(height).setDuration(380L).start();
                                        TextView textView = storageCleanFragment.tvCleaned;
                                        if (textView != null) {
                                            // The message uses the default animation duration
                                            // rather than 380 ms, so it can finish at a different
                                            // time.
                                            textView.animate().translationY(height).start();
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("tvCleaned");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationFinish");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adContainer");
                            throw null;
                        }
                    } else {
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // InterruptedException from Thread.sleep is checked and run cannot declare it, so
            // every throwable from the body is passed on unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable (including checked ones) without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original object is thrown; the RuntimeException return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public ScanStartTask(StorageCleanFragment storageCleanFragment, int i) {
        this.mode = i;
        this.owner = storageCleanFragment;
    }
}
