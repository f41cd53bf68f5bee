/*
 * Holds one EditorView child per open EditorTab and keeps visible only the child whose
 * R.id.tag_position tag equals currentPosition. The editors list and the child views stay in step
 * through that tag. addEditor appends to both and tags the view with its index, and removeEditor
 * drops one entry and shifts later tags down. Setting currentPosition binds the visible view to
 * its tab and, on the first visit, creates the document and loads its text. The page listener is
 * told of selections and list changes.
 */
package com.velvonor.module.texteditor.view

import alert.DialogParams
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.iterator
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.databinding.TeEditorBinding
import com.velvonor.module.texteditor.ui.EditorDocument
import com.velvonor.module.texteditor.ui.EditorTab
import dialog.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import pages.PageListener
import settings.EditorSettings
import tabs.CloseCallback
import tabs.TabInfo
import tasks.BackgroundTasks
import app.util.UiUtils
import java.io.File
import java.util.ArrayList
import java.util.Objects

class EditorsContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * An index in this list equals the tag_position of the matching child view.
     */
    private val editors = ArrayList<EditorTab>()

    var pageListener: PageListener? = null
    /**
     * -1 means no tab is selected, and getCurrentEditor then returns null.
     */
    var currentPosition = -1
        set(current) {
            field = current
            var p = 0
            while (p < childCount) {
                val v = getChildAt(p) ?: throw IndexOutOfBoundsException()
                // The tag is compared with current, so only that child stays visible and all
                // others become INVISIBLE.
                v.visibility = if (v.getTag(R.id.tag_position) != current) View.INVISIBLE else View.VISIBLE
                if (v.visibility == View.VISIBLE) {
                    // Reached only for the child tagged with current, so current is a valid list
                    // index while tags and list agree.
                    val editor = editors[current]
                    val editorView: EditorView = v as EditorView
                    editor.context = editorView.context
                    editor.editorView = editorView
                    editor.editArea = editorView.editAreaView
                    val orientation = editor.context.resources.configuration.orientation
                    editorView.setVisibilityChangedListener(editor)
                    val file = editor.fileInfo
                    Objects.toString(editor.document)
                    // A document is built only once per tab; reselecting a tab rebinds its views
                    // but keeps the content already loaded.
                    if (editor.document == null) {
                        editor.document = EditorDocument(editor.context, editor)
                        editor.editArea.setReadOnly(EditorSettings.instance.isReadOnly())
                        editor.editArea.setContextMenuCallback(editor.contextMenuCallback)
                        editor.editArea.owner = editor
                        val localFile = file.file
                        // Sources are tried in order: a local file with its encoding, then a URI
                        // with UTF-8 when no encoding is set, then a source path.
                        if (localFile != null) {
                            editor.document.openFile(localFile, file.encoding)
                        } else {
                            val uri = file.uri
                            if (uri != null) {
                                val document = editor.document
                                var encoding = file.encoding
                                if (encoding == null) {
                                    encoding = "UTF-8"
                                }
                                document.encoding = encoding
                                document.uri = uri
                                document.isFileSource = false
                                document.load()
                            } else if (!TextUtils.isEmpty(file.source)) {
                                val editArea = editor.editArea
                                val source = file.source
                                val activity: Activity? = com.bumptech.glide.d_2.s(editArea.context)
                                if (!UiUtils.isActivityGone(activity) && source != null) {
                                    // The path is read off the UI thread and the text is posted
                                    // back to the edit area; a read error is swallowed, so no text
                                    // is set.
                                    val task: suspend CoroutineScope.() -> Unit = {
                                        try {
                                            val str = File(source).readText()
                                            editArea.post { editArea.setText(str) }
                                        } catch (e: Throwable) {
                                        }
                                    }
                                    BackgroundTasks.launch(task)
                                }
                            }
                        }
                        editor.onBound()
                    }
                }
                ++p
            }
            // Called on every assignment, even when the position is unchanged.
            pageListener?.onPageSelected(currentPosition)
        }

    fun getCurrentEditor(): EditorTab? {
        val cur = currentPosition
        return if (cur < 0) {
            null
        } else editors[cur]
    }

    fun getCount(): Int {
        return editors.size
    }

    /**
     * Counts tabs whose filePath() is null.
     */
    fun countDetached(): Int {
        if (editors.isEmpty()) {
            return 0
        }
        var count = 0
        for (editor in editors) {
            if (editor.filePath() == null) {
                // A negative result means the Int counter wrapped past Int.MAX_VALUE.
                if (++count < 0) {
                    throw ArithmeticException("Count overflow has happened.")
                }
            }
        }
        return count
    }

    /**
     * One TabInfo per tab in tab order; before a document exists, the URI comes from fileInfo and
     * modified is false.
     */
    fun getTabInfoList(): Array<TabInfo> {
        return editors.map { editor ->
            val document = editor.document
            TabInfo(
                editor.fileInfo.name,
                editor.filePath(),
                if (document == null) editor.fileInfo.uri else document.uri,
                document?.content?.state?.isModified ?: false,
            )
        }.toTypedArray()
    }

    fun addNewEditor(file: String?) {
        // The new tab gets the current size as its index; with 3 tabs it gets 3 and is selected.
        addEditor(EditorTab(editors.size, file), true)
    }

    fun addEditor(editor: EditorTab, selected: Boolean) {
        val binding = TeEditorBinding.inflate(LayoutInflater.from(context), this, false)
        val editorView: EditorView = binding.root
        // Starts hidden; the currentPosition setter reveals it when it is selected.
        editorView.visibility = INVISIBLE
        // The size before the add equals the new tab's index once it is appended.
        editorView.setTag(R.id.tag_position, editors.size)
        editors.add(editor)
        addView(editorView)
        if (selected) {
            // Assigning through the setter binds this tab and loads its document.
            currentPosition = editors.size - 1
        }
        pageListener?.onPagesChanged()
    }

    fun closeEditor(position: Int, callback: CloseCallback) {
        val editor = editors[position]
        // The second value passed to onClosed is the document's encoding, or null if no document
        // was ever created.
        val filePath = editor.document?.encoding
        val path = editor.filePath()
        val fileSaver = editor.editArea
        if (fileSaver != null) {
            removeEditor(position)
            callback.onClosed(path, filePath)
        } else {
            removeEditor(position)
            callback.onClosed(path, filePath)
        }
    }

    /**
     * Returns true when the tab closed at once; false means a dialog is open and any close happens
     * later from one of its buttons.
     */
    fun closeEditorConfirmingSave(position: Int, callback: CloseCallback): Boolean {
        val editor = editors[position]
        val modified = editor.document?.content?.state?.isModified ?: false
        return if (modified) {
            val builder = DialogBuilder(context)
            val params = builder.params as DialogParams
            builder.setTitle(R.string.te_confirm_save)
            params.message = context.getString(R.string.te_confirm_save_msg, editor.fileInfo.name)
            builder.setPositiveButton(R.string.te_save) { dialog, _ ->
                if (editors.size <= position) {
                    return@setPositiveButton
                }
                dialog?.cancel()
                closeEditor(position, callback)
            }
            builder.setNegativeButton(R.string.te_no) { dialog, _ ->
                if (editors.size <= position) {
                    return@setNegativeButton
                }
                dialog?.cancel()
                closeEditor(position, callback)
            }
            params.neutralButtonText = params.context.getText(R.string.te_cancel)
            // Cancel has no listener, so it never closes the tab.
            params.neutralButtonListener = null
            val dialog = builder.show()
            // Touching outside does not dismiss the dialog, so the user has to pick a button.
            dialog.setCanceledOnTouchOutside(false)
            false
        } else {
            closeEditor(position, callback)
            true
        }
    }

    fun removeEditor(position: Int) {
        val editor = editors.removeAt(position)
        var c: View? = null
        for (view in iterator()) {
            // Later views shift their tag down by one; removing 1 from tags 0, 1, 2 leaves tags 0
            // and 1.
            val p: Int = view.getTag(R.id.tag_position) as Int
            if (p == position) {
                c = view
            } else if (p > position) {
                view.setTag(R.id.tag_position, p - 1)
            }
        }
        removeView(c)
        pageListener?.onPagesChanged()
        // With 4 tabs and current 3, removing 3 sets current to 2, or to -1 when the last tab
        // goes.
        if (currentPosition >= editors.size) {
            currentPosition = editors.size - 1
        } else if (position <= currentPosition) {
            currentPosition = if (position < currentPosition) currentPosition - 1 else currentPosition
        } else {
            // A removal after the selection leaves current unchanged, so the listener is notified
            // directly without rebinding.
            pageListener?.onPageSelected(currentPosition)
        }
    }
}
