/*
 * Shows a video player's output on a TextureView and sizes the view to the video's shape.
 * setPlayer registers the view as a listener on the controller's player and passes on any Surface
 * already made. The texture callbacks create or release that Surface and attach or detach it, so
 * the player receives it whichever happens first. onVideoSizeChanged stores the video size and
 * requests a layout, and onMeasure combines that size with resizeMode to set the measured
 * dimensions.
 */
package com.velvonor.file.media.video.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

import com.velvonor.file.media.video.player.IVideoPlayer

import dt.PlayerViewListener
import dt.VideoPlayerView

import ws.PlaybackController

import zs.PlaybackState
import zs.Subtitle
import zs.VideoPlayer

class VideoTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : TextureView(context, attrs), VideoPlayerView, IVideoPlayer.Listener,
    TextureView.SurfaceTextureListener {
    private var videoPlayer: VideoPlayer? = null
    private var surface: Surface? = null

    /**
     * Selects the onMeasure branch: 0 fit, 1 fill, 2 original size, 3 stretch.
     */
    var resizeMode = 0
    var listener: PlayerViewListener? = null
    /**
     * Stays -1 until a nonzero video size arrives; onMeasure falls back to default measuring while
     * it is not positive.
     */
    var videoAspectRatio = -1f

    private var videoWidth = 0
    private var videoHeight = 0

    init {
        surfaceTextureListener = this
    }

    override fun setPlayer(playbackController: PlaybackController) {
        val player = playbackController.player
        videoPlayer = player
        player.addListener(this)
        if (surface != null) videoPlayer?.setVideoSurface(surface)
    }

    override fun onStateChange(playbackState: PlaybackState) {}
    override fun onError() {}
    override fun onSubtitleUpdate(subtitle: Subtitle) {}
    override fun onBegin() {}
    override fun onStop() {}
    override fun onComplete() {}
    override fun onTrackChanged(tracks: List<Any?>) {}
    override fun onSurfaceTextureAvailable(sr: SurfaceTexture, width: Int, height: Int) {
        // Release any earlier Surface before wrapping the new texture, so only one is held.
        if (surface != null) surface!!.release()
        surface = Surface(sr)
        if (videoPlayer != null) videoPlayer!!.setVideoSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(arg0: SurfaceTexture, arg1: Int, arg2: Int) {}
    /**
     * Detach the player before releasing the Surface; returning true lets TextureView release the
     * SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(arg0: SurfaceTexture): Boolean {
        if (videoPlayer != null) videoPlayer!!.setVideoSurface(null)
        if (surface != null) surface!!.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(arg0: SurfaceTexture) {}
    override fun onVideoSizeChanged(width: Int, height: Int) {
        // A zero dimension is ignored and keeps the previous size and ratio.
        if (width * height == 0) return

        videoWidth = width
        videoHeight = height
        // For example, 1920 by 1080 gives about 1.78.
        videoAspectRatio = if (height > 0) width * 1.0f / height else -1f

        requestLayout()
    }

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {}
    override fun onProgressChange(current: Long, duration: Long) {}
    override fun onPrepared() {}
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mw = MeasureSpec.getSize(widthMeasureSpec)
        val mh = MeasureSpec.getSize(heightMeasureSpec)

        if (videoAspectRatio <= 0 || mh == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Compared with the video ratio to find which side limits the fit.
        val scaleRatio = 1f * mw / mh

        when (resizeMode) {
            // fit the whole video inside the view
            0 -> {
                // View 1000 by 1000 (ratio 1) with video ratio 1.78: width limits, giving 1000 by
                // 562.
                if (videoAspectRatio > scaleRatio) {
                    setMeasuredDimension(mw, (mw / videoAspectRatio).toInt())
                } else {
                    setMeasuredDimension((mh * videoAspectRatio).toInt(), mh)
                }
            }

            // fill the view, cropping the overflowing side
            1 -> {
                // The same case gives 1777 by 1000, wider than the view.
                if (videoAspectRatio > scaleRatio) {
                    setMeasuredDimension((mh * videoAspectRatio).toInt(), mh)
                } else {
                    setMeasuredDimension(mw, (mw / videoAspectRatio).toInt())
                }
            }

            // original video size
            2 -> setMeasuredDimension(
                videoWidth,
                videoHeight
            )

            // stretch to the view bounds
            3 -> setMeasuredDimension(mw, mh)
        }
    }
}
