/*
 * Routes clicks from many unrelated views through one listener. The constructor stores a payload
 * and an integer type, and onClick casts the payload to the type its branch expects. The branches
 * forward storage actions, toggle transfer listening by broadcast, open task results or the chosen
 * runner, copy text, show a checksum sheet, or leave the splash screen. Others open internal
 * storage, open a store page, end action mode, dismiss a progress dialog, open the cleaning
 * screen, start app info, or expand and collapse duplicate-file tree nodes. Type 6 has no case, so
 * it falls into the default branch along with any other unlisted value.
 */
package app.ui.actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.folder.CheckSumFragment;
import app.folder.DocumentDetailDialog;
import app.folder.StorageCleanFragment;
import app.folder.TransferFragment;
import app.fileutil.ContentNotifier;
import app.fileutil.PermissionList;
import app.progress.ProgressDialog;
import app.analyze2.DuplicateFinder;
import app.clean.UpdateTask;
import analyzer.ui.RemoveChildrenRunnable;
import app.util2.AppUtils;
import app.discovery.DiscoveryHelper;
import kotlin.jvm.internal.Intrinsics;
import model.DocumentInfo;
import model.RootInfo;
import app.tasks.TaskAdapter;
import app.tasks.TaskListFragment;
import analytics.Analytics;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.adapter.HomeAdapter;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.splash.SplashActivity;
import com.velvonor.file.explorer.ui.MoreAppsItemView;
import com.velvonor.file.explorer.ui.ToolbarActionModeContainer;
import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.NewInstalledAppAnalyzeActivity;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

/**
 * Click listener shared by several views. [type] selects the branch and
 * [payload] holds the object that branch acts on.
 */
public final class ViewClickDispatcher implements View.OnClickListener {

    /**
     * Values without a case, including 6, reach the default branch, which expects a
     * RepeatFileFloatingView.ItemHolder payload.
     */
    public final int type;
    public final Object payload;

