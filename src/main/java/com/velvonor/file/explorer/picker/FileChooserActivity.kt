/*
 * Shows a file or folder picker inside a dialog and answers GET_CONTENT, PICK, OPEN_DOCUMENT and
 * the app's own choose and save actions with the chosen document URIs. onCreate waits for the
 * privacy agreement, then showChooser builds the dialog and registers a listener on the app's
 * content notifier whose run calls restoreStack. restoreStack takes a saved DocumentStack, or
 * builds one from a start URI on the IO dispatcher and calls itself again on the main thread.
 * openDirectory and navigateUp push or pop mDocStack, reset currentDocument and restart one loader
 * through loadDirectory, while updateConfirmButton keeps the confirm button in step with the
 * selection and location.
 */
package com.velvonor.file.explorer.picker

import actions.ChooserActions

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.KeyEvent
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings

import app.ui.BaseActivity

import callbacks.PickerCallback

import chooser.ChooserResultContract
import chooser.ChooserViewModel

import choice.SingleChoiceHelper

import clicks.ItemClickListener

import com.google.android.gms.internal.cast.c2_2
import com.google.android.gms.internal.consent_sdk.a0_2
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import model.DocumentInfo
import com.velvonor.file.explorer.provider.NetworkStorageProvider
import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView

import compat.SdkVersions

import contracts.AppResultContract

import app.concurrent.BackgroundExecutor

import dialogs.DialogBuilder

import styles.DimenUtils

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.velvonor.file.explorer.DisplayState

import listui.RecyclerViewHelper

import app.recycler.RecyclerUtils

import loading.DirectoryLoaderCallbacks

import app.util.FileUtils
import app.util2.AppUtils

import permission.PermissionUtils

import recycler.ChoiceHelper
import recycler.DocumentAdapter
import recycler.ListDivider

import roots.DocumentStack
import model.RootInfo

import app.prefs.AppSettings




import util.LoaderIds


class FileChooserActivity : BaseActivity() {

    /**
     * Assigned near the end of showChooser; updateUi, loadDirectory and the scroll methods read
     * it, so none of them may run before that assignment.
     */
    lateinit var binding: a0_2
    /**
     * The folder being listed; it stays null until restoreStack finds a document, and while it is
     * null both loadDirectory and the confirm click return without doing anything.
     */
    private var currentDocument: DocumentInfo? = null
    lateinit var adapter: DocumentAdapter
    lateinit var choiceHelper: ChoiceHelper
    private lateinit var mDocStack: DocumentStack
    private var reloadPending = false
    /**
     * Taken from a shared counter so each instance has its own id; restartLoader reuses it so
     * every load replaces the previous one, and onDestroy releases it.
     */
    private val loaderId = LoaderIds.counter.getAndIncrement()
    private val contextHelper =
        ContextThemeWrapper(FileApp.instance, 0)
    /**
     * Defaults only: showChooser replaces acceptMimes, and the hidden-files setting is read once,
     * when the activity object is built.
     */
    val chooserOptions = DisplayState().apply {
        sortMode = 0
        acceptMimes = arrayOf("*/*")
        viewMode = 0
        showThumbnail = true
        showHiddenFiles = AppSettings.isFileHidden()
    }
    private val pickerCallback = PickerCallback(this)
    private val clickListener = ItemClickListener(11, this)
    private lateinit var confirmButton: Button
    /**
     * updateUi sets this to false after it requests storage permission; while it is false,
     * onResume schedules a forced reload, until a permission callback finds the permission and
     * sets it back to true.
     */
    private var permissionsReady = true
    /**
     * Keyed by buildScrollKey; restoreScrollPosition removes the entry it uses, so each saved
     * state is applied at most once.
     */
    private val scrollStates = HashMap<String, SparseArray<Parcelable>>()
    private lateinit var privacyArLauncher: ActivityResultLauncher<Any?>
    private var storageListener: Runnable? = null
    private val viewModel by lazy {
        ViewModelProvider(this)[ChooserViewModel::class.java]
    }

