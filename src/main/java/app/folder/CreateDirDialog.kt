/*
 * Shows a dialog that asks for a folder name and creates that folder as a directory document
 * through the documents provider. The dialog inflates dialog_create_name and tints its EditText.
 * It wires the OK button to an ActionClickListener with code 1, while cancel only dismisses.
 * CreateDirTask does the work in pre, background and post steps. It first calls
 * onSearchChanged(true), then acquires the provider client for the parent's authority, creates the
 * directory and reads back its DocumentInfo. Last, it toasts success or failure and calls
 * onSearchChanged(false) if the activity is still there.
 */
package app.folder

import android.app.Dialog
import android.content.ContentProviderClient
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import app.util.UiUtils
import app.util3.ViewUtils
import model.DocumentInfo
import model.DocumentOps
import app.fileutil.BaseAsyncTask
import app.prefs.AppSettings
import app.recycler.RecyclerUtils
import app.ui.DialogFragmentBase
import com.velvonor.file.explorer.BaseDocumentsActivity
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.ui.CommonFrameLayout

class CreateDirDialog : DialogFragmentBase() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val customView = LayoutInflater.from(requireContext())
			.inflate(R.layout.dialog_create_name, null) as CommonFrameLayout
		val inputField = customView.findViewById<EditText>(R.id.name)!!
		inputField.background = ViewUtils.tintDrawable(inputField.background, AppSettings.getAccentColor())
		// Posted to the field's queue rather than run now; this dialog passes INITIAL_MODE (0),
		// while CreateFileDialog passes 1.
		inputField.post(ShowKeyboardRunnable(inputField, INITIAL_MODE))
		RecyclerUtils.applyTint(AppSettings.getPrimaryColor(), inputField)
		inputField.setHint(R.string.folder_name)

		// Code 1 marks this dialog's OK action in the shared ActionClickListener; CreateFileDialog
		// passes 2.
		val okOnClickListener =
			ActionClickListener(
				inputField,
				this,
				1
			)

		val context = requireContext()
		val title = context.getString(R.string.menu_create_dir)
		val okTitle = context.getString(android.R.string.ok)
		val noTitle = context.getString(android.R.string.cancel)
		val builder = AlertDialog.Builder(context)
		builder.setMessage(null)
		builder.setCancelable(true)
		// The buttons and the title are added only when their strings are non-empty.
		if (!TextUtils.isEmpty(okTitle)) {
			builder.setPositiveButton(okTitle, okOnClickListener)
		}
		if (!TextUtils.isEmpty(noTitle)) {
			builder.setNegativeButton(noTitle, null)
		}
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title)
		}
		if (customView != null) {
			builder.setView(customView)
		}
		return builder.create()
	}

	class CreateDirTask(
		private val activity: BaseDocumentsActivity,
		private val document: DocumentInfo,
		private val displayName: String
	) : BaseAsyncTask<Void, Void, Any?>() {

		override fun onPreExecute() {
			activity.onSearchChanged(true)
		}

		override fun doInBackground(vararg params: Void): Any? {
			var info: DocumentInfo? = null
			val resolver = activity.contentResolver
			var client: ContentProviderClient? = null
			try {
				// The client stays held while createDocument runs and is released in finally, even
				// when creation fails.
				client = FileApp.acquireProvider(resolver, document.derivedUri.authority)
				val result = DocumentOps.createDocument(
					resolver,
					document.derivedUri,
					DocumentsContract.Document.MIME_TYPE_DIR,
					displayName
				)
				// Any exception from acquiring, creating or reading back leaves info null, which
				// onPostExecute reports as failure.
				info = DocumentInfo.fromUri(resolver, result)
			} catch (ignored: Exception) {
			} finally {
				try {
					client?.release()
				} catch (ignored: Exception) {
				}
			}
			return info
		}

		override fun onPostExecute(result: Any?) {
			val documentInfo = result as DocumentInfo?
			if (!UiUtils.isActivityGone(activity)) {
				if (documentInfo == null) {
					Toast.makeText(
						activity,
						activity.getString(
							R.string.create_some_failed,
							displayName
						),
						Toast.LENGTH_SHORT
					).show()
				} else {
					Toast.makeText(
						activity,
						activity.getString(
							R.string.create_some_successful,
							displayName
						),
						Toast.LENGTH_SHORT
					).show()
				}
				activity.onSearchChanged(false)
			}
		}
	}

	companion object {
		/**
		 * This is passed as the keyboard runnable mode in onCreateDialog.
		 */
		const val INITIAL_MODE = 0
	}
}
