package playercore

import app.prefs.PrefStore

/** The video player's settings. */
class PreferenceStore private constructor() {
    fun getPreference(): Preference = Preference()

    class Preference {
        /**
         * 0 keeps the orientation the video opened in and shows the lock button, 2 keeps it with
         * no button, any other value follows the sensor.
         */
        fun orientationMode(): Int = PrefStore.getInt("player_orientation_mode", 0)
    }

    companion object {
        @JvmStatic
        val instance = PreferenceStore()
    }
}
