package mf

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi

/** The player's audio focus requests (Android 8 and later). */
@RequiresApi(Build.VERSION_CODES.O)
object PipUtils {
    @JvmStatic
    fun newAudioFocusRequestBuilder(): AudioFocusRequest.Builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)

    /** The player pauses when it would be ducked, so the system must not duck it. */
    @JvmStatic
    fun applyFocusRequestOptions(builder: AudioFocusRequest.Builder): AudioFocusRequest.Builder =
        builder.setWillPauseWhenDucked(true)

    @JvmStatic
    fun requestAudioFocus(audioManager: AudioManager, request: AudioFocusRequest): Int =
        audioManager.requestAudioFocus(request)
}