    /**
     * The payload comes first and the type second, the same order as ViewActionClickListener's
     * constructor.
     */
    public ViewClickDispatcher(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                // Passes the holder and its item to the adapter listener's storage-action
                // callback. Nothing happens when no listener is set.
                HomeAdapter.StorageHolder storageItemHolder = (HomeAdapter.StorageHolder) this.payload;
                HomeAdapter.OnItemClickListener parentRef = storageItemHolder.outer.itemClickListener;
                if (parentRef != null) {
                    parentRef.onStorageActionClick(storageItemHolder, storageItemHolder.item);
                }
                return;
            case 1:
                TransferAdapter.ToggleHolder transferViewHolder = (TransferAdapter.ToggleHolder) this.payload;
                TransferAdapter.TransferListener listener = transferViewHolder.outer.listener;
                if (listener != null) {
                    // The listener is cast straight to TransferFragment, so this case needs that
                    // fragment to be the adapter's listener.
                    TransferFragment fragment = (TransferFragment) listener;
                    // Toggles listening by broadcasting the matching action to this app
                    if (!DiscoveryHelper.isListening(fragment.getActivity())) {
                        // The holder's toggle is updated before the broadcast is sent, so the view
                        // shows the new state at once.
                        transferViewHolder.setListening(true);
                        DiscoveryHelper discovery = fragment.discovery;
                        Objects.requireNonNull(discovery);
                        Intent intent = new Intent("com.velvonor.file.explorer.action.START_LISTENING");
                        // setPackage limits delivery to receivers inside that package.
                        intent.setPackage("com.velvonor.file.explorer");
                        discovery.context.sendBroadcast(intent);
                    } else {
                        transferViewHolder.setListening(false);
                        DiscoveryHelper discovery2 = fragment.discovery;
                        Objects.requireNonNull(discovery2);
                        Intent intent2 = new Intent("com.velvonor.file.explorer.action.STOP_LISTENING");
                        intent2.setPackage("com.velvonor.file.explorer");
                        discovery2.context.sendBroadcast(intent2);
                    }
                }
                return;
            case 2:
                TaskAdapter.TaskHolder taskResultHolder = (TaskAdapter.TaskHolder) this.payload;
                int resultType = TaskListFragment.DEFAULT_TYPE;
                taskResultHolder.open(view.getContext());
                return;
            case 3:
                // The same confirm path as ViewActionClickListener case 1, but without saving a
                // default runner or showing the tip.
                FileRunnerChooserActivity activity = (FileRunnerChooserActivity) this.payload;
                int runnerFlags = FileRunnerChooserActivity.NO_FLAGS;
                if (activity.isSelectionOutOfRange()) {
                    activity.finish();
                } else {
                    activity.openWithRunner(activity.getSelectedComponent());
                }
                return;
            case 4:
                String text = (String) this.payload;
                int mode = DocumentDetailDialog.DEFAULT_MODE;
                AppUtils.copyTextToClipboard(view.getContext(), text, true);
                return;
            case 5:
                DocumentDetailDialog fileHolder = (DocumentDetailDialog) this.payload;
                int requestedKind = DocumentDetailDialog.DEFAULT_MODE;
                FragmentManager fragmentManager = fileHolder.getParentFragmentManager();
                DocumentInfo doc = fileHolder.doc;
                Intrinsics.checkNotNullParameter(doc, "documentInfo");
                // Showing a fragment after the state is saved would throw, so the sheet is skipped
                // in that case and the click does nothing.
                if (!fragmentManager.isStateSaved()) {
                    CheckSumFragment sheet = new CheckSumFragment();
                    Bundle args = new Bundle();
                    // The document travels in the arguments under "extra_doc", so the sheet can
                    // read it again after being recreated.
                    args.putParcelable("extra_doc", doc);
                    sheet.setArguments(args);
                    sheet.show(fragmentManager, "CheckSumFragment");
                }
                return;
            case 7:
                SplashActivity splash = (SplashActivity) this.payload;
                int flags = SplashActivity.INITIAL_VALUE;
                Objects.requireNonNull(splash);
                PermissionList.launchHome(splash);
                return;
            case 8:
                // Opens internal storage by scanning the provider's roots in order and taking the
                // first one that isInternalStorage accepts. If none does, defaultRoot is used.
                DocumentsActivity docsActivity = (DocumentsActivity) this.payload;
                ContentNotifier roots = docsActivity.roots;
                // First root of the external storage provider that matches, else the default root
                Iterator<RootInfo> iterator = roots.getRoots("com.velvonor.file.explorer.externalstorage.documents").iterator();
                RootInfo root = null;
                while (true) {
                    if (iterator.hasNext()) {
                        RootInfo next = iterator.next();
                        if (next.isInternalStorage()) {
                            root = next;
                            break;
                        }
                    } else {
                        root = roots.defaultRoot;
                        break;
                    }
                }
                docsActivity.openRoot(root, true);
                return;
            case 9:
                MoreAppsItemView moreAppsItemView = (MoreAppsItemView) this.payload;
                int variant = MoreAppsItemView.DEFAULT_STYLE;
                // Opens the item's url as a store page, with "about" passed as the source label.
                AppUtils.openMarketPage(moreAppsItemView.getContext(), moreAppsItemView.url, "about");
                return;
            case 10:
                ToolbarActionModeContainer toolbarContainer = (ToolbarActionModeContainer) this.payload;
                int containerVariant = ToolbarActionModeContainer.DEFAULT_VALUE;
                toolbarContainer.finishActionMode();
                return;
            case 11:
                DialogFragment progressDialog = (ProgressDialog) this.payload;
                Set<Long> permissions = ProgressDialog.activeTaskIds;
                progressDialog.dismiss();
                return;
            case 12:
                ViewGroup container = (ViewGroup) this.payload;
                Intrinsics.checkNotNullParameter(container, "$container");
                // The activity is resolved from the container's context. When none is found the
                // cleaning screen is skipped, but the analytics event is still logged.
                DocumentsActivity docsActivity2 = DocumentsActivity.fromContext(container.getContext());
                if (docsActivity2 != null) {
                    StorageCleanFragment.CleanScreenLauncher.open(docsActivity2);
                }
                Analytics.logEvent("click_fa_sc", null);
                return;
            case 13:
                NewInstalledAppAnalyzeActivity appActivity = (NewInstalledAppAnalyzeActivity) this.payload;
                // The same as ViewActionClickListener case 9, except that the "index" extra is 9
                // instead of -1.
                String pkgName = appActivity.packageName;
                Intent intent3 = new Intent(appActivity, AppInfoActivity.class);
                intent3.putExtra("pkg", pkgName);
                intent3.putExtra("index", 9);
                appActivity.startActivity(intent3);
                return;
            default:
                RepeatFileFloatingView.ItemHolder repeatItemHolder = (RepeatFileFloatingView.ItemHolder) this.payload;
                int flag = RepeatFileFloatingView.ItemHolder.DEFAULT_VIEW_TYPE;
                // The bounds check turns away a position of -1 from an unbound holder, as well as
                // positions past the end of nodes.
                int position = repeatItemHolder.getAdapterPosition();
                if (position >= 0 && position < repeatItemHolder.outer.nodes.size()) {
                    // Toggle the node, then add or remove its children if they are not already in that state
                    DuplicateFinder.TreeNode node = repeatItemHolder.outer.nodes.get(position);
                    node.options.expanded = !node.options.expanded;
                    repeatItemHolder.outer.adapter.notifyItemChanged(position);
                    // A following node whose index is not -1 counts as a child. Expanding adds
                    // children only if the node is last or the next index is -1. Collapsing
                    // removes them only if the next index is not -1. For example, position 3 of 5
                    // with nodes[4].index == -1 posts UpdateTask on expand.
                    if (node.options.expanded) {
                        if (position == repeatItemHolder.outer.nodes.size() - 1
                                || repeatItemHolder.outer.nodes.get(position + 1).index == -1) {
                            // The change is posted to the list view, so it runs after this click
                            // returns and after the notifyItemChanged above.
                            repeatItemHolder.outer.listView.post(new UpdateTask(repeatItemHolder, position, node, 1));
                        }
                    } else if (position != repeatItemHolder.outer.nodes.size() - 1
                            && repeatItemHolder.outer.nodes.get(position + 1).index != -1) {
                        repeatItemHolder.outer.listView.post(new RemoveChildrenRunnable(repeatItemHolder, position, node));
                    }
                }
                return;
        }
    }
}
