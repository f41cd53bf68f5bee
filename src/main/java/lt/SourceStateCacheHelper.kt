package lt

import android.content.Context
import android.net.Uri
import com.velvonor.file.explorer.FileApp

/**
 * Remembers where each item was left, by item id, in memory and in the player's preferences, so
 * that a later opening of the same item can resume there.
 */
class SourceStateCacheHelper {
    val cache: MutableMap<String, SourceState> = HashMap()

    init {
        for ((id, value) in prefs().all) {
            parse(id, value as? String)?.let { cache[id] = it }
        }
    }

    fun remove(id: String) {
        cache.remove(id)
        prefs().edit().remove(id).apply()
    }

    companion object {
        private const val PREFS = "video_source_state"

        private fun prefs() = FileApp.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        private fun parse(id: String, value: String?): SourceState? {
            val parts = value?.split(',') ?: return null
            if (parts.size != 2) return null
            return SourceState(id, "", parts[0].toLongOrNull() ?: return null, parts[1].toLongOrNull() ?: return null)
        }

        /** Stores the state of the item opened from originalUri under its id. */
        @JvmStatic
        fun persist(originalUri: Uri, state: SourceState, id: String) {
            prefs().edit().putString(id, "${state.position},${state.duration}").commit()
        }
    }
}
