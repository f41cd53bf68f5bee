package chooser

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * The picker's request, read from the starting intent's extras (the activity's saved-state handle
 * starts with them): several files at once, folders instead of files, the folder to start in, and
 * whether the storage volumes can be switched (the root selector).
 */
class ChooserViewModel(handle: SavedStateHandle) : ViewModel() {
    val multiSelect: Boolean = handle.get<Boolean>(KEY_MULTI_SELECT) ?: false
    val pickDirectories: Boolean = handle.get<Boolean>(KEY_PICK_DIRECTORIES) ?: false
    val spStartUri: Uri = handle.get<Uri>(KEY_START_URI) ?: Uri.EMPTY
    val spVolumeWindow: Boolean = handle.get<Boolean>(KEY_VOLUME_WINDOW) ?: false

    companion object {
        const val KEY_MULTI_SELECT = "key.multi_select"
        const val KEY_PICK_DIRECTORIES = "key.pick_directories"
        const val KEY_START_URI = "key.start_uri"
        const val KEY_VOLUME_WINDOW = "key.volume_window"
    }
}
