/*
 * Shows and hides one blocking spinner dialog per activity through static helpers. The dialog is
 * found again by its tag, so dismiss works from any caller.
 */
package app.explorer.core.common.base

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/** A spinner over a screen while it loads; kept by the fragment manager under its class name. */
class CommonLoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set on the fragment rather than on the dialog, so neither back nor an outside tap can
        // close it.
        isCancelable = false
        val dialog = LoadingDialog(requireContext())
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER)
        dialog.isIndeterminate = true
        dialog.setMessage(arguments?.getCharSequence(KEY_MESSAGE))
        return dialog
    }

    companion object {
        const val TAG = "CommonLoadingDialog"
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun show(activity: FragmentActivity, message: CharSequence?) {
            val fm = activity.supportFragmentManager
            // Showing after state is saved would throw, so in that case the request is silently
            // dropped.
            if (fm.isStateSaved) return
            CommonLoadingDialog().apply {
                arguments = Bundle().apply { putCharSequence(KEY_MESSAGE, message) }
            }.show(fm, TAG)
        }

        @JvmStatic
        fun dismiss(activity: FragmentActivity) {
            // Does nothing when no dialog with the tag is present. Dismissing while allowing state
            // loss lets this run after state is saved.
            val fm = activity.supportFragmentManager
            (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}
