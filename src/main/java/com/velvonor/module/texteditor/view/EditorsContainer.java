/*
 * Holds one editor view per open tab and shows only the selected one. Tabs and child views are
 * matched by a tag_position tag on each view that equals the tab's index in the editors list.
 * Adding appends to both; removing renumbers the tags above the removed index. setCurrentPosition
 * shows the matching view, binds the tab to it and creates and loads the tab's document on first
 * selection. Changes go to an optional page listener, cast to TextEditorPageListener.
 */
package com.velvonor.module.texteditor.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.TextEditorActivity;
import com.velvonor.module.texteditor.widget.text.EditAreaView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import unnamed.PageListener;
import androidx.appcompat.app.AlertDialog;
import unnamed.SaveCallback;
import app.concurrent.BackgroundExecutor;
import unnamed.TabInfo;
import androidx.core.view.ViewGroupKt;
import unnamed.Failures;
import unnamed.BindingErrors;
import kotlin.collections.CollectionsKt;
import unnamed.TextEditorPageListener;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LoadTask;
import unnamed.ActivityUtils;
import unnamed.EditorDocument;
import unnamed.AppPrefs;
import unnamed.FileInfo;
import unnamed.EditorTab;
import androidx.viewbinding.ViewBindings;
import unnamed.ContextUtils;
import unnamed.ConfirmClickListener;

public final class EditorsContainer extends FrameLayout {
    /**
     * Tabs in display order; a tab's index here is the number stored as the tag of its view.
     */
    public final ArrayList editors = new ArrayList();
    /**
     * -1 means no tab is selected, as at start or after the last tab is removed.
     */
    public int currentPosition = -1;
    public PageListener pageListener;

    public EditorsContainer(Context context) {
        this(context, null, 6);
    }

    public EditorsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    // Bit 2 of defaultsMask drops attrs in favour of the default.
    public EditorsContainer(Context context, AttributeSet attrs, int defaultsMask) {
        super(context, (defaultsMask & 2) != 0 ? null : attrs, 0);
    }

    public final void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public final PageListener getPageListener() {
        return this.pageListener;
    }

    public final void addEditor(EditorTab editor, boolean setCurrent) {
        // Inflated with this as parent for layout params but not attached, so it can be tagged and
        // hidden before addView.
        View te_editor = LayoutInflater.from(getContext()).inflate(R.layout.te_editor, this, false);
        // i holds the id being checked, so the error below names the first required view that is
        // missing.
        int i = R.id.edit_text;
        if (((EditAreaView) ViewBindings.findChildViewById(te_editor, R.id.edit_text)) != null) {
            i = R.id.progress_view;
            if (((ProgressBar) ViewBindings.findChildViewById(te_editor, R.id.progress_view)) != null) {
                EditorView editorView = (EditorView) te_editor;
                editorView.setVisibility(View.INVISIBLE);
                // The tag is the list size before the add, which is the index the tab gets on the
                // next line; with two open tabs the new view is tagged 2.
                editorView.setTag(R.id.tag_position, Integer.valueOf(this.editors.size()));
                this.editors.add(editor);
                addView(editorView);
                // Selecting the new last index shows the view and, on first selection, creates its
                // document.
                if (setCurrent) {
                    setCurrentPosition(this.editors.size() - 1);
                }
                PageListener pageListener = this.pageListener;
                if (pageListener != null) {
                    this.editors.size();
                    // The listener has the activity reapply window insets, then tells it the tab
                    // set changed.
                    TextEditorPageListener textEditorPageListener = (TextEditorPageListener) pageListener;
                    ((TextEditorActivity) textEditorPageListener.activity).applyInsets();
                    textEditorPageListener.onTabsChanged();
                    return;
                }
                return;
            }
        }
        BindingErrors.missingView("Missing required view with ID: ".concat(te_editor.getResources().getResourceName(i)));
    }

    public final EditorTab getCurrentEditor() {
        // A negative position means nothing is selected, so null is returned instead of indexing
        // the list.
        if (this.currentPosition < 0) {
            return null;
        }
        Object obj = this.editors.get(this.currentPosition);
        return (EditorTab) obj;
    }