    /**
     * Only the app's ACTION_CHOOSE honours the view model flag; GET_CONTENT with
     * EXTRA_ALLOW_MULTIPLE is handled separately in showChooser.
     */
    private val isMultiSelect: Boolean
        get() = (intent.action == ChooserActions.ACTION_CHOOSE &&
                viewModel.multiSelect)

    /**
     * ACTION_SAVE is not among these four actions, so save mode passes the check in showChooser
     * only through isPickingDirectory.
     */
    private fun isPickingFile(): Boolean {
        return Intent.ACTION_GET_CONTENT == intent.action ||
                Intent.ACTION_PICK == intent.action ||
                Intent.ACTION_OPEN_DOCUMENT == intent.action ||
                ChooserActions.ACTION_CHOOSE == intent.action
    }

    private fun isPickingDirectory(): Boolean {
        return viewModel.pickDirectories || isSaveMode
    }

    private val isSaveMode: Boolean
        get() = ChooserActions.ACTION_SAVE == intent.action

    /**
     * Runs in two passes when there is no saved stack: the first loads the start document off the
     * main thread and calls back with a bundle that always holds a stack, so the second pass takes
     * the normal branch and the recursion stops there.
     */
    private fun restoreStack(savedState: Bundle?) {
        val vmStack = if (savedState != null) {
            // The typed getParcelable overload is used from Android 13 on; older versions use the
            // deprecated form.
            if (SdkVersions.ATLEAST_T) {
                savedState.getParcelable("key.stack", DocumentStack::class.java)
            } else {
                savedState.getParcelable<DocumentStack>("key.stack")
            }
        } else null

        if (vmStack == null) {
            val stored = viewModel.spStartUri
            val startUri =
                if (stored != Uri.EMPTY) stored else FileApp.app.contentNotifier.getPrimaryRoot()?.let {
                    DocumentsContract.buildDocumentUri(it.authority, it.documentId)
                }
            lifecycleScope.launch(Dispatchers.IO) {
                // Build a stack starting at the initial document and restore from it
                val stack = DocumentStack()
                val document = startUri?.let { DocumentInfo.fromUri(contentResolver, it) }
                if (document != null) {
                    stack.push(document)
                }
                val state = Bundle()
                state.putParcelable("key.stack", stack)
                withContext(Dispatchers.Main) {
                    restoreStack(state)
                }
            }
            return
        }
        mDocStack = vmStack
        // An empty stack, for example when fromUri returned null, keeps whatever document was
        // current before.
        currentDocument = mDocStack.peek() ?: currentDocument
        restoreScrollPosition()
        updateUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the early return below so the launcher exists on every creation; after
        // the agreement screen the chooser starts fresh, and a refusal closes the activity.
        privacyArLauncher =
            registerForActivityResult(AppResultContract(14)) { _ ->
                if (AppSettings.isPrivacyAgreed()) {
                    showChooser(null)
                } else {
                    finish()
                }
            }

        if (!AppSettings.isPrivacyAgreed()) {
            // On recreation the pending result is delivered to the callback above, so the
            // agreement screen is launched only on the first creation.
            if (savedInstanceState == null) {
                privacyArLauncher.launch(null)
            }
            return
        }

        showChooser(savedInstanceState)
    }

