package ws

import android.content.Context
import app.prefs.AppSettings
import app.prefs.PrefStore
import com.google.gson.Gson
import com.velvonor.file.media.video.view.VideoSubtitleView

/** The subtitle settings: the style the user last left (position, alignment), kept as JSON. */
object SubtitleHolder {
    @JvmField
    val config = Config()

    class Config {
        private val gson = Gson()

        fun styleSetting(): Setting = Setting("video_subtitle_style")

        fun parseStyle(json: String?): VideoSubtitleView.Style? = try {
            if (json.isNullOrEmpty()) null else gson.fromJson(json, VideoSubtitleView.Style::class.java)
        } catch (e: Exception) {
            null
        }

        fun serialize(style: VideoSubtitleView.Style): String = gson.toJson(style)

        /** The colour of the outline shown while the subtitle is dragged. */
        fun colors(): Colors = Colors()
    }

    class Setting(private val key: String) {
        fun get(): String? = PrefStore.getString(key, null)

        fun save(value: String) = PrefStore.putString(key, value)
    }

    class Colors {
        fun resolve(context: Context): Int = AppSettings.getAccentColor()
    }
}