    public final void setCurrentPosition(int position) {
        this.currentPosition = position;
        int i = 0;
        // A child is shown only if its tag equals the position; for position -1 no child matches,
        // so every view is hidden and the list is never indexed.
        while (i < getChildCount()) {
            int i2 = i + 1;
            View childAt = getChildAt(i);
            if (childAt == null) {
                Failures.outOfRange();
                return;
            }
            // areEqual uses equals on the boxed values, so tag 3 matches position 3; 4 is
            // INVISIBLE and 0 VISIBLE, so hidden editors still keep their layout.
            childAt.setVisibility(!Intrinsics.areEqual(childAt.getTag(R.id.tag_position), Integer.valueOf(position)) ? 4 : 0);
            if (childAt.getVisibility() == 0) {
                Object obj = this.editors.get(position);
                EditorTab editorTab = (EditorTab) obj;
                EditorView editorView = (EditorView) childAt;
                // The tab is pointed at this view, its context and edit area each time it becomes
                // visible, before any document work.
                editorTab.context = editorView.getContext();
                editorTab.editorView = editorView;
                editorTab.editArea = editorView.getEditAreaView();
                int orientation = editorTab.context.getResources().getConfiguration().orientation;
                editorView.setVisibilityChangedListener(editorTab);
                FileInfo fileInfo = editorTab.fileInfo;
                Objects.toString(editorTab.document);
                // The document is created once per tab, then filled from a file, a uri or initial text.
                if (editorTab.document == null) {
                    editorTab.document = new EditorDocument(editorTab.context, editorTab);
                    editorTab.editArea.setReadOnly(AppPrefs.INSTANCE.isReadonly());
                    editorTab.editArea.setContextMenuCallback(editorTab.contextMenuCallback);
                    editorTab.editArea.editorListener = editorTab;
                    File file = fileInfo.file;
                    // A file is preferred over a uri, and a uri over text; with none of them the
                    // document stays empty.
                    if (file != null) {
                        EditorDocument editorDocument = editorTab.document;
                        String str = fileInfo.encoding;
                        editorDocument.loadFile(file, str);
                    } else {
                        Uri uri = fileInfo.uri;
                        if (uri != null) {
                            EditorDocument editorDocument2 = editorTab.document;
                            String str2 = fileInfo.encoding;
                            if (str2 == null) {
                                // A uri load with no encoding defaults to UTF-8, while the file
                                // branch passes fileInfo.encoding unchanged.
                                str2 = "UTF-8";
                            }
                            editorDocument2.encoding = str2;
                            editorDocument2.uri = uri;
                            editorDocument2.loaded = false;
                            editorDocument2.load();
                        } else if (!TextUtils.isEmpty(fileInfo.text)) {
                            View editArea = editorTab.editArea;
                            String text = fileInfo.text;
                            Activity activity = ContextUtils.findActivity(editArea.getContext());
                            // The text is loaded on the background executor only while the hosting
                            // activity is neither finishing nor destroyed.
                            if (!ActivityUtils.isFinishingOrDestroyed(activity) && text != null) {
                                BackgroundExecutor.execute(new LoadTask(editArea, text, activity, null, 7));
                            }
                        }
                    }
                    editorTab.onEditorReady();
                }
            }
            i = i2;
        }
        PageListener pageListener = this.pageListener;
        if (pageListener != null) {
            ((TextEditorPageListener) pageListener).onPageSelected(this.currentPosition);
        }
    }

    public final int getCurrentPosition() {
        return this.currentPosition;
    }

    public final int getCount() {
        return this.editors.size();
    }

