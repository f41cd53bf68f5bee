package app.folder

import android.app.Dialog
import android.content.ContentProviderClient
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.d_2
import androidx.appcompat.widget.p_2
import app.common.DrawableUtils
import app.document.DocumentInfo
import app.document.DocumentOps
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

/**
 * Dialog that asks for a file name. OK hands the input to ActionClickListener with action code 2.
 */
class CreateFileDialog : DialogFragmentBase() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialogBinding = p_2.i(requireContext())
		val inputField = dialogBinding.p as EditText

		inputField.background =
			DrawableUtils.tintDrawable(inputField.background, AppSettings.accentColor)
		// Uses mode 1 here, not INITIAL_MODE.
		inputField.post(ShowKeyboardRunnable(inputField, 1))
		RecyclerUtils.applyTint(AppSettings.primaryColor, inputField)

		val arguments = requireArguments()
		// Optional prefill. For "notes.txt" the cursor is placed at 9, after the last character,
		// so typing appends.
		val displayName = arguments.getString("display_name")
		if (displayName != null) {
			inputField.setText(displayName)
			inputField.setSelection(displayName.length)
		}

		inputField.setHint(R.string.file_name)

		// Action 2 selects the file path in the shared listener. The directory dialog uses 1.
		val okOnClickListener =
			ActionClickListener(
				dialogBinding,
				this,
				2
			)

		val context = requireContext()
		val title = context.getString(R.string.menu_create_file)
		val customView = dialogBinding.q as CommonFrameLayout?
		val positiveText = context.getString(android.R.string.ok)
		val negativeText = context.getString(android.R.string.cancel)
		val builder = d_2.a_2(context)
		builder.a.f = null
		builder.a.m = true
		if (!TextUtils.isEmpty(positiveText)) {
			builder.f(positiveText, okOnClickListener)
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.d(negativeText, null)
		}
		if (!TextUtils.isEmpty(title)) {
			builder.a.d = title
		}
		if (customView != null) {
			builder.a.u = customView
			builder.a.t = 0
		}
		return builder.a()
	}

	/**
	 * Creates a file of mimeType named displayName under document.
	 */
	class CreateFileTask(
		private val activity: DocumentsActivity,
		private val document: DocumentInfo,
		private val mimeType: String,
		private val displayName: String
	) : BaseAsyncTask() {
		override fun onPreExecute() {
			activity.onSearchChanged(true)
		}

		/**
		 * Returns the new Uri, or null on failure. Unlike the folder task, success is judged only
		 * by a non-null Uri, with no follow-up lookup.
		 */
		override fun doInBackground(params: Array<Void>): Any? {
			var target: Uri? = null
			val resolver = activity.contentResolver
			var client: ContentProviderClient? = null
			try {
				client = FileApp.acquireProvider(resolver, document.derivedUri.authority)
				target =
					DocumentOps.createDocument(resolver, document.derivedUri, mimeType, displayName)
			} catch (e: Exception) {
				// The failure is recorded and swallowed, so the caller sees null and shows the
				// failure toast.
				ViewUtils.recordFirebaseException(e)
			} finally {
				try {
					// Release errors are ignored so the created Uri is still returned.
					client?.release()
				} catch (rethrown: Exception) {
				}
			}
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
