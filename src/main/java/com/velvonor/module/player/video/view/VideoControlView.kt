/*
 * Overlay of video playback controls that inflates its own layout, routes every button click to
 * one dispatcher and turns player and playlist events into button states, seek bar progress and
 * time labels. attachToController registers the view as a player listener and as a forever
 * observer of the controller's state LiveData. onDetachedFromWindow removes both registrations.
 * The controls' own visibility is driven by fadeIn and fadeOut, and a shared FadeOutRunnable hides
 * them 3000 ms after the last interaction. Panels, picture-in-picture, the seek tip and the touch
 * lock all go through callback, which is cast to PlayerFragment, so the view expects that fragment
 * as its callback.
 */
package com.velvonor.module.player.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.velvonor.file.explorer.FileApp
import app.files.FeatureFlags
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import com.velvonor.module.player.video.panels.SubtitleTrackSelectPanel
import com.velvonor.module.player.video.player.IVideoPlayer
import com.velvonor.module.player.video.player.MediaTrack
import com.velvonor.module.player.video.player.PlayerState
import com.velvonor.module.player.video.player.Subtitle
import controlbinding.ControlViewBinding
import pipcompat.PipUtils
import playercontrol.ControlCallback
import playercontrol.ControlListener
import playercontrol.FadeOutRunnable
import playercore.PreferenceStore
import playerpanels.PlaylistPanel
import playerpanels.SpeedPanel
import lt.LoopMode
import lt.PlaybackState
import lt.PlayerFragment
import views.PlayerViewBinding as PlayerBindings
import t9.PanelCallback
import timeformat.TimeFormatter
import androidx.viewbinding.ViewBindings

/**
 * One instance serves as the control, player, seek bar and click listener at once, so onClick
 * tells buttons apart by reference comparison against the binding.
 */
class VideoControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr), ControlListener, IVideoPlayer.Listener,
    SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Every use casts this to PlayerFragment, and while it is null the fragment-dependent actions
     * such as close, panels, picture-in-picture and seek tip are silently skipped.
     */
    var callback: ControlCallback? = null
    /**
     * Holds the intended visibility, set at the start of a fade rather than when the animation
     * ends; fadeIn and fadeOut return early when it already matches.
     */
    private var currentVisibleState = false

    var isLocked = false
        /**
         * Only onClick changes this, and the setter acts only on a real change, so locking twice
         * in a row does not push touch state twice.
         */
        private set(value) {
            if (field != value) {
                field = value
                val callback = this.callback
                if (callback != null) {
                    // While locked, the player's touch gestures are disabled
                    (callback as PlayerFragment).touchLockState?.touchEnabled = !value
                }
            }
        }

    /**
     * Assigned only by attachToController; onPrepared, onProgressChange and the next, prev and
     * repeat clicks read it without an isInitialized check, so they depend on attachment having
     * happened first.
     */
    private lateinit var videoPlayerController: VideoPlayerController
    /**
     * The same runnable instance is posted and removed everywhere, so removeCallbacks always
     * cancels the single pending auto-hide.
     */
    private val fadeOutRunnable = FadeOutRunnable(this)
    /**
     * Read once at construction; later preference changes do not affect the orientation setup done
     * in init.
     */
    private val preference = PreferenceStore.instance.getPreference()

    private val viewBinding: ControlViewBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_control_view, this)

        // Looks each id up among this view's descendants; a layout missing one of these ids fails
        // construction with a NullPointerException that names the resource.
        fun <T : View> requireChild(id: Int): T {
            @Suppress("UNCHECKED_CAST")
            return ViewBindings.findChildViewById<View>(this, id) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + resources.getResourceName(id)
                )
        }

        val closeBtn = requireChild<ImageView>(R.id.close_btn)
        val contentScaleSwitchBtn = requireChild<ImageView>(R.id.content_scale_switch_btn)
        val controllerContainer = requireChild<ConstraintLayout>(R.id.controller_container)
        val controllerShadow = requireChild<ConstraintLayout>(R.id.controller_shadow)
        val duration = requireChild<TextView>(R.id.duration)
        val lockBtnLeft = requireChild<ImageView>(R.id.lock_btn_left)
        val lockBtnRight = requireChild<ImageView>(R.id.lock_btn_right)
        val moreBtn = requireChild<ImageView>(R.id.more_btn)
        val next = requireChild<ImageView>(R.id.next)
        val orientationLockBtn = requireChild<ImageView>(R.id.orientation_lock_btn)
        val pictureInPicture = requireChild<ImageView>(R.id.picture_in_picture)
        val playPause = requireChild<ImageView>(R.id.play_pause)
        val playlistBtn = requireChild<ImageView>(R.id.playlist_btn)
        val position = requireChild<TextView>(R.id.position)
        val prev = requireChild<ImageView>(R.id.prev)
        val repeatModeBtn = requireChild<ImageView>(R.id.repeat_mode_btn)
        val seekBar = requireChild<CustomSeekBar>(R.id.seek_bar)
        val speedBtn = requireChild<ImageView>(R.id.speed_btn)
        val title = requireChild<TextView>(R.id.title)
        val trackSelectBtn = requireChild<ImageView>(R.id.track_select_btn)

        // Arguments follow the ControlViewBinding constructor's parameter order, so reordering
        // these lines would swap views.
        viewBinding = ControlViewBinding(
            this, closeBtn, contentScaleSwitchBtn, controllerContainer, controllerShadow,
            duration, lockBtnLeft, lockBtnRight, moreBtn, next, orientationLockBtn,
            pictureInPicture, playPause, playlistBtn, position, prev, repeatModeBtn,
            seekBar, speedBtn, title, trackSelectBtn
        )
        viewBinding.apply {
            playPause.setOnClickListener(this@VideoControlView)
            closeBtn.setOnClickListener(this@VideoControlView)
            moreBtn.setOnClickListener(this@VideoControlView)
            trackSelectBtn.setOnClickListener(this@VideoControlView)
            speedBtn.setOnClickListener(this@VideoControlView)
            seekBar.setOnSeekBarChangeListener(this@VideoControlView)
            orientationLockBtn.setOnClickListener(this@VideoControlView)
            contentScaleSwitchBtn.setOnClickListener(this@VideoControlView)
            pictureInPicture.setOnClickListener(this@VideoControlView)
            playlistBtn.setOnClickListener(this@VideoControlView)
            next.setOnClickListener(this@VideoControlView)
            prev.setOnClickListener(this@VideoControlView)
            lockBtnLeft.setOnClickListener(this@VideoControlView)
            lockBtnRight.setOnClickListener(this@VideoControlView)
            repeatModeBtn.setOnClickListener(this@VideoControlView)

            // Mode 0 shows the orientation lock button and pins the current orientation, mode 2
            // pins it with the button hidden, and any other value leaves rotation to the sensor;
            // for example, mode 0 in landscape requests SCREEN_ORIENTATION_LANDSCAPE with the
            // button visible.
            val orientationMode = preference.orientationMode()
            val orientation: Int
            if (orientationMode != 0 && orientationMode != 2) {
                orientationLockBtn.visibility = GONE
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                orientationLockBtn.visibility =
                    if (orientationMode == 0) VISIBLE else GONE
                orientation =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
            }

            (context as Activity).requestedOrientation = orientation
        }
    }

    /**
     * Runs on each state emission once attachToController has registered it with observeForever,
     * which is why onDetachedFromWindow must remove it.
     */
    private val mediaListInfoObserver = Observer<PlaybackState> { value ->
        val mediaList = value.mediaList
        viewBinding.playlistBtn.visibility = if (mediaList.size > 1) VISIBLE else GONE
        val currentIndex = value.currentIndex
        // With three items, index 0 shows next and hides prev, and index 2 hides next; a
        // single-item list hides playlist, next and prev.
        viewBinding.next.visibility =
            if (mediaList.size > 1 && currentIndex != mediaList.size - 1) VISIBLE else GONE
        viewBinding.prev.visibility =
            if (mediaList.size > 1 && currentIndex != 0) VISIBLE else GONE
        viewBinding.title.text = value.currentItem()?.title
        val supportFlags = value.supportFlags
        // Bit 1 enables the speed button and bit 2 the track button, so supportFlags 3 shows both
        // and 0 hides both.
        viewBinding.speedBtn.visibility = if ((supportFlags and 1) != 0) VISIBLE else GONE
        viewBinding.trackSelectBtn.visibility = if ((supportFlags and 2) != 0) VISIBLE else GONE
        viewBinding.repeatModeBtn.setImageResource(
            when (value.loopMode) {
                LoopMode.All -> R.drawable.player_ic_repeat_all
                LoopMode.Single -> R.drawable.player_ic_repeat_one
                LoopMode.None -> R.drawable.player_ic_repeat_none
            }
        )
    }

    private fun fadeOutAfterSomeTime() {
        // Cancelling before reposting makes repeated calls restart the 3000 ms countdown instead
        // of queuing several hides.
        removeCallbacks(fadeOutRunnable)
        postDelayed(fadeOutRunnable, 3000)
    }

    override fun onStop() {}

    fun toggleFade() {
        if (currentVisibleState) {
            fadeOut()
        } else {
            fadeIn()
        }
    }

    /**
     * Registrations are removed only if a controller was attached, but a pending hide is always
     * cancelled so the runnable cannot run after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (this::videoPlayerController.isInitialized) {
            videoPlayerController.stateLiveData.removeObserver(mediaListInfoObserver)
            videoPlayerController.videoPlayer.listeners.remove(this)
        }
        removeCallbacks(fadeOutRunnable)
    }

    private fun toggleOrientation() {
        // Flips relative to the current configuration, and the sensor variants still let the
        // device rotate within the chosen landscape or portrait axis.
        val requestedOri =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        (context as Activity).requestedOrientation = requestedOri
    }

    override fun attachToController(controller: VideoPlayerController) {
        videoPlayerController = controller
        // Once this is observed, LiveData also delivers the current state right away if one is
        // set, so the buttons update without waiting for a change.
        controller.videoPlayer.addListener(this)
        controller.stateLiveData.observeForever(mediaListInfoObserver)
    }

    fun controllerViewVisible(): Boolean {
        // A locked view counts as hidden even while the lock buttons themselves are showing.
        return currentVisibleState && !isLocked
    }

    val controllerContainer: View
        get() = viewBinding.controllerContainer

    fun enablePictureInPicture(enable: Boolean) {
        // isEnabled keeps the requested flag so onStateChange can reapply it; the button stays
        // hidden while no controller is attached or the player is IDLE, whatever the flag.
        viewBinding.pictureInPicture.isEnabled = enable
        if (!this::videoPlayerController.isInitialized ||
            videoPlayerController.videoPlayer.state == PlayerState.IDLE
        ) {
            viewBinding.pictureInPicture.visibility = GONE
        } else {
            viewBinding.pictureInPicture.visibility =
                if (enable) VISIBLE else GONE
        }
    }

    override fun onClick(view: View) {
        if (view === viewBinding.closeBtn) {
            val callback = callback
            if (callback != null) {
                (callback as PlayerFragment).requireActivity().finish()
            }
        } else if (view === viewBinding.moreBtn) {
            val callback = callback
            if (callback != null) {
                val fragment = callback as PlayerFragment
                // The popup is anchored to the more button, and the fragment handles its menu item
                // clicks.
                val popupMenu = PopupMenu(fragment.context, view)
                popupMenu.inflate(R.menu.player_more_menu)
                val subtitleItem = popupMenu.menu.findItem(R.id.subtitle_setting)
                // Flag 2 marks media with subtitle support
                subtitleItem.isVisible =
                    (2 and fragment.videoController.state.supportFlags) != 0
                popupMenu.setOnMenuItemClickListener(fragment)
                popupMenu.show()
            }
            // Posting the runnable hides the controls on the next loop pass instead of after the
            // usual delay.
            post(fadeOutRunnable)
        } else if (view === viewBinding.playPause) {
            if (this::videoPlayerController.isInitialized) {
                // Only the flag is flipped here; the icon changes later when the player reports
                // back through onPlayWhenReadyChange.
                val playWhenReady = videoPlayerController.videoPlayer.playWhenReady
                videoPlayerController.videoPlayer
                    .playWhenReady = !playWhenReady
            }
        } else if (view === viewBinding.trackSelectBtn) {
            val callback = callback
            if (callback != null) {
                val fragment = callback as PlayerFragment
                val panel = SubtitleTrackSelectPanel(fragment.requireContext())
                // The panel reports back to the fragment through PanelCallback, and the fragment's
                // panel container hosts it.
                panel.callback = PanelCallback(fragment)
                (fragment.viewBinding.panelContainer as PlayerPanelContainer).showPanel(panel)
            }
            post(fadeOutRunnable)
        } else if (view === viewBinding.speedBtn) {
            val callback = callback
            if (callback != null) {
                val fragment = callback as PlayerFragment
                val playerBindings = fragment.viewBinding
                (playerBindings.panelContainer as PlayerPanelContainer).showPanel(
                    SpeedPanel(
                        fragment.requireContext()
                    )
                )
            }
            post(fadeOutRunnable)
        } else if (view === viewBinding.orientationLockBtn) {
            toggleOrientation()
        } else if (view === viewBinding.contentScaleSwitchBtn) {
            val callback = callback
            if (callback != null) {
                ((callback as PlayerFragment).viewBinding.textureView as VideoTextureView)
                    .switchContentScaleType()
            }
        } else if (view === viewBinding.pictureInPicture) {
            val callback = callback
            if (callback != null) {
                val pipHelper = (callback as PlayerFragment).pipHelper
                // Entering picture-in-picture needs a pip helper, the app feature flag and the
                // system picture-in-picture feature; if any is missing, the click only restarts
                // the countdown.
                if (pipHelper != null && FeatureFlags.supportsPictureInPicture) {
                    val appContext = FileApp.instance
                    if (appContext.packageManager.hasSystemFeature("android.software.picture_in_picture")) {
                        pipHelper.updatePictureInPictureParams(null)
                        val activity = (pipHelper.fragment as PlayerFragment).activity
                        if (activity != null) {
                            PipUtils.enterPictureInPicture(
                                activity,
                                pipHelper.pictureInPictureParamsBuilder.build()
                            )
                        }
                        (pipHelper.binding as PlayerBindings).pipContainer.visibility = GONE
                    }
                }
            }
        } else if (view === viewBinding.playlistBtn) {
            val callback = callback
            if (callback != null) {
                val fragment = callback as PlayerFragment
                val playerBindings = fragment.viewBinding
                (playerBindings.panelContainer as PlayerPanelContainer).showPanel(
                    PlaylistPanel(
                        fragment.requireContext()
                    )
                )
            }
        } else if (view === viewBinding.next) {
            videoPlayerController.playNext()
        } else if (view === viewBinding.prev) {
            videoPlayerController.playPrevious()
        } else if (view === viewBinding.lockBtnLeft || view === viewBinding.lockBtnRight) {
            // Both lock buttons share one icon; locking fades out and then hides the shadow and
            // container, so a later fade-in shows only the lock buttons, while unlocking restores
            // them before fading in.
            isLocked = !isLocked
            val lr =
                if (isLocked) R.drawable.player_ic_lock else R.drawable.player_ic_unlock
            viewBinding.lockBtnLeft.setImageResource(lr)
            viewBinding.lockBtnRight.setImageResource(lr)
            if (isLocked) {
                fadeOut()
                viewBinding.controllerShadow.visibility = GONE
                viewBinding.controllerContainer.visibility = GONE
            } else {
                viewBinding.controllerShadow.visibility = VISIBLE
                viewBinding.controllerContainer.visibility = VISIBLE
                fadeIn()
            }
        } else if (view === viewBinding.repeatModeBtn) {
            val mode = videoPlayerController.state.loopMode
            // Cycles All to Single to None and back to All, falling back to All if the current
            // mode is not in the map.
            val newMode = mapOf(
                LoopMode.All to LoopMode.Single,
                LoopMode.Single to LoopMode.None,
                LoopMode.None to LoopMode.All,
            )[mode] ?: LoopMode.All
            videoPlayerController.changeLoopMode(newMode)
        }
        // Any other click restarts the auto-hide countdown. Buttons that open a menu or panel hide
        // the controls right away.
        if (view !== viewBinding.moreBtn && view !== viewBinding.trackSelectBtn &&
            view !== viewBinding.speedBtn
        ) {
            fadeOutAfterSomeTime()
        }
    }

    /**
     * Hides the state cache tip whenever the controls count as hidden, including while locked, and
     * runs this even if the view is already visible.
     */
    fun fadeIn(fadeOutAfter: Boolean = true) {
        val callback = callback
        if (callback != null) {
            if (!controllerViewVisible()) {
                ((callback as PlayerFragment).viewBinding.stateCacheTipView as StateCacheTipView).hide()
            }
        }
        // An already visible view returns here, so its auto-hide countdown is not restarted;
        // fadeOutAfter false keeps the controls shown with no countdown.
        if (currentVisibleState) {
            return
        }
        currentVisibleState = true
        // The view must be VISIBLE before the alpha animation runs, and setListener(null) clears
        // fadeOut's end listener, which would otherwise set GONE after an interrupted fade-out.
        visibility = VISIBLE
        animate().alpha(1f)
            .setListener(null)
            .start()
        if (fadeOutAfter) {
            fadeOutAfterSomeTime()
        }
    }

    fun fadeOut() {
        if (!currentVisibleState) {
            return
        }
        // The controls stay up while the seek bar is being dragged; onStopTrackingTouch restarts
        // the countdown afterwards.
        if (viewBinding.seekBar.dragging) {
            return
        }
        removeCallbacks(fadeOutRunnable)
        currentVisibleState = false
        animate().alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE is applied only when the fade finishes, so the alpha animation stays
                    // visible.
                    visibility = GONE
                }
            })
            .start()
    }

    /**
     * These ControlListener hooks take no action in this view.
     */
    override fun onBegin() {}

    override fun onComplete() {

    }

    override fun onError() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Gives the position label 110% of the duration label's width, so a 100 px duration makes
        // it at least 110 px and the label keeps a steady width as digits change; writing only on
        // change avoids requesting a new layout on every measure pass.
        val width = (viewBinding.duration.measuredWidth * 1.1f).toInt()
        if (viewBinding.position.minWidth != width) {
            viewBinding.position.minWidth = width
        }
    }

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
        // A pending hide is always cancelled; a new countdown starts only while playing, so paused
        // controls stay on screen.
        removeCallbacks(fadeOutRunnable)
        if (playWhenReady) {
            fadeOutAfterSomeTime()
        }
        viewBinding.playPause.setImageResource(
            if (playWhenReady) R.drawable.player_ic_pause else R.drawable.player_ic_play
        )
    }

    override fun onPrepared() {
        // Duration text is set once the player is prepared and is not refreshed later.
        viewBinding.duration.text =
            TimeFormatter.formatTime(videoPlayerController.videoPlayer.duration)
    }

    override fun onProgressChange(position: Long, bufferedPosition: Long) {
        // Maps time to the seek bar scale: with duration 200000 ms, position 50000 and max 1000,
        // progress becomes 250; the progress is not moved during a drag, the buffer bar always is,
        // and a non-positive duration skips both but still updates the position text.
        val c = videoPlayerController
        val duration = c.videoPlayer.duration
        if (duration > 0) {
            if (!viewBinding.seekBar.dragging) {
                viewBinding.seekBar.progress =
                    (position * 1f / duration * viewBinding.seekBar.max).toInt()
            }
            viewBinding.seekBar.secondaryProgress =
                (bufferedPosition * 1f / duration * viewBinding.seekBar.max).toInt()
        }
        viewBinding.position.text = TimeFormatter.formatTime(position)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!this::videoPlayerController.isInitialized) {
            return
        }
        // Only user drags show the seek tip; for example, progress 500 of max 1000 with a 60000 ms
        // duration shows the text for 30000 ms.
        if (!fromUser) {
            return
        }
        val callback = callback
        if (callback != null) {
            val duration = videoPlayerController.videoPlayer.duration.toFloat()
            val position =
                TimeFormatter.formatTime((progress * 1f / seekBar.max * duration).toLong())
            (callback as PlayerFragment).updateSeekTip(position, true)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Cancels the auto-hide so the controls stay up for the whole drag.
        removeCallbacks(fadeOutRunnable)
    }

    override fun onStateChange(state: PlayerState) {
        // Reapplies the stored enabled flag so that an IDLE player hides the picture-in-picture
        // button and any other state shows it again.
        enablePictureInPicture(viewBinding.pictureInPicture.isEnabled)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (this::videoPlayerController.isInitialized) {
            val controller = videoPlayerController
            val duration = controller.videoPlayer.duration.toFloat()
            // Seeks to the same fraction of the duration that onProgressChanged previewed, then
            // clears the tip and restarts the auto-hide countdown.
            controller.videoPlayer
                .seekTo((seekBar.progress * 1f / seekBar.max * duration).toLong())
        }
        val callback = callback
        if (callback != null) {
            (callback as PlayerFragment).updateSeekTip("", false)
        }
        fadeOutAfterSomeTime()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key down is logged and reported as handled by returning true.
        Log.d("TSX", "onKeyDown: " + keyCode + ", " + event?.keyCode + ", " + event?.source)
        return true
    }

    /**
     * Video size, subtitle and track callbacks from the player leave the controls unchanged.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {}

    override fun onSubtitleUpdate(subtitle: Subtitle) {

    }

    override fun onTrackChanged(tracks: List<MediaTrack>) {

    }

}
