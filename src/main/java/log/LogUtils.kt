/*
 * Logs any throwable as a warning, with its stack trace, under one tag.
 */
package log

import android.util.Log

object LogUtils {
    private const val TAG = "FileExplorer"

    @JvmStatic
    fun logException(e: Throwable) {
        Log.w(TAG, e)
    }
}
