/*
 * Shows a dialog that asks for a file name, optionally prefilled, and creates a document with a
 * given MIME type through the documents provider. The dialog inflates dialog_create_name and tints
 * its EditText. It wires the OK button to an ActionClickListener with code 2, while cancel only
 * dismisses. CreateFileTask first calls onSearchChanged(true), then acquires the provider client
 * for the parent's authority and creates the document, returning its Uri. Last, it toasts success
 * or failure by whether that Uri is null and calls onSearchChanged(false) if the activity is still
 * there.
 */
package app.folder

import android.app.Dialog
import android.content.ContentProviderClient
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import model.DocumentInfo
import model.DocumentOps
import app.fileutil.BaseAsyncTask
import app.prefs.AppSettings
import app.recycler.RecyclerUtils
import app.ui.DialogFragmentBase
import app.util.UiUtils
import app.util3.ViewUtils
import com.velvonor.file.explorer.DocumentsActivity
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.ui.CommonFrameLayout

class CreateFileDialog : DialogFragmentBase() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val customView = LayoutInflater.from(requireContext())
			.inflate(R.layout.dialog_create_name, null) as CommonFrameLayout
		val inputField = customView.findViewById<EditText>(R.id.name)!!

		inputField.background =
			ViewUtils.tintDrawable(inputField.background, AppSettings.getAccentColor())
		// Mode 1 here, where CreateDirDialog passes INITIAL_MODE (0).
		inputField.post(ShowKeyboardRunnable(inputField, 1))
		RecyclerUtils.applyTint(AppSettings.getPrimaryColor(), inputField)

		val arguments = requireArguments()
		// requireArguments throws if no arguments bundle was set. An optional display_name
		// prefills the field with the cursor at its end; for example, "notes.txt" puts the cursor
		// at 9.
		val displayName = arguments.getString("display_name")
		if (displayName != null) {
			inputField.setText(displayName)
			inputField.setSelection(displayName.length)
		}

		inputField.setHint(R.string.file_name)

		// Code 2 marks this dialog's OK action in the shared ActionClickListener; CreateDirDialog
		// passes 1.
		val okOnClickListener =
			ActionClickListener(
				inputField,
				this,
				2
			)

		val context = requireContext()
		val title = context.getString(R.string.menu_create_file)
		val positiveText = context.getString(android.R.string.ok)
		val negativeText = context.getString(android.R.string.cancel)
		val builder = AlertDialog.Builder(context)
		builder.setMessage(null)
		builder.setCancelable(true)
		if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, okOnClickListener)
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, null)
		}
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title)
		}
		if (customView != null) {
			builder.setView(customView)
		}
		return builder.create()
	}

	class CreateFileTask(
		private val activity: DocumentsActivity,
		private val document: DocumentInfo,
		private val mimeType: String,
		private val displayName: String
	) : BaseAsyncTask<Void, Void, Any?>() {
		override fun onPreExecute() {
			activity.onSearchChanged(true)
		}

		override fun doInBackground(vararg params: Void): Any? {
			var target: Uri? = null
			val resolver = activity.contentResolver
			var client: ContentProviderClient? = null
			try {
				// The client stays held while createDocument runs and is released in finally, even
				// when creation throws.
				client = FileApp.acquireProvider(resolver, document.derivedUri.authority)
				target =
					DocumentOps.createDocument(resolver, document.derivedUri, mimeType, displayName)
			} catch (e: Exception) {
				// Unlike CreateDirTask, failures are passed to recordFirebaseException before null
				// is returned.
				ViewUtils.recordFirebaseException(e)
			} finally {
				try {
					client?.release()
				} catch (rethrown: Exception) {
				}
			}
			// Only the new document's Uri is returned, without reading it back as a DocumentInfo;
			// null means creation failed.
			return target
		}

		override fun onPostExecute(`object`: Any?) {
			val newFile = `object` as Uri?
			if (!UiUtils.isActivityGone(activity)) {
				if (newFile == null) {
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
		const val INITIAL_MODE = 0
	}
}
