/*
 * A TextureView that shows the video of a player taken from a controller and sizes itself to the
 * video's aspect ratio in one of four scale modes. The constructors register the view as its own
 * SurfaceTextureListener, so each new texture is wrapped in a Surface and handed to the player.
 * attachToController also hands over any Surface that already exists, so attaching and texture
 * creation may come in either order. Video size reports set the aspect ratio, and onMeasure turns
 * it and the scale mode into the view's size.
 */
package com.velvonor.module.player.video.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import com.velvonor.module.player.video.player.IVideoPlayer
import com.velvonor.module.player.video.player.MediaTrack
import com.velvonor.module.player.video.player.PlayerState
import com.velvonor.module.player.video.player.Subtitle
import com.velvonor.module.player.video.player.VideoPlayer
import views.PlayerViewBinding as PlayerBindings
import lt.PlayerFragment
import playercontrol.ControlListener
import playercontrol.ViewListener

class VideoTextureView : TextureView, ControlListener, IVideoPlayer.Listener,
    TextureView.SurfaceTextureListener {

    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * A value of -1 means no ratio is known yet, and onMeasure then measures by default.
     */
    private var videoAspectRatio = -1f
    /**
     * Scale mode from 0 to 3, as handled in onMeasure.
     */
    private var scaleType = 0
    private var videoPlayer: VideoPlayer? = null
    private var surface: Surface? = null
    var listener: ViewListener? = null

    private fun updateContentScaleType(scaleType: Int) {
        // An unchanged mode returns early, so no message is shown and no layout is requested.
        if (this.scaleType == scaleType) {
            return
        }
        this.scaleType = scaleType
        val listener = this.listener
        if (listener != null) {
            val playerFragment = listener as PlayerFragment
            // The check on scaleType and the size check below keep the lookup inside the string
            // array, and the name is shown for 1000 ms.
            if (playerFragment.context != null && scaleType >= 0) {
                // Show the name of the new scale type
                val scaleTypeNames =
                    playerFragment.resources.getStringArray(R.array.player_content_scale_type)
                if (scaleType < scaleTypeNames.size) {
                    val bindings: PlayerBindings = playerFragment.viewBinding
                    val scaleTypeName = scaleTypeNames[scaleType]
                    (bindings.msgView as VideoCommonMsgView).showMessage(true, scaleTypeName, 1000L)
                }
            }
        }
        // Layout is requested so that onMeasure runs again with the new mode.
        requestLayout()
    }

    fun switchContentScaleType() {
        // Cycles through the modes 0, 1, 2, 3 and back to 0.
        updateContentScaleType((scaleType + 1) % 4)
    }

    override fun onPrepared() {}
    override fun onBegin() {}
    override fun onStop() {}
    override fun onComplete() {}

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {}

    override fun onError() {}
    override fun onProgressChange(position: Long, duration: Long) {}
    override fun onTrackChanged(tracks: List<MediaTrack>) {}
    override fun onStateChange(state: PlayerState) {}

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Any earlier Surface is released before the new texture is wrapped.
        this.surface?.release()
        val newSurface = Surface(surface)
        this.surface = newSurface
        videoPlayer?.setSurface(newSurface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The player is detached first, and only then is the Surface released.
        videoPlayer?.setSurface(null)
        this.surface?.release()
        this.surface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onVideoSizeChanged(width: Int, height: Int) {
        // A size with a zero side is ignored, and the last good size is kept.
        if (width * height == 0) return
        videoWidth = width
        videoHeight = height
        videoAspectRatio = if (height > 0) width * 1.0f / height else -1f
        requestLayout()
    }

    override fun onSubtitleUpdate(subtitle: Subtitle) {}

    override fun attachToController(controller: VideoPlayerController) {
        videoPlayer = controller.videoPlayer
        controller.videoPlayer.addListener(this)
        // If the texture came before the controller, its Surface is handed over here.
        surface?.let { videoPlayer?.setSurface(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (videoAspectRatio <= 0 || specHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val specAspectRatio = 1.0f * specWidth.toFloat() / specHeight.toFloat()
        when (scaleType) {
            // Fit inside. For a 1080x1920 spec and 16:9 video (ratio about 1.778, more than
            // 0.5625), the view is 1080 wide and about 607 high.
            0 -> if (videoAspectRatio > specAspectRatio) {
                setMeasuredDimension(specWidth, (specWidth.toFloat() / videoAspectRatio).toInt())
            } else {
                setMeasuredDimension((videoAspectRatio * specHeight.toFloat()).toInt(), specHeight)
            }
            // Fill and crop. With the same numbers, the view is 1920 high and about 3413 wide,
            // wider than the spec.
            1 -> if (videoAspectRatio > specAspectRatio) {
                setMeasuredDimension((videoAspectRatio * specHeight.toFloat()).toInt(), specHeight)
            } else {
                setMeasuredDimension(specWidth, (specWidth.toFloat() / videoAspectRatio).toInt())
            }
            // Uses the video's own pixel size, whatever the spec.
            2 -> setMeasuredDimension(videoWidth, videoHeight)
            // Stretches to the full spec, whatever the ratio.
            3 -> setMeasuredDimension(specWidth, specHeight)
        }
    }

    constructor(context: Context) : super(context) {
        // Without this, no surface callbacks would reach the view, and the player would never get
        // a Surface.
        surfaceTextureListener = this
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        surfaceTextureListener = this
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        surfaceTextureListener = this
    }
}