    public final void removeEditor(int position) {
        ArrayList arrayList = this.editors;
        Object removed = arrayList.remove(position);
        EditorTab editorTab = (EditorTab) removed;
        Iterator it = ViewGroupKt.iterator(this);
        View view = null;
        while (it.hasNext()) {
            View next = (View) it.next();
            Object tag = next.getTag(R.id.tag_position);
            int tagPosition = (Integer) tag;
            if (tagPosition == position) {
                view = next;
                continue;
            }
            // Views after the removed one move down by one position.
            if (tagPosition > position) {
                // With tabs 0, 1, 2 and position 1 removed, the view tagged 2 becomes 1, matching
                // its new list index.
                tagPosition--;
                next.setTag(R.id.tag_position, Integer.valueOf(tagPosition));
            }
        }
        removeView(view);
        PageListener pageListener = this.pageListener;
        if (pageListener != null) {
            ((TextEditorPageListener) pageListener).onTabsChanged();
        }
        // Removing a tab before the selection shifts it down by one; current 2 with tab 0 removed
        // becomes 1, still the same tab.
        if (position < this.currentPosition) {
            setCurrentPosition(this.currentPosition - 1);
        } else if (position == this.currentPosition || this.currentPosition >= arrayList.size()) {
            setCurrentPosition(Math.min(this.currentPosition, arrayList.size() - 1));
        } else {
            // Removing a tab after the selection leaves the index unchanged, so the listener is
            // only told again.
            PageListener pageListener2 = this.pageListener;
            if (pageListener2 != null) {
                ((TextEditorPageListener) pageListener2).onPageSelected(this.currentPosition);
            }
        }
    }

    public final boolean confirmClose(int position, SaveCallback saveCallback) {
        Object obj = this.editors.get(position);
        EditorTab editorTab = (EditorTab) obj;
        EditorDocument editorDocument = editorTab.document;
        // A tab that has no document yet counts as unmodified.
        if (!(editorDocument != null ? editorDocument.content.history.modified : false)) {
            // An unmodified tab closes at once and true is returned; false means the close now
            // depends on the dialog.
            saveEditor(position, saveCallback);
            return true;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.te_confirm_save);
        String string = getContext().getString(R.string.te_confirm_save_msg, editorTab.fileInfo.title);
        alertDialogBuilder.setMessage(string);
        // Both buttons get the same position and callback and differ only in the last argument;
        // Cancel has no listener, so it just dismisses and the tab stays open.
        alertDialogBuilder.setPositiveButton(R.string.te_save, new ConfirmClickListener(this, position, saveCallback, 0));
        alertDialogBuilder.setNegativeButton(R.string.te_no, new ConfirmClickListener(this, position, saveCallback, 1));
        alertDialogBuilder.setNeutralButton(R.string.te_cancel, null);
        // Touching outside the dialog does not dismiss it.
        alertDialogBuilder.show().setCanceledOnTouchOutside(false);
        return false;
    }

    public final TabInfo[] getTabInfoList() {
        ArrayList list = this.editors;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            EditorTab editorTab = (EditorTab) it.next();
            String str = editorTab.fileInfo.title;
            String filePath = editorTab.getFilePath();
            EditorDocument editorDocument = editorTab.document;
            // A created document supplies the uri and the modified flag; before that the fileInfo
            // uri is used and modified is false.
            arrayList.add(new TabInfo(str, filePath, editorDocument != null ? editorDocument.uri : editorTab.fileInfo.uri, editorDocument != null ? editorDocument.content.history.modified : false));
        }
        return (TabInfo[]) arrayList.toArray(new TabInfo[0]);
    }

    public final void newEditor(String str) {
        // The new tab gets the index it will occupy, the current list size, and is selected
        // immediately.
        EditorTab editor = new EditorTab(this.editors.size(), str);
        addEditor(editor, true);
    }

    // Counts the editors that have no file path.
    public final int countUnsaved() {
        ArrayList list = this.editors;
        int i = 0;
        if (list != null && list.isEmpty()) {
            return 0;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((EditorTab) it.next()).getFilePath() == null && (i = i + 1) < 0) {
                CollectionsKt.throwCountOverflow();
                throw null;
            }
        }
        return i;
    }

    public final void saveEditor(int position, SaveCallback saveCallback) {
        Object obj = this.editors.get(position);
        EditorTab editorTab = (EditorTab) obj;
        EditorDocument editorDocument = editorTab.document;
        // Encoding and path are read before removal; the encoding is null when the tab never got a
        // document.
        String str = editorDocument != null ? editorDocument.encoding : null;
        String filePath = editorTab.getFilePath();
        if (editorTab.editArea != null) {
            // The callback runs only after the tab is gone from both the list and the view tree.
            removeEditor(position);
            saveCallback.onClosed(filePath, str);
        } else {
            removeEditor(position);
            saveCallback.onClosed(filePath, str);
        }
    }
}
