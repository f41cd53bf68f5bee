package app.folder

import android.app.Dialog
import android.content.ContentProviderClient
import android.os.Bundle
import android.provider.DocumentsContract
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.d_2
import androidx.appcompat.widget.p_2
import app.attr.AttrUtils
import app.common.DrawableUtils
import app.document.DocumentInfo
import app.document.DocumentOps
import app.fileutil.BaseAsyncTask
import app.prefs.AppSettings
import app.recycler.RecyclerUtils
import app.ui.DialogFragmentBase
import com.velvonor.file.explorer.BaseActivity
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.ui.CommonFrameLayout

/**
 * Dialog that asks for a folder name. OK hands the input to ActionClickListener with action code
 * 1.
 */
class CreateDirDialog : DialogFragmentBase() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialogBinding = p_2.i(requireContext())
		val inputField = dialogBinding.p as EditText
		inputField.background = DrawableUtils.tintDrawable(inputField.background, AppSettings.accentColor)
		// Posted so it runs only after the field is attached to a window, not while the dialog is
		// still being built.
		inputField.post(ShowKeyboardRunnable(inputField, INITIAL_MODE))
		RecyclerUtils.applyTint(AppSettings.primaryColor, inputField)
		inputField.setHint(R.string.folder_name)

		val okOnClickListener =
			ActionClickListener(
				dialogBinding,
				this,
				1
			)

		val context = requireContext()
		val title = context.getString(R.string.menu_create_dir)
		val customView = dialogBinding.q as CommonFrameLayout?
		val okTitle = context.getString(android.R.string.ok)
		val noTitle = context.getString(android.R.string.cancel)
		val builder = d_2.a_2(context)
		builder.a.f = null
		builder.a.m = true
		// A button is added only when its label is non-empty.
		if (!TextUtils.isEmpty(okTitle)) {
			builder.f(okTitle, okOnClickListener)
		}
		if (!TextUtils.isEmpty(noTitle)) {
			builder.d(noTitle, null)
		}
		if (!TextUtils.isEmpty(title)) {
			builder.a.d = title
		}
		// When the binding has no frame, the dialog is built without a custom view.
		if (customView != null) {
			builder.a.u = customView
			builder.a.t = 0
		}
		return builder.a()
	}

	/**
	 * Creates a folder named displayName under document. onSearchChanged(true) is called before
	 * the work and onSearchChanged(false) after it.
	 */
	class CreateDirTask(
		private val activity: BaseActivity,
		private val document: DocumentInfo,
		private val displayName: String
	) : BaseAsyncTask() {

		override fun onPreExecute() {
			activity.onSearchChanged(true)
		}

		override fun doInBackground(params: Array<Void>): Any? {
			var info: DocumentInfo? = null
			val resolver = activity.contentResolver
			var client: ContentProviderClient? = null
			try {
				// The client is held only for the duration of the call and released in finally.
				client = FileApp.acquireProvider(resolver, document.derivedUri.authority)
				val result = DocumentOps.createDocument(
					resolver,
					document.derivedUri,
					DocumentsContract.Document.MIME_TYPE_DIR,
					displayName
				)
				// If creation or this lookup throws, info stays null and the user sees the failure
				// toast.
				info = DocumentInfo.fromUri(resolver, result)
			} catch (ignored: Exception) {
			} finally {
				try {
					// Release errors are swallowed so they cannot replace the result already
					// computed.
					client?.release()
				} catch (ignored: Exception) {
				}
			}
			return info
		}

		/**
		 * If the activity is gone, neither the toast nor onSearchChanged(false) runs.
		 */
		override fun onPostExecute(result: Any?) {
			val documentInfo = result as DocumentInfo?
			if (!AttrUtils.isActivityGone(activity)) {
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
		const val INITIAL_MODE = 0
	}
}