    private fun showChooser(savedInstanceState: Bundle?) {
        // Closes at once for actions that are neither file nor directory picks, and for requests
        // whose type is the directory MIME type.
        if ((!isPickingFile() && !isPickingDirectory()) ||
            intent.type == "vnd.android.document/directory"
        ) {
            finish()
            Toast.makeText(this, R.string.unsupported, Toast.LENGTH_SHORT).show()
            return
        }

        val mimeType =
            if (isPickingDirectory()) "vnd.android.document/directory" else intent.type
                ?: "*/*"
        chooserOptions.acceptMimes =
            (if (mimeType == "image/jpeg" || mimeType == "image/jpg") {
                arrayOf("image/jpeg", "image/jpg") // Specifically handle JPEG/JPG compatibility
            } else {
                arrayOf(mimeType)
            })

        adapter = DocumentAdapter(clickListener, pickerCallback)

        // The first branch is taken for GET_CONTENT with EXTRA_ALLOW_MULTIPLE or for
        // isMultiSelect; every other request gets a SingleChoiceHelper over the same adapter.
        choiceHelper =
            if ((Intent.ACTION_GET_CONTENT == intent.action && intent.getBooleanExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE,
                    false
                )) || isMultiSelect
            ) {
                c2_2().also {
                    it.b = adapter
                    it.c = SparseBooleanArray()
                }
            } else {
                SingleChoiceHelper(adapter)
            }
        if (savedInstanceState != null) {
            // Only one checked position is stored by onSaveInstanceState, and -1 is passed when
            // the key is absent.
            choiceHelper.setItemChecked(savedInstanceState.getInt("key.checked", -1), true, false)
        }

