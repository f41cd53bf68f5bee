/*
 * Shows a paste bar for documents chosen to copy or move. It checks whether the activity's current
 * document can receive them, lists them with checkboxes, and starts a copy of the checked ones on
 * confirm. onCreate fills selectedItems, selectedIds and the CopyScheduler from the doc_list
 * argument, and onCreateView reads the current document into cwd. onViewCreated binds the adapter
 * to the same selectedItems list, so toggles there are what updateTitle and updatePath see. The
 * toolbar fades between primary and accent colours as pasting is allowed or refused.
 */
package app.folder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectedFilesAdapter;
import app.check.CheckableItem;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;
import app.prefs.AppSettings;
import app.task.CopyScheduler;
import app.task.CopyTask;
import app.ui.BaseFragment;

import com.velvonor.file.explorer.BaseDocumentsActivity;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class MoveFragment extends BaseFragment implements View.OnClickListener {

    public TextView titleView;
    public TextView pathView;
    public ImageView expandArrow;
    public ImageButton confirmButton;
    public View centerContainer;
    public RecyclerView recyclerView;
    public View toolbar;
    public TransitionDrawable transitionBackground;

    public final ArrayList<CheckableItem<DocumentInfo>> selectedItems = new ArrayList<>();
    public final Set<String> selectedIds = new HashSet<>();
    public DocumentInfo cwd;
    public boolean pasteEnabled = true;
    public boolean deleteAfter;
    public final CopyScheduler moveTracker = new CopyScheduler();
    public SelectedFilesAdapter adapter;

    public static final int ZERO_FLAG = 0;

    /**
     * Returns null when no fragment is registered under the MoveFragment tag; the cast assumes
     * only this class uses that tag.
     */
    public static MoveFragment findMoveFragment(FragmentManager manager) {
        return ((MoveFragment) manager.findFragmentByTag("MoveFragment"));
    }

    /**
     * When the item grid is open, this collapses it and returns true; a closed or absent grid
     * gives false with no change.
     */
    @Override
    public boolean isOpaqueBackground() {
        boolean result = false;
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            setExpanded(false);
            result = true;
        }
        return result;
    }

    public final void setExpanded(boolean expanded) {
        if (recyclerView != null && expandArrow != null) {
            recyclerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // The arrow sits at 0 degrees when expanded and turns to 180 when collapsed.
            expandArrow.animate()
                    .rotation(expanded ? 0 : 180)
                    .start();
        }
    }

    public final void dismiss() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        fm.beginTransaction().remove(this).commit();
    }

    public final void setPasteEnabled(boolean enabled) {
        titleView.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        // The background animates only on a real change of state, so repeated calls with the same
        // value do not restart the 300 ms fade. Disabling fades toward the accent colour, and
        // enabling reverses toward the primary colour.
        if (transitionBackground != null && pasteEnabled != enabled) {
            if (enabled) {
                transitionBackground.reverseTransition(300);
            } else {
                transitionBackground.startTransition(300);
            }
        }
        pasteEnabled = enabled;
    }

    /**
     * Shows checked items over the total; for example, 3 of 5 checked gives (3/5) inside the
     * past_files_in string.
     */
    public final void updateTitle() {
        int count = 0;
        for (CheckableItem<DocumentInfo> itemState : selectedItems) {
            if (itemState.checked) {
                count++;
            }
        }
        StringBuilder countString = new StringBuilder()
                .append("(")
                .append(count)
                .append("/")
                .append(selectedItems.size())
                .append(")");
        String text = getString(R.string.past_files_in, countString);
        titleView.setText(text);
    }

    public final void updatePath() {
        if (pathView != null) {
            // A missing cwd, one that does not support creation, or a restricted one refuses the
            // paste.
            if (cwd == null || !cwd.isCreateSupported() || cwd.isRestricted()) {
                pathView.setText(R.string.cant_paste_here);
                setPasteEnabled(false);
            } else {
                // 检测 cwd 是否是已选择的文件夹的子文件夹
                for (CheckableItem<DocumentInfo> itemState : selectedItems) {
                    if (!itemState.checked) {
                        continue;
                    }
                    DocumentInfo doc = itemState.data;
                    // A checked directory in the same authority blocks pasting into itself or
                    // anything below it. Appending the slash keeps /a/bc from counting as inside
                    // /a/b, while /a/b/c does count. The grid is then expanded so the checked
                    // items are in view.
                    if (TextUtils.equals(doc.authority, cwd.authority)
                            && doc.isDirectory()
                            && (cwd.path.equals(doc.path) || cwd.path.startsWith(
                                    doc.path.endsWith("/") ? doc.path : doc.path + "/"))) {
                        pathView.setText(R.string.cant_copy_dir_to_self_sub_dir);
                        setPasteEnabled(false);
                        setExpanded(true);
                        return;
                    }
                }
                pathView.setText(cwd.path);
                setPasteEnabled(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updatePath is checked again here once the activity exists, when onCreateView has already
        // set cwd.
        if (cwd != null) {
            updatePath();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        List<DocumentInfo> docList = args.getParcelableArrayList("doc_list");
        if (docList != null) {
            for (DocumentInfo doc : docList) {
                // Every passed document starts checked, is recorded by id and is submitted to the
                // scheduler.
                selectedItems.add(new CheckableItem<>(doc, true));
                selectedIds.add(doc.documentId);
                moveTracker.submit(doc);
            }
        }
        deleteAfter = args.getBoolean("delete_after");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_move, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        titleView = v.findViewById(R.id.title);
        updateTitle();
        // Title and confirm start disabled; the updatePath call below enables them when cwd can
        // take the paste.
        titleView.setEnabled(false);
        pathView = v.findViewById(R.id.path);
        confirmButton = v.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        BaseDocumentsActivity activity = (BaseDocumentsActivity) requireActivity();
        cwd = activity.getCurrentDocument();
        updatePath();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Collects every item still listed, checked or not; items already pasted were removed on
        // confirm and are left out.
        ArrayList<DocumentInfo> docList = new ArrayList<>();
        for (CheckableItem<DocumentInfo> item : selectedItems) {
            docList.add(item.data);
        }
        CopyScheduler moveTracker = this.moveTracker;
        Runnable runnable = () -> moveTracker.cancelFor(docList, true);
        Handler handler = BackgroundExecutor.handler;
        try {
            // If the executor rejects the runnable, it is dropped, and cancelFor then never runs
            // for these documents.
            BackgroundExecutor.executor.execute(runnable);
        } catch (RejectedExecutionException ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        DocumentsActivity activity = (DocumentsActivity) requireActivity();
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.confirm) {
            if (cwd == null) {
                return;
            }
            ArrayList<DocumentInfo> docList = new ArrayList<>();
            // Walks backward so that removing index i does not shift the indexes still to visit,
            // and each removal is reported at its own position. As a result, docList holds the
            // checked items in reverse list order.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                CheckableItem<DocumentInfo> item = selectedItems.get(i);
                if (!item.checked) {
                    continue;
                }
                docList.add(item.data);
                selectedItems.remove(i);
                selectedIds.remove(item.data.documentId);
                adapter.notifyItemRemoved(i);
            }
            updateTitle();
            // No task starts when nothing was checked, and the bar closes only once every item has
            // been pasted.
            if (!docList.isEmpty()) {
                CopyTask task = new CopyTask(
                        new CopyTask.TaskParams(
                                cwd, docList, deleteAfter, moveTracker));
                task.start();
            }
            if (selectedItems.isEmpty()) {
                dismiss();
            }

        } else if (v.getId() == R.id.center_container) {
            if (recyclerView != null) {
                setExpanded(recyclerView.getVisibility() != View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        centerContainer = view.findViewById(R.id.center_container);
        expandArrow = view.findViewById(R.id.expand_arrow);
        centerContainer.setOnClickListener(this);
        // Toggling an item in the grid recounts the title and checks again whether cwd is still a
        // valid target.
        adapter = new SelectedFilesAdapter(() -> {
            updateTitle();
            updatePath();
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(
                new GridLayoutManager(requireContext(), 4));
        adapter.items = selectedItems;
        adapter.notifyDataSetChanged();

        transitionBackground = new TransitionDrawable(
                new Drawable[]{
                        new ColorDrawable(AppSettings.getPrimaryColor()),
                        new ColorDrawable(AppSettings.getAccentColor())});
        // The updatePath call in onCreateView runs before this drawable exists and sets only the
        // flag, so a refused paste is shown here at once without animation.
        if (!pasteEnabled) {
            transitionBackground.startTransition(0);
        }
        toolbar.setBackground(transitionBackground);

    }
}
