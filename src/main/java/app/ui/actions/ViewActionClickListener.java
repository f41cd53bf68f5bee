/*
 * Handles clicks for many unrelated views through one listener. The constructor stores a payload
 * object and an integer action, and onClick switches on the action, casts the payload to the type
 * that branch expects, and acts on it. The branches forward home item clicks, confirm or change a
 * runner choice, open a document's parent folder, start the app analyzer, or launch the storage
 * tree picker. Others start a cleaning run, toggle the image viewer's controls, run a payload
 * runnable, open app info, or show an app group dialog. A payload that does not match its action's
 * type fails with a ClassCastException at the cast.
 */
package app.ui.actions;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.folder.AppsFragment;
import app.folder.CleanerTask;
import app.folder.DocumentDetailDialog;
import app.folder.StorageCleanFragment;
import app.folder.ScanResultHider;
import app.selection.SelectionFragment;
import app.prefs.AppSettings;
import app.prefs.PrefStore;
import app.util.AppPaths;
import app.progress.ProgressDialog;
import app.concurrent.BackgroundExecutor;
import paths.DocumentPaths;
import app.applist.AppGroupAdapter;
import app.applist.AppListDialog;
import analysis.AnalyzerModule;
import model.DocumentInfo;
import model.RootInfo;
import model.DocumentOps;
import kotlin.jvm.internal.Intrinsics;
import chooser.MultiClickListener;

import com.airbnb.lottie.LottieAnimationView;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.adapter.HomeAdapter;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.file.runner.RunnerDatabase;
import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;
import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.NewInstalledAppAnalyzeActivity;
import com.velvonor.module.app_analyzer.ui.AppsAnalyzeActivity;

import java.io.FileNotFoundException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Click listener shared by several views. [action] selects the branch of
 * [onClick] and [payload] holds the activity, fragment, holder or runnable
 * that branch acts on.
 */
public final class ViewActionClickListener implements View.OnClickListener {

    /**
     * Picks the switch branch. Values 0 to 9 have their own cases, and any other value falls to
     * the default branch, which treats the payload as an app group.
     */
    public final int action;
    /**
     * Untyped on purpose: each branch casts it, so whoever builds the listener must pair every
     * action with the payload type its branch expects.
     */
    public final Object payload;

