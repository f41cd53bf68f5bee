/*
 * Passes an audio focus release straight to AudioManager and returns its result code.
 */
package compat

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Audio focus calls of Android 8 and later. */
@RequiresApi(Build.VERSION_CODES.O)
object AudioFocusHelper {
    /**
     * Makes the call static from Java.
     */
    @JvmStatic
    fun abandonAudioFocusRequest(audioManager: AudioManager, request: AudioFocusRequest): Int =
        audioManager.abandonAudioFocusRequest(request)
}
