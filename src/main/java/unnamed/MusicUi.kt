package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.media.audio.MusicActivity

/** What the music service shows of the app: its channel's name, the screen it opens and the notification's picture. */
object MusicUi {
    val channelName: String
        get() = FileApp.instance.getString(R.string.music_channel_name)

    fun getLaunchIntent(context: Context): Intent =
        Intent(context, MusicActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** The audio file icon, drawn at 128 px. */
    val largeIcon: Bitmap?
        get() {
            val drawable = ContextCompat.getDrawable(FileApp.instance, R.drawable.ic_doc_audio) ?: return null
            val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, 128, 128)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }
}