        val view = layoutInflater.inflate(R.layout.dialog_file_chooser, null, false)
        // Returning Nothing lets each lookup below use it after an elvis, so every view value is
        // non-null, and the error names the missing resource.
        fun missingView(id: Int): Nothing =
            throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(id))
            )
        val addressbar = ViewBindings.findChildViewById<View>(view, R.id.addressbar) as PathIndicatorView?
            ?: missingView(R.id.addressbar)
        val back = ViewBindings.findChildViewById<View>(view, R.id.back) as ImageView?
            ?: missingView(R.id.back)
        val empty = ViewBindings.findChildViewById<View>(view, R.id.empty) as TextView?
            ?: missingView(R.id.empty)
        val fileNameInput = ViewBindings.findChildViewById<View>(view, R.id.file_name_input) as EditText?
            ?: missingView(R.id.file_name_input)
        val iconRoot = ViewBindings.findChildViewById<View>(view, R.id.icon_root) as ImageView?
            ?: missingView(R.id.icon_root)
        val progressbar = ViewBindings.findChildViewById<View>(view, R.id.progressbar) as ProgressBar?
            ?: missingView(R.id.progressbar)
        val recyclerview = ViewBindings.findChildViewById<View>(view, R.id.recyclerview) as RecyclerView?
            ?: missingView(R.id.recyclerview)
        val refreshLayout = ViewBindings.findChildViewById<View>(view, R.id.refresh_layout) as SwipeRefreshLayout?
            ?: missingView(R.id.refresh_layout)
        val rootSelector = ViewBindings.findChildViewById<View>(view, R.id.root_selector) as LinearLayout?
            ?: missingView(R.id.root_selector)
        val saveLayout = ViewBindings.findChildViewById<View>(view, R.id.save_layout) as LinearLayout?
            ?: missingView(R.id.save_layout)
        val saveShadow = ViewBindings.findChildViewById<View>(view, R.id.save_shadow)
            ?: missingView(R.id.save_shadow)
        val sort = ViewBindings.findChildViewById<View>(view, R.id.sort) as ImageView?
            ?: missingView(R.id.sort)
        val newBinding = a0_2(
            view as FrameLayout, addressbar, back, empty, fileNameInput,
            iconRoot, progressbar, recyclerview, refreshLayout, rootSelector, saveLayout,
            saveShadow, sort
        )

        recyclerview.adapter = adapter
        RecyclerViewHelper.setup(this, recyclerview)
        // The 64dp divider inset goes on the start side or the end side, depending on the boolean
        // resource.
        val isInsetStartPadding =
            this.resources.getBoolean(R.bool.list_divider_inset_left)
        val margin =
            DimenUtils.dpToPx(64f)
        val divider = ListDivider(this)
        divider.drawable = getDrawable(R.drawable.doc_list_divider_dialog)!!
        if (isInsetStartPadding) {
            divider.insetStart = margin
            divider.insetEnd = 0
        } else {
            divider.insetStart = 0
            divider.insetEnd = margin
        }
        recyclerview.addItemDecoration(divider)

        // Add extra bottom padding in SAVE mode
        if (isSaveMode) {
            // Save mode also shows the file-name row, so the list gets 50dp of extra bottom
            // padding.
            val paddingBottom = DimenUtils.dpToPx(50f)
            refreshLayout.setPadding(
                refreshLayout.paddingLeft,
                refreshLayout.paddingTop,
                refreshLayout.paddingRight,
                paddingBottom
            )
        }

        refreshLayout.setColorSchemeColors(AppSettings.getAccentColor(), AppSettings.getPrimaryColor())
        // A pull-to-refresh forces a refresh, unlike normal navigation, which passes false.
        refreshLayout.setOnRefreshListener { loadDirectory(true) }
        // A tap on the address bar goes through openDirectory, so the tapped document is pushed
        // onto the stack.
        addressbar.setIndicatorListener(this::openDirectory)
        back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        //排序
        sort.visibility = View.GONE
        sort.setOnClickListener { }

        if (viewModel.spVolumeWindow) {
            rootSelector.visibility = View.VISIBLE
            // Each navigateUp pass pops one entry and restarts the loader, so a stack of four
            // entries runs three loads before it stops at one entry.
            rootSelector.setOnClickListener {
                // Walk back to the first document of the stack
                while (navigateUp()) {
                }
            }
        } else {
            rootSelector.visibility = View.GONE
            back.visibility = View.VISIBLE
        }
        // Show save layout and shadow only in SAVE mode
        saveLayout.visibility = if (isSaveMode) View.VISIBLE else View.GONE
        saveShadow.visibility = if (isSaveMode) View.VISIBLE else View.GONE
        RecyclerUtils.applyTint(AppSettings.getAccentColor(), fileNameInput)
        // The name field is filled in advance from the caller's key.name extra, if there is one.
        fileNameInput.setText(intent.getStringExtra("key.name"))
        binding = newBinding

        val builder = DialogBuilder(this, false)
        builder.setTitle(
            when {
                isPickingFile() -> {
                    val type = intent.type
                    if (type != null) {
                        when {
                            AppUtils.matchesAnyMimeType(arrayOf("image/*"), type) -> R.string.pick_image
                            AppUtils.matchesAnyMimeType(arrayOf("video/*"), type) -> R.string.pick_video
                            AppUtils.matchesAnyMimeType(arrayOf("audio/*"), type) -> R.string.pick_audio
                            AppUtils.matchesAnyMimeType(AppUtils.archiveMimeTypes, type) -> R.string.pick_archive
                            else -> R.string.pick_file
                        }
                    } else R.string.pick_file
                }

                isPickingDirectory() -> R.string.pick_path
                else -> R.string.pick_file
            }
        )
        builder.contentView = binding.b as FrameLayout
        builder.cancelable = false
        builder.setPositiveButton(R.string.confirm, null)
        builder.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { _, _ ->
            finish()
        })
        // Every dismiss, including the one after a confirm, finishes the activity; since the
        // dialog is not cancelable, only the buttons and the back handling close it.
        builder.dismissListener = DialogInterface.OnDismissListener { finish() }

        val dialog = builder.show()
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirmButton.text =
            if (isSaveMode) getString(R.string.save) else getString(R.string.confirm)
        confirmButton.setOnClickListener {
            // The result URIs are built on the current folder's authority, so nothing happens
            // while there is no current document.
            val document = currentDocument ?: return@setOnClickListener
            val intentResult = Intent()
            val docs = choiceHelper.getCheckedItems()
            val uris = ArrayList<Uri>()
            // Checked adapter positions are turned into document ids through the adapter's cursor;
            // rows without a cursor or an id are skipped.
            for (i in 0 until docs.size()) {
                val cursor = adapter.getCursor(docs.keyAt(i)) ?: continue
                val id = DocumentInfo.getString(cursor, "document_id") ?: continue
                uris.add(DocumentsContract.buildDocumentUri(document.authority, id))
            }

            // Two or more URIs go into EXTRA_STREAM and one goes into data; with none, data is the
            // current folder, as when a folder is picked or a file is saved.
            if (uris.size > 1) {
                intentResult.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            } else {
                intentResult.data =
                    if (uris.isNotEmpty()) uris[0]
                    else DocumentsContract.buildDocumentUri(document.authority, document.documentId)
            }
            if (isSaveMode) {
                intentResult.putExtra("key.name", fileNameInput.text.toString().trim())
            }
            // A caller of the app's own that asks for key.return_path (the text editor) gets the file's path:
            // the picked file, or in save mode the named file in the picked folder.
            if (intent.getBooleanExtra("key.return_path", false)) {
                // Example: in save mode with folder path /sdcard/Docs and the name "a.txt",
                // key.return_path becomes /sdcard/Docs/a.txt; a single checked row uses the path
                // column from its cursor instead.
                val path = if (uris.size == 1) adapter.getCursor(docs.keyAt(0))?.let { DocumentInfo.getString(it, DocumentInfo.COLUMN_PATH) } else document.path
                intentResult.putExtra("key.return_path", if (isSaveMode && path != null) java.io.File(path, fileNameInput.text.toString().trim()).path else path)
            }
            setResult(RESULT_OK, intentResult)
            dialog.dismiss()
            finish()
        }
        // The back key is handled on key-up only, and the DOWN event is left unconsumed.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onBackPressedDispatcher.onBackPressed()
                true
            } else {
                false
            }
        }

        (binding.j as LinearLayout).visibility = View.GONE
        // The button starts disabled and is enabled only by updateConfirmButton once a selection
        // or location allows it.
        confirmButton.isEnabled = false

        // The listener captures the bundle from onCreate, so each time the notifier runs it, a
        // saved stack is restored in preference to the start URI.
        storageListener = Runnable { restoreStack(savedInstanceState) }

        FileApp.app.contentNotifier.addListener(storageListener)
    }

    /**
     * Returns false when the stack is not built yet or holds only one entry, which ends the loop
     * on the root selector; the choices are cleared because checked positions belong to the old
     * listing.
     */
    fun navigateUp(): Boolean {
        if (::mDocStack.isInitialized && mDocStack.size > 1) {
            choiceHelper.clearChoices()
            mDocStack.pop()
            currentDocument = mDocStack.peek()!!
            reloadPending = true
            loadDirectory(false)
            restoreScrollPosition()
            return true
        }
        return false
    }

    /**
     * Registers the choice listener, then checks the button with no root or document so that only
     * the selection rule applies, and then loads; remote documents skip the storage permission
     * check unless the volume window is on.
     */
    private fun updateUi() {
        (binding.j as LinearLayout).visibility =
            if (viewModel.spVolumeWindow) View.VISIBLE else View.GONE
        choiceHelper.setOnChoiceChangedListener {
            updateConfirmButton(currentDocument?.let { rootFor(it) }, currentDocument)
        }
        // Re-evaluate the confirm button before reloading
        updateConfirmButton(null, null)
        loadDirectory(false)

        if (!viewModel.spVolumeWindow && currentDocument?.isRemoteDocument() == true) {
            permissionsReady = true
            return
        }
        // Request code 1234 is the same code that onRequestPermissionsResult and onActivityResult
        // look for.
        val granted = if (!PermissionUtils.hasStoragePermission(this)) {
            PermissionUtils.requestStoragePermission(
                this,
                1234
            )
            false
        } else true
        permissionsReady = granted
    }

    /**
     * With no saved state for this document the list returns to the top instead of keeping the old
     * folder's offset.
     */
    private fun restoreScrollPosition() {
        val key = buildScrollKey(currentDocument)
        val state = scrollStates.remove(key)
        if (state == null) {
            (binding.h as RecyclerView).scrollToPosition(0)
        } else {
            (binding.h as RecyclerView).restoreHierarchyState(state)
        }
    }

    private fun saveScrollPosition() {
        val key = buildScrollKey(currentDocument)
        val state = SparseArray<Parcelable>()
        (binding.h as RecyclerView).saveHierarchyState(state)
        scrollStates[key] = state
    }

    /**
     * The scroll state is saved under the old document's key before currentDocument changes, so a
     * later navigateUp can restore it.
     */
    fun openDirectory(doc: DocumentInfo?) {
        saveScrollPosition()

        currentDocument = doc

        choiceHelper.clearChoices()

        reloadPending = true
        mDocStack.push(currentDocument)
        loadDirectory(false)
    }

    /**
     * Returns without any change when there is no current document or when the document is not on
     * storage, cloud or network; otherwise the address bar, root icon and button are updated
     * before the loader restarts.
     */
    private fun loadDirectory(forceRefresh: Boolean) {
        val doc = currentDocument ?: return

        val rootInfo: RootInfo = when {
            doc.isOnStorage() -> FileApp.app.contentNotifier.getPrimaryRoot()
            doc.isCloudStorage() -> FileApp.app.contentNotifier.cloudRoot
            doc.isNetworkStorage() -> FileApp.app.contentNotifier.networkRoot
            else -> null
        } ?: return

        (binding.c as PathIndicatorView).setDocInfo(doc)
        showRootIcon(rootInfo)
        updateConfirmButton(rootInfo, doc)
        val args = Bundle().apply {
            putBoolean("key.force_refresh", forceRefresh)
        }
        LoaderManager.getInstance(this)
            .restartLoader(
                loaderId,
                args,
                DirectoryLoaderCallbacks(
                    rootInfo,
                    doc,
                    this
                )
            )
    }

    /**
     * Uses the same mapping as loadDirectory; the choice listener uses it to recheck the button
     * without reloading.
     */
    private fun rootFor(doc: DocumentInfo): RootInfo? = when {
        doc.isOnStorage() -> FileApp.app.contentNotifier.getPrimaryRoot()
        doc.isCloudStorage() -> FileApp.app.contentNotifier.cloudRoot
        doc.isNetworkStorage() -> FileApp.app.contentNotifier.networkRoot
        else -> null
    }

    /**
     * Only storage, cloud and server roots have icons; any other root throws.
     */
    private fun showRootIcon(rootInfo: RootInfo) {
        when {
            rootInfo.isStorage() -> (binding.f as ImageView).setImageResource(R.drawable.ic_root_sdcard)
            rootInfo.isCloud() -> (binding.f as ImageView).setImageResource(R.drawable.ic_root_cloud)
            rootInfo.isServer() -> (binding.f as ImageView).setImageResource(R.drawable.ic_root_server)
            else -> throw IllegalArgumentException("unknown root: ${rootInfo.rootId}")
        }
    }

    /**
     * Only the first checked item is inspected: if it is a directory, all choices are cleared, so
     * a directory can never stay selected.
     */
    private fun updateConfirmButton(rootInfo: RootInfo?, currentDocument: DocumentInfo?) {
        // Auto-clear file selection when an invalid (directory) selection exists
        if (choiceHelper.getCheckedCount() > 0) {
            val checkedId = choiceHelper.getCheckedItems().keyAt(0)
            val checkedCursor = adapter.getCursor(checkedId)
            val mimeType = checkedCursor?.let { DocumentInfo.getString(it, "mime_type") }
            if (mimeType == "vnd.android.document/directory") {
                choiceHelper.clearChoices()
            }
        }

        // Example: in save mode with nothing checked, the button is enabled here, and only the
        // location rules below can turn it off.
        var enabled = when {
            isPickingFile() -> {
                choiceHelper.getCheckedCount() > 0
            }

            else -> isPickingDirectory()
        }

        // Disable on the list of network connections
        if (rootInfo?.isServer() == true && currentDocument?.isNetworkStorage() == true && currentDocument.documentId == "connections") {
            enabled = false
        }

        // Disable at the cloud storage root
        if (rootInfo?.isCloud() == true && currentDocument?.isCloudStorageRoot() == true) {
            enabled = false
        }

        // Disable when no SMB share is selected
        if (currentDocument?.isSmb() == true) {
            // If the connection host splits on "/" into exactly two parts, as "server/share" gives
            // "share", the second part is the share; otherwise the first segment of the normalized
            // path is used, and a blank result disables the button.
            val smbUri = NetworkStorageProvider.getConnection(currentDocument.documentId)
            val path = currentDocument.path
            val hostSplit = Pattern.compile("/").split(smbUri.host)
            val root = if (hostSplit.size == 2) {
                hostSplit[1]
            } else {
                Pattern.compile("/").split(FileUtils.normalizePath(path))[0]
            }
            if (root.isBlank()) {
                enabled = false
            }
        }

        // Disable at the top level of AliPan
        if (currentDocument?.isAliPan() == true) {
            val path = currentDocument.path
            // An empty path counts as zero segments; a normalized path such as "abc" has one
            // segment and disables the button, while "abc/def" leaves it enabled.
            val segments =
                if (TextUtils.isEmpty(path)) 0 else Pattern.compile("/").split(FileUtils.normalizePath(path)).size
            if (segments == 1) {
                enabled = false
            }
        }

        confirmButton.isEnabled = enabled
    }

    /**
     * When storage permission is granted, the listing is reloaded with a forced refresh; when it
     * is refused, the picker closes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1234) {
            if (PermissionUtils.hasStoragePermission(this)) {
                loadDirectory(true)
                permissionsReady = true
            } else {
                finish()
            }
        }
    }

    /**
     * Results that arrive with request code 1234 get the same handling as the permission callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1234) {
            if (PermissionUtils.hasStoragePermission(this)) {
                loadDirectory(true)
                permissionsReady = true
            } else {
                finish()
            }
        }
    }

    /**
     * Nothing is saved before the privacy agreement, so a recreated activity goes back through the
     * agreement launcher.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (!AppSettings.isPrivacyAgreed()) {
            return
        }

        if (::mDocStack.isInitialized) {
            outState.putParcelable("key.stack", mDocStack)
        }

        // Only the first checked position is kept, which matches the single value that showChooser
        // restores.
        if (::choiceHelper.isInitialized && choiceHelper.getCheckedCount() > 0) {
            outState.putInt("key.checked", choiceHelper.getCheckedItems().keyAt(0))
        }
    }

    /**
     * Removing the listener stops the notifier from calling restoreStack on this destroyed
     * activity, and the loader id is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        storageListener?.let { FileApp.app.contentNotifier.removeListener(it) }
        LoaderManager.getInstance(this).destroyLoader(loaderId)
    }

    override fun onResume() {
        super.onResume()
        // While permission is still pending, a forced reload runs 300 ms after every resume.
        if (!permissionsReady) {
            BackgroundExecutor.handler.postDelayed({
                loadDirectory(true)
            }, 300)
        }

    }

    companion object {

        @JvmField
        val PICK_FILE_CONTRACT = AppResultContract(3)

        @JvmField
        val SAVE_FILE_CONTRACT = AppResultContract(5)

        @JvmField
        val PICK_PATH_CONTRACT = AppResultContract(4)

        @JvmField
        val PICK_FILES_CONTRACT = ChooserResultContract(0)

        /**
         * Example: a null document gives "null;null", so all missing documents share one scroll
         * entry.
         */
        private fun buildScrollKey(document: DocumentInfo?): String {
            val authority = document?.authority ?: "null"
            val documentId = document?.documentId ?: "null"
            return "$authority;$documentId"
        }
    }
}