    /**
     * The payload comes first and the action second, the reverse of the field order.
     */
    public ViewActionClickListener(Object payload, int action) {
        this.action = action;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // A short click on a home item goes to the owning adapter's listener. If no listener
            // is set, the click does nothing.
            case 0:
                HomeAdapter.ItemHolder storageItemHolder = (HomeAdapter.ItemHolder) this.payload;
                HomeAdapter.OnItemClickListener parentRef = storageItemHolder.outer.itemClickListener;
                if (parentRef != null) {
                    parentRef.onItemClick(storageItemHolder, view);
                }
                return;
            // The runner chooser's confirm button. When isSelectionOutOfRange reports true, the
            // chooser closes without opening anything or saving a default.
            case 1:
                FileRunnerChooserActivity activity = (FileRunnerChooserActivity) this.payload;
                int runnerFlags = FileRunnerChooserActivity.NO_FLAGS;
                if (activity.isSelectionOutOfRange()) {
                    activity.finish();
                } else {
                    // Read once, so the same component is saved as the default and then either
                    // opened directly or handed to the tip dialog's button.
                    ComponentName selected = activity.getSelectedComponent();
                    // The default runner is stored only for a pick whose type is not forced, with a
                    // non-empty extension. The selection is used further down either way.
                    if (!activity.forceMimeType && !TextUtils.isEmpty(activity.extension)) {
                        RunnerDatabase.setDefaultRunner(activity.extension, selected);
                    }
                    RunnerDatabase.DbHelper dbHelper = RunnerDatabase.helper;
                    Context context = AppSettings.appContext;
                    // The preference defaults to true, so the tip appears on the first pick that
                    // has an extension.
                    boolean showAlwaysOpenTips = PrefStore.getBoolean("need_show_file_runner_always_open_tips", true);
                    // Shown once: explains that the chosen app will now always open this type
                    if (showAlwaysOpenTips && !TextUtils.isEmpty(activity.extension)) {
                        // This branch does not call openWithRunner itself. The selected component goes to
                        // the button listener instead.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setTitle(R.string.open_always_tips_title);
                        // The message uses the extension and the label of the appList entry at
                        // selectedIndex. This point is reached only after isSelectionOutOfRange
                        // returned false.
                        String summary = activity.getString(R.string.open_always_tips_summary,
                                activity.extension, activity.appList.get(activity.selectedIndex).label);
                        dialogBuilder.setMessage(summary);
                        dialogBuilder.setPositiveButton(R.string.got_it,
                                new MultiClickListener(activity, selected, 0));
                        // The dialog cannot be cancelled, so the only way out is the button, whose
                        // listener receives the selected component and handles the opening.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();
                        // The flag is cleared as soon as the dialog is shown, before the button is
                        // pressed, so later picks skip the tip and open directly.
                        PrefStore.putBoolean("need_show_file_runner_always_open_tips", false);
                    } else {
                        // Reached when the tip was already seen or the extension is empty.
                        activity.openWithRunner(selected);
                    }
                }
                return;
            // A row click in the chooser list. Clicking the row that is already checked does
            // nothing. Otherwise this row becomes the selection.
            case 2:
                FileRunnerChooserActivity.AppViewHolder appViewHolder = (FileRunnerChooserActivity.AppViewHolder) this.payload;
                if (!appViewHolder.radioButton.isChecked()) {
                    RadioButton button = appViewHolder.radioButton;
                    // The button was unchecked to get here, so this always checks it.
                    button.setChecked(!button.isChecked());
                    FileRunnerChooserActivity activity2 = appViewHolder.outer;
                    // The previous index is saved before it is overwritten. The new row's radio
                    // was set directly, so only the old row needs a notify to redraw unchecked.
                    int oldPosition = activity2.selectedIndex;
                    activity2.selectedIndex = appViewHolder.getBindingAdapterPosition();
                    // The old position is refreshed only when it lies inside appList, so a
                    // negative or stale index never reaches the adapter.
                    if (oldPosition >= 0 && oldPosition < appViewHolder.outer.appList.size()) {
                        appViewHolder.outer.adapter.notifyItemChanged(oldPosition);
                    }
                }
                return;
            // Opens the folder that holds the shown document in DocumentsActivity and then closes
            // the dialog.
            case 3:
                DocumentDetailDialog detailsFragment = (DocumentDetailDialog) this.payload;
                int detailMode = DocumentDetailDialog.DEFAULT_MODE;
                Objects.requireNonNull(detailsFragment);
                try {
                    Uri pathUri;
                    try {
                        // A null parent, a RemoteException or an IllegalStateException ends the
                        // click quietly and leaves the dialog open.
                        pathUri = DocumentOps.getParentUri(detailsFragment.doc);
                        if (pathUri == null) {
                            return;
                        }
                    } catch (RemoteException | IllegalStateException e) {
                        return;
                    }
                    // A FileNotFoundException thrown anywhere in the outer try skips dismiss, so
                    // the dialog also stays open in that case.
                    DocumentInfo rootDoc = DocumentInfo.fromUri(FileApp.getAppContext(), pathUri);
                    // The root is looked up by a path derived from the parent's document id,
                    // together with the parent's authority.
                    String rootId = DocumentPaths.getDocumentPath(rootDoc.documentId);
                    RootInfo rootInfo = FileApp.app.contentNotifier.getRoot(rootId, rootDoc.authority);
                    // With no matching root, no navigation happens, but the dialog is still
                    // dismissed below.
                    if (rootInfo != null) {
                        ((DocumentsActivity) detailsFragment.requireActivity()).openRootOrDocument(rootInfo, rootDoc);
                    }
                    detailsFragment.dismiss();
                } catch (FileNotFoundException ignored) {
                }
                return;
            case 4:
                // Maps the fragment's root to an analyzer category: 0 for the apps root, 1 for the
                // user apps root, and 2 for anything else. isAppsRoot is tested first, so a root
                // that passes both tests gets 0.
                AppsFragment storageFragment = (AppsFragment) this.payload;
                int appCategory = storageFragment.root.isAppsRoot() ? 0
                        : (storageFragment.root.isUserAppsRoot() ? 1 : 2);
                AppsAnalyzeActivity.start(view.getContext(), appCategory);
                return;
            // Opens the system tree picker at the storage root so that access to that folder can
            // be granted.
            case 5:
                SelectionFragment.ItemHolder grantHolder = (AppsFragment.GrantAccessHolder) this.payload;
                Objects.requireNonNull(grantHolder);
                try {
                    ActivityResultLauncher<Uri> launcher = grantHolder.outer.treeLauncher;
                    String storagePath = AppPaths.STORAGE_ROOT;
                    Intrinsics.checkNotNullParameter(launcher, "launcher");
                    Intrinsics.checkNotNullParameter(storagePath, "path");
                    String rootPath = Environment.getExternalStorageDirectory().getPath();
                    Intrinsics.checkNotNullExpressionValue(rootPath, "getExternalStorageDirectory().path");
                    // Document id on the primary volume, relative to the storage root
                    String relPath = storagePath.replace(rootPath, "");
                    // replace removes every occurrence of rootPath, which leaves a leading slash.
                    // For example, a path of rootPath plus "/Music" becomes "/Music", then
                    // "Music", giving the docId "primary:Music".
                    if (relPath.startsWith("/")) {
                        relPath = relPath.substring(1);
                        Intrinsics.checkNotNullExpressionValue(relPath, "this as java.lang.String).substring(startIndex)");
                    }
                    // "primary:" is the id prefix the external storage provider uses for the
                    // primary volume.
                    String docId = Intrinsics.stringPlus("primary:", relPath);
                    // The tree URI and the document URI built inside it share the same id, so the
                    // picker opens at that folder. No extra launch options are passed.
                    Uri initial = DocumentsContract.buildTreeDocumentUri(
                            "com.android.externalstorage.documents", docId);
                    launcher.launch(DocumentsContract.buildDocumentUriUsingTree(initial, docId), null);
                } catch (ActivityNotFoundException notFound) {
                    // Without a system documents UI, a toast is shown instead of letting the
                    // exception escape.
                    Toast.makeText(view.getContext(), R.string.sys_documents_not_found, Toast.LENGTH_LONG).show();
                }
                return;
            // Starts a cleaning run. It disables the clean button so a second tap cannot start
            // another task, fades the scan results out and the cleaning panel in, starts the
            // animation and label, and then queues CleanerTask.
            case 6:
                StorageCleanFragment cleanFragment = (StorageCleanFragment) this.payload;
                int defaultFlags = StorageCleanFragment.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(cleanFragment, "this$0");
                TextView clickableConfirm = cleanFragment.tvConfirmButton;
                // Each view field is checked before use. A null field throws Kotlin's
                // uninitialized-property exception, and the throw null after it is never reached.
                if (clickableConfirm == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnClean");
                    throw null;
                }
                clickableConfirm.setClickable(false);
                View scanResultLayout = cleanFragment.scanResultLayout;
                if (scanResultLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scanResultLayout");
                    throw null;
                }
                // The fade-out's animator callbacks go to ScanResultHider, which gets the
                // fragment.
                scanResultLayout.animate().alpha(0.0f)
                        .setListener(new ScanResultHider(cleanFragment)).start();
                View cleanLayout = cleanFragment.cleaningLayout;
                if (cleanLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cleaningLayout");
                    throw null;
                }
                // Alpha is set to 0 before the layout becomes visible, so it
                // fades in rather than appearing at full opacity.
                cleanLayout.setAlpha(0.0f);
                cleanLayout.setVisibility(View.VISIBLE);
                View cleanLayout2 = cleanFragment.cleaningLayout;
                if (cleanLayout2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cleaningLayout");
                    throw null;
                }
                cleanLayout2.animate().alpha(1.0f).start();
                LottieAnimationView lottie = cleanFragment.lottieCleaning;
                if (lottie == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieAnimationCleaning");
                    throw null;
                }
                lottie.playAnimation();
                TextView tvCleaning = cleanFragment.tvCleaning;
                if (tvCleaning == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvCleaning");
                    throw null;
                }
                tvCleaning.setText(R.string.cleaning);
                CleanerTask cleanerTask = new CleanerTask(cleanFragment, 0);
                Handler handler = BackgroundExecutor.handler;
                // A rejected submit is ignored. By this point the views have already switched to
                // the cleaning state and the button stays unclickable.
                try {
                    BackgroundExecutor.executor.execute(cleanerTask);
                } catch (RejectedExecutionException ignored) {
                }
                return;
            case 7:
                // A tap on the image toggles the overlay. Each of the four views fades toward the
                // opposite of the current controlsVisible value, then the flag flips and the
                // system bars follow it.
                ImageViewerActivity imageActivity = (ImageViewerActivity) this.payload;
                Intrinsics.checkNotNullParameter(imageActivity, "this$0");
                RecyclerView bottomPager = imageActivity.bottomPager;
                if (bottomPager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bottomPager");
                    throw null;
                }
                // All four views fade by the flag before it is flipped, so they switch to the
                // same new state together.
                imageActivity.fadeView(bottomPager, !imageActivity.getControlsVisible());
                ViewGroup toolbarContainer = imageActivity.toolbarContainer;
                if (toolbarContainer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toolbarContainer");
                    throw null;
                }
                imageActivity.fadeView(toolbarContainer, !imageActivity.getControlsVisible());
                View bottomShadow = imageActivity.bottomShadow;
                if (bottomShadow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bottomShadow");
                    throw null;
                }
                imageActivity.fadeView(bottomShadow, !imageActivity.getControlsVisible());
                View topShadow = imageActivity.topShadow;
                if (topShadow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("topShadow");
                    throw null;
                }
                imageActivity.fadeView(topShadow, !imageActivity.getControlsVisible());
                imageActivity.setControlsVisible(!imageActivity.getControlsVisible());
                // 7 covers the status, navigation and caption bars
                if (!imageActivity.getControlsVisible()) {
                    // Once the flip leaves the controls hidden, the system bars are hidden with
                    // them. Otherwise both are shown.
                    WindowInsetsControllerCompat lightStatusController = WindowCompat.getInsetsController(imageActivity.getWindow(), imageActivity.getWindow().getDecorView());
                    if (lightStatusController != null) {
                        lightStatusController.hide(7);
                    }
                } else {
                    WindowInsetsControllerCompat lightStatusController2 = WindowCompat.getInsetsController(imageActivity.getWindow(), imageActivity.getWindow().getDecorView());
                    if (lightStatusController2 != null) {
                        lightStatusController2.show(7);
                    }
                }
                return;
            // Runs the payload as a Runnable on the thread that delivered the click.
            case 8:
                Set<Long> progressMode = ProgressDialog.activeTaskIds;
                ((Runnable) this.payload).run();
                return;
            case 9:
                // Starts AppInfoActivity for this activity's package with the "index" extra set to
                // -1. The dispatcher's case 13 does the same with 9.
                NewInstalledAppAnalyzeActivity appActivity = (NewInstalledAppAnalyzeActivity) this.payload;
                String pkgName = appActivity.packageName;
                Intent appIntent = new Intent(appActivity, AppInfoActivity.class);
                appIntent.putExtra("pkg", pkgName);
                appIntent.putExtra("index", -1);
                appActivity.startActivity(appIntent);
                return;
            default:
                // Any action outside 0 to 9 shows the group's apps in a dialog with a list and a
                // progress view, and loads the entries off the UI thread.
                AppGroupAdapter.Group dupListItemHolder = (AppGroupAdapter.Group) this.payload;
                AppListDialog helper = new AppListDialog(view.getContext(), dupListItemHolder.apps);
                String title = dupListItemHolder.title;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(helper.context);
                dialogBuilder.setTitle(title);
                dialogBuilder.setView(R.layout.appa_dialog_app_list);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                // show() inflates the layout given to setView, so the findViewById calls below can
                // only find views after this call.
                AlertDialog dialog = dialogBuilder.show();
                AnalyzerModule.host.getThemeHelper().setupDialog(dialog);
                dialog.setCanceledOnTouchOutside(false);
                RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_view);
                // A layout without the list view closes the dialog at once and nothing is loaded.
                if (recyclerView == null) {
                    dialog.dismiss();
                    return;
                }
                // The adapter is an inner class of the helper and is stored on it before loading
                // starts.
                helper.adapter = helper.new AppsAdapter();
                recyclerView.setAdapter(helper.adapter);
                View progressBar = dialog.findViewById(R.id.progressBar);
                if (progressBar == null) {
                    dialog.dismiss();
                } else {
                    // load runs on AsyncTask's shared background executor and receives the dialog
                    // and the progress view.
                    AsyncTask.execute(() -> helper.load(dialog, progressBar));
                }
                return;
        }
    }
}
