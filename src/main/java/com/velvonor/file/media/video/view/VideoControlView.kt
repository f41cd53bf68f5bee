/*
 * Builds the video player's control overlay and keeps it in sync with playback. It inflates the
 * control layout, routes button clicks to the player controller or to panels on the host fragment,
 * and mirrors player progress and state onto the seek bar, time labels and buttons. Showing and
 * hiding fade the alpha, with a hide task that is re-posted 3000 ms out after most interactions. A
 * custom dispatchTouchEvent lets a horizontal drag that starts just above or below the seek bar be
 * redirected into the bar through dispatchToSeekBar. attachController must run before playback
 * callbacks arrive, and onDetachedFromWindow unregisters what it added.
 */
package com.velvonor.file.media.video.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.velvonor.file.explorer.R
import com.velvonor.file.media.ui.CustomSeekBar
import com.velvonor.file.media.video.player.IVideoPlayer.Listener

import kotlin.math.abs

import unnamed.Analytics
import unnamed.ApiLevels
import unnamed.BindingUtils
import unnamed.ControlViewAnimatorListener
import unnamed.ControlViewCallback
import unnamed.ControlViewRunnable
import unnamed.ControllerAttachable
import unnamed.ControllerStateObserver
import unnamed.DeviceUtils
import styles.DimenUtils
import unnamed.LayoutVideoControlViewBinding
import unnamed.LayoutVideoSpeedPanelBinding
import unnamed.LayoutVideoSpeedPanelTvBinding
import unnamed.MorePanel
import unnamed.PanelAnimation
import unnamed.PlayerState
import unnamed.PlaylistPanel
import unnamed.SizeUtils
import unnamed.SpeedOptionClickListener
import unnamed.SpeedPanel
import unnamed.SubtitleResult
import unnamed.TimeFormat
import unnamed.TrackPanelCallback
import unnamed.TrackSelectPanel
import unnamed.VideoPlayerController
import unnamed.VideoPlayerFragment
import unnamed.VideoPlayerKit
import unnamed.ViewTints

class VideoControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : FrameLayout(context, attrs, defStyleAttr), ControllerAttachable, Listener,
    SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Sends an event to the seek bar by moving its y to the bar's vertical centre, letting the
     * normal FrameLayout hit test pick the bar, then restoring y. For example, with the bar
     * spanning y 900..940 and the finger at y 1010, the event is dispatched at y 920, while x
     * still follows the finger. It returns whatever the default dispatch returned.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun dispatchToSeekBar(ev: MotionEvent): Boolean {
        val b = views
        val seekBar = b.seekBar

        // Reuses the scratch rect that dispatchTouchEvent fills on ACTION_DOWN, so no allocation
        // happens per event.
        val seekRect = seekBarHitRect
        seekBar.getDrawingRect(seekRect)
        offsetDescendantRectToMyCoords(seekBar, seekRect)

        val originalY = ev.y
        ev.setLocation(ev.x, seekRect.centerY().toFloat())
        val handled = super.dispatchTouchEvent(ev)
        // The caller still holds this event and may pass it on or return based on it, so its
        // original y must be restored.
        ev.setLocation(ev.x, originalY)

        // 策略：当手指抬起或取消时，清除标志。
        // 这样下一次按下事件就能正常分发到 VideoControlView。
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            seekGestureActive = false
        }

        return handled
    }

    /**
     * Assigned only in attachController. playPause, the seek bar callbacks, updatePipButton and
     * onDetachedFromWindow check isInitialized before using it.
     */
    private lateinit var videoPlayerController: VideoPlayerController
    /**
     * The visibility requested for resetScale, kept so onStopTrackingTouch can restore it after a
     * drag has hidden the button.
     */
    private var seekIndicatorVisible: Boolean = false
    /**
     * Logical visibility: showControls sets it before the fade-in starts and hideControls clears
     * it before the fade-out, so it changes ahead of the animation.
     */
    private var controlsVisible = false
    private var locked = false
    /**
     * Every use casts this to VideoPlayerFragment, so any other implementation would throw
     * ClassCastException at those casts.
     */
    var callback: ControlViewCallback? = null

    /**
     * 延迟执行，用于自动隐藏控制栏
     */
    private val hideRunnable = ControlViewRunnable(15, this)

    /**
     * Read in updateLayout to decide whether the orientation lock button is shown.
     */
    private val settings = VideoPlayerKit.getSettings()

    /**
     * Scratch rect holding the seek bar's bounds in this view's coordinates; dispatchTouchEvent
     * and dispatchToSeekBar both overwrite it.
     */
    private val seekBarHitRect = Rect()

    private val views: LayoutVideoControlViewBinding

    /**
     * Registered on the controller's state observable in attachController and removed in
     * onDetachedFromWindow.
     */
    private val stateObserver = ControllerStateObserver(2, this)

    /**
     * True once a drag that began near the seek bar has been captured. Every later event of that
     * gesture then goes to dispatchToSeekBar. It is cleared on the next ACTION_DOWN or on
     * UP/CANCEL.
     */
    private var seekGestureActive = false

    // 记录触摸起始坐标
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * The system's scaled touch slop in pixels. Horizontal movement must exceed it before a drag
     * is captured; as a val with no initializer, it is assigned in init.
     */
    private val touchSlop: Int

    /**
     * Set on ACTION_DOWN when the finger is within the bar's horizontal span and 100 px above or
     * below it, but not on the bar itself.
     */
    private var touchOutsideSeekBar = false

    val controllerContainer: View get() = views.controllerContainer

    /**
     * Inflates the layout into this view and looks up each required child, throwing if one is
     * missing. It then builds the binding and registers this view as the click and seek listener.
     * Content capture is shown only on Android 14+ and not on TV, and updateLayout applies the
     * device-specific tweaks.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_control_view, this)
        val closeBtn: ImageView = requireChildView(R.id.close_btn)
        val contentCaptureBtn: ImageView = requireChildView(R.id.content_capture_btn)
        val controllerContainer: ConstraintLayout = requireChildView(R.id.controller_container)
        val controllerShadow: ConstraintLayout = requireChildView(R.id.controller_shadow)
        val duration: TextView = requireChildView(R.id.duration)
        val lockBtnLeft: ImageView = requireChildView(R.id.lock_btn_left)
        val lockBtnRight: ImageView = requireChildView(R.id.lock_btn_right)
        val moreBtn: ImageView = requireChildView(R.id.more_btn)
        val next: ImageView = requireChildView(R.id.next)
        val orientationLockBtn: ImageView = requireChildView(R.id.orientation_lock_btn)
        val pictureInPicture: ImageView = requireChildView(R.id.picture_in_picture)
        val playPause: ImageView = requireChildView(R.id.play_pause)
        val playlistBtn: ImageView = requireChildView(R.id.playlist_btn)
        val position: TextView = requireChildView(R.id.position)
        val prev: ImageView = requireChildView(R.id.prev)
        val progressSeekingIndicator: TextView = requireChildView(R.id.progress_seeking_indicator)
        val repeatModeBtn: ImageView = requireChildView(R.id.repeat_mode_btn)
        val resetScale: TextView = requireChildView(R.id.reset_scale)
        val seekBar: CustomSeekBar = requireChildView(R.id.seek_bar)
        val speedBtn: ImageView = requireChildView(R.id.speed_btn)
        val title: TextView = requireChildView(R.id.title)
        val trackSelectBtn: ImageView = requireChildView(R.id.track_select_btn)
        // The binding is built positionally, so the argument order must match its constructor's
        // parameter order.
        views = LayoutVideoControlViewBinding(
            this, closeBtn, contentCaptureBtn, controllerContainer, controllerShadow,
            duration, lockBtnLeft, lockBtnRight, moreBtn, next, orientationLockBtn,
            pictureInPicture, playPause, playlistBtn, position, prev,
            progressSeekingIndicator, repeatModeBtn, resetScale, seekBar, speedBtn,
            title, trackSelectBtn
        )

        val b = views

        b.playPause.setOnClickListener(this)
        b.closeBtn.setOnClickListener(this)
        b.moreBtn.setOnClickListener(this)
        b.trackSelectBtn.setOnClickListener(this)
        b.speedBtn.setOnClickListener(this)
        b.seekBar.setOnSeekBarChangeListener(this)
        b.orientationLockBtn.setOnClickListener(this)
        b.pictureInPicture.setOnClickListener(this)
        b.playlistBtn.setOnClickListener(this)
        b.next.setOnClickListener(this)
        b.prev.setOnClickListener(this)
        b.lockBtnLeft.setOnClickListener(this)
        b.lockBtnRight.setOnClickListener(this)
        b.repeatModeBtn.setOnClickListener(this)
        b.contentCaptureBtn.setOnClickListener(this)
        b.resetScale.setOnClickListener(this)

        val isTv = DeviceUtils.isTv()
        b.contentCaptureBtn.isVisible = ApiLevels.isAtLeastAndroid14 && !isTv

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        updateLayout()
    }

    /**
     * An extension on View, so the same lookup works for this view and for the speed panel. A
     * missing id throws NullPointerException naming the resource, which makes a layout mismatch
     * fail immediately.
     */
    private fun <T : View> View.requireChildView(id: Int): T =
        BindingUtils.findChildViewById<T>(id, this)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

    /**
     * The orientation lock is visible only when the orientation mode setting is 0. On TV it hides
     * PiP and the right lock button, and enlarges both time labels. On other devices the duration
     * label gets a 12dp end margin only when the PiP button is not visible, based on its
     * visibility at call time.
     */
    fun updateLayout() {
        val b = views
        b.orientationLockBtn.isVisible = settings.getOrientationMode() == 0
        if (DeviceUtils.isTv()) {
            b.pictureInPicture.visibility = GONE
            b.duration.textSize = 18f
            b.position.textSize = 18f

            b.duration.updateLayoutParams<MarginLayoutParams> { marginEnd = SizeUtils.dp(12) }

            b.closeBtn.visibility = INVISIBLE
            // Together with INVISIBLE, zero width keeps the close button in the layout but lets it
            // take no horizontal space.
            b.closeBtn.updateLayoutParams<MarginLayoutParams> { width = 0 }
            b.lockBtnRight.visibility = GONE
        } else {
            b.duration.updateLayoutParams<MarginLayoutParams> {
                marginEnd = if (b.pictureInPicture.isVisible) 0 else DimenUtils.dpToPx(12f)
            }
        }
    }

    /**
     * Subscribes to player callbacks and controller state. Methods such as onPrepared,
     * onProgressChange, next, prev and repeat mode read videoPlayerController without checking, so
     * this must run first.
     */
    override fun attachController(controller: VideoPlayerController) {
        this.videoPlayerController = controller
        controller.player.listeners.add(this)
        controller.stateObservable.addObserver(stateObserver)
    }

    /**
     * On ACTION_DOWN it resets the gesture flags, records the start point and checks whether the
     * touch is near, but not on, the seek bar. Example: with the bar at left 40, right 1040, top
     * 900, bottom 940, a DOWN at (500,1010) falls inside 800..1040 vertically and 40..1040
     * horizontally but outside the bar, so touchOutsideSeekBar becomes true. A MOVE to (540,1015)
     * gives dx 40 and dy 5, which captures the gesture if the slop is under 40.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()

        if (ev.action == MotionEvent.ACTION_DOWN) {
            seekGestureActive = false
            touchOutsideSeekBar = false
            touchDownX = ev.x
            touchDownY = ev.y
            val b = views
            val seekBar = b.seekBar
            if (seekBar.isVisible) {
                // 1. 获取 SeekBar 在当前控制视图中的矩形区域
                seekBar.getDrawingRect(seekBarHitRect)
                offsetDescendantRectToMyCoords(seekBar, seekBarHitRect)
                // Raw pixels, applied both above the top edge and below the bottom edge.
                val expandTouch = 100

                // 判断是否在进度条上（前后 expandTouch）
                val isVerticalOnSeekBar =
                    y >= (seekBarHitRect.top - expandTouch) && y <= (seekBarHitRect.bottom + expandTouch)
                val isHorizontalOnSeekBar =
                    x >= seekBarHitRect.left && x <= seekBarHitRect.right

                // Touches directly on the bar are not flagged, because normal dispatch already
                // delivers them to the seek bar.
                if (isVerticalOnSeekBar && isHorizontalOnSeekBar && !seekBarHitRect.contains(
                        x,
                        y
                    )
                ) {
                    touchOutsideSeekBar = true
                }
            }
        }

        // 1. 如果已经锁定，所有触摸事件交给 SeekBar
        if (seekGestureActive) {
            return dispatchToSeekBar(ev)
        }
        // Only moves of a gesture whose DOWN was flagged can be captured; vertical or short moves
        // fall through to default dispatch.
        if (ev.action == MotionEvent.ACTION_MOVE && touchOutsideSeekBar) {
            val dx = ev.x - touchDownX
            val dy = ev.y - touchDownY
            // 判断是否为水平滑动且超过阈值
            if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                // 1. 先取消掉已经被 FrameLayout 接走的事件（比如底部按钮的点击）
                val cancelEvent = MotionEvent.obtain(ev)
                cancelEvent.action = MotionEvent.ACTION_CANCEL
                // Sent through default dispatch so the child that received the earlier DOWN, such
                // as a bottom button, gets a CANCEL and does not fire a click.
                super.dispatchTouchEvent(cancelEvent)
                cancelEvent.recycle()
                // 2. 锁定给滑动条
                seekGestureActive = true
                // 3. 补发一个 DOWN 给滑动条（让它知道手指位置，防止跳变）
                val downEvent = MotionEvent.obtain(ev)
                downEvent.action = MotionEvent.ACTION_DOWN
                // Goes through dispatchToSeekBar, so the synthetic DOWN lands at the bar's
                // vertical centre and at the finger's current x.
                dispatchToSeekBar(downEvent)
                downEvent.recycle()
                // 4. 执行当前的 MOVE
                return dispatchToSeekBar(ev)
            }
        }

        // 4. 其他所有情况（包括控件上的点击），交给默认逻辑
        val handled = super.dispatchTouchEvent(ev)

        // 如果按在空白处，且子视图没处理，消耗掉
        if (ev.action == MotionEvent.ACTION_DOWN && touchOutsideSeekBar && !handled) {
            return true
        }

        return handled
    }

    /**
     * Returns true for every key code, so this view reports all key-down events as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * When the controls are already showing, it only re-notifies the fragment. Otherwise it sets
     * the flag, notifies, makes the view visible and fades alpha to 1. setListener(null) replaces
     * the listener that hideControls installed on this view's animator, so that listener is not
     * attached to the fade-in.
     */
    fun showControls(autoHide: Boolean) {
        if (controlsVisible) {
            // 已经显示，只刷新一次状态
            callback?.let { (it as VideoPlayerFragment).onControlsVisibilityChanged(canShowControls()) }
            return
        }
        controlsVisible = true
        callback?.let { (it as VideoPlayerFragment).onControlsVisibilityChanged(canShowControls()) }
        isVisible = true
        animate()
            .alpha(1f)
            .setListener(null)
            .start()
        // Without autoHide, the controls stay up until hideControls or a later scheduleAutoHide.
        if (autoHide) {
            scheduleAutoHide()
        }
    }

    /**
     * Locking reports the controls as not showable, even while controlsVisible is still true.
     */
    fun canShowControls() = controlsVisible && !locked

    /**
     * Does nothing when the controls are already hidden or the seek bar is being dragged, so an
     * auto-hide firing mid-drag leaves them up. Otherwise it cancels the pending hide, clears the
     * flag and fades alpha to 0.
     */
    fun hideControls() {
        if (!controlsVisible || views.seekBar.isDragging) return
        removeCallbacks(hideRunnable)
        controlsVisible = false
        animate()
            .alpha(0f)
            .setListener(ControlViewAnimatorListener(21, this))
            .start()
    }

    /**
     * Removing first keeps at most one pending hide, so each call restarts the window. A call at
     * t=0 hides at 3000 ms, and another call at t=2000 moves the hide to 5000 ms.
     */
    fun scheduleAutoHide() {
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, 3000)
    }


    /**
     * Acts only on a real change. It disables the fragment's gesture handler while locked and
     * re-enables it on unlock, and skips this when the handler is null.
     */
    private fun setLocked(v: Boolean) {
        if (locked != v) {
            locked = v
            callback?.let {
                val gestureHandler = (it as VideoPlayerFragment).gestureHandler
                if (gestureHandler != null) {
                    gestureHandler.enabled = !v
                }
            }
        }
    }

    /**
     * Branches on the identity of the clicked view. showPlayerPanel starts true on TV, so on TV
     * every click cancels the auto-hide instead of restarting it, as the panel-opening branches
     * also do. An action is logged only when a branch set one; repeat mode and reset scale leave
     * it null.
     */
    override fun onClick(v: View) {
        var showPlayerPanel = DeviceUtils.isTv()
        val b = views
        var action: String? = null
        when (v) {
            b.closeBtn -> {
                callback?.let { (it as VideoPlayerFragment).requireHostActivity().finish() }
                action = "close"
            }

            b.playPause -> {
                // Only flips playWhenReady; the icon and auto-hide follow in
                // onPlayWhenReadyChange.
                if (::videoPlayerController.isInitialized) {
                    val player = videoPlayerController.player
                    val willPlay = !player.playWhenReady
                    player.playWhenReady = willPlay
                    action = if (willPlay) "play" else "pause"
                }
            }

            b.trackSelectBtn -> {
                callback?.let {
                    val fragment = it as VideoPlayerFragment
                    val panel = TrackSelectPanel(fragment.requireHostContext())
                    panel.setCallback(TrackPanelCallback(7, fragment))
                    (fragment.viewBinding.panelContainer as PlayerPanelContainer).showPanel(panel)
                }
                action = "track"
                showPlayerPanel = true
            }

            // Builds a SpeedPanel by hand each click. The TV layout has five option buttons, each
            // given its own index. The phone layout routes its buttons and seek bar to the panel
            // itself and gives the seek bar a range of 0..1000 tinted with the accent colour.
            b.speedBtn -> {
                callback?.let {
                    val fragment = it as VideoPlayerFragment
                    val parent = fragment.viewBinding.panelContainer as PlayerPanelContainer
                    val context = fragment.requireHostContext()
                    val speedPanel = SpeedPanel(context, null, -1)
                    speedPanel.setBackgroundResource(R.drawable.player_dark_round_bg)
                    // 判断是否采用 TV 布局
                    if (DeviceUtils.isTv()) {
                        val pad = SizeUtils.dp(16)
                        speedPanel.setPadding(pad, pad, pad, pad)
                        val inflater = LayoutInflater.from(context)
                        inflater.inflate(R.layout.layout_video_speed_panel_tv, speedPanel)
                        val t25: TextView = speedPanel.requireChildView(R.id.btn_0_5)
                        val t1: TextView = speedPanel.requireChildView(R.id.btn_1)
                        val t2: TextView = speedPanel.requireChildView(R.id.btn_2)
                        val t3: TextView = speedPanel.requireChildView(R.id.btn_3)
                        val t4: TextView = speedPanel.requireChildView(R.id.btn_4)
                        val tvBinding = LayoutVideoSpeedPanelTvBinding(speedPanel, t25, t1, t2, t3, t4)
                        // Indices 0 through 4 follow the order t25, t1, t2, t3, t4.
                        t25.setOnClickListener(SpeedOptionClickListener(speedPanel, 0))
                        t1.setOnClickListener(SpeedOptionClickListener(speedPanel, 1))
                        t2.setOnClickListener(SpeedOptionClickListener(speedPanel, 2))
                        t3.setOnClickListener(SpeedOptionClickListener(speedPanel, 3))
                        t4.setOnClickListener(SpeedOptionClickListener(speedPanel, 4))
                        VideoPlayerKit.applyTvFocus(t25)
                        VideoPlayerKit.applyTvFocus(t1)
                        VideoPlayerKit.applyTvFocus(t2)
                        VideoPlayerKit.applyTvFocus(t3)
                        VideoPlayerKit.applyTvFocus(t4)
                        speedPanel.tvBinding = tvBinding
                    } else {
                        LayoutInflater.from(context).inflate(R.layout.layout_video_speed_panel, speedPanel)

                        val btn1: TextView = speedPanel.requireChildView(R.id.btn_1)
                        val btn2: TextView = speedPanel.requireChildView(R.id.btn_2)
                        val btn25: TextView = speedPanel.requireChildView(R.id.btn_25)
                        val btn3: TextView = speedPanel.requireChildView(R.id.btn_3)
                        val btn4: TextView = speedPanel.requireChildView(R.id.btn_4)
                        val increaseBtn: ImageView = speedPanel.requireChildView(R.id.increase_btn)
                        val resetBtn: ImageView = speedPanel.requireChildView(R.id.reset_btn)
                        val seekBar: SpeedPanelSeekBar = speedPanel.requireChildView(R.id.seek_bar)
                        val speedValue: TextView = speedPanel.requireChildView(R.id.speed_value)
                        val subtractionBtn: ImageView = speedPanel.requireChildView(R.id.subtraction_btn)
                        val binding = LayoutVideoSpeedPanelBinding(
                            speedPanel, btn1, btn2, btn25, btn3, btn4,
                            increaseBtn, resetBtn, seekBar, speedValue, subtractionBtn
                        )

                        seekBar.setOnSeekBarChangeListener(speedPanel)
                        increaseBtn.setOnClickListener(speedPanel)
                        subtractionBtn.setOnClickListener(speedPanel)
                        resetBtn.setOnClickListener(speedPanel)
                        btn1.setOnClickListener(speedPanel)
                        btn2.setOnClickListener(speedPanel)
                        btn25.setOnClickListener(speedPanel)
                        btn3.setOnClickListener(speedPanel)
                        btn4.setOnClickListener(speedPanel)
                        seekBar.max = 1000
                        ViewTints.tintSeekBar(seekBar, VideoPlayerKit.getAccentColor())

                        speedPanel.binding = binding
                    }
                    // A clickable panel consumes taps on its empty areas, so they do not fall
                    // through to views beneath it.
                    speedPanel.isClickable = true
                    // Set before addPanel so the animation applies to this panel.
                    parent.enterAnimation = PanelAnimation.FromBottom
                    parent.addPanel(
                        speedPanel,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
                action = "speed"
                showPlayerPanel = true
            }

            // Toggles between sensor portrait and sensor landscape based on the current
            // configuration. It needs this view's context to be an Activity.
            b.orientationLockBtn -> {
                val orientation =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    else
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                (context as Activity).requestedOrientation = orientation
                action = "orientation"
            }

            b.pictureInPicture -> {
                callback?.let { (it as VideoPlayerFragment).pipHelper?.enterPip() }
                action = "pip"
            }

            b.playlistBtn -> {
                callback?.let {
                    val fragment = it as VideoPlayerFragment
                    (fragment.viewBinding.panelContainer as PlayerPanelContainer)
                        .showPanel(PlaylistPanel(fragment.requireHostContext()))
                }
                action = "playlist"
                showPlayerPanel = true
            }

            // The target index is the current index plus one; prev below uses minus one, and
            // playAt receives it unchanged.
            b.next -> {
                val controller = videoPlayerController
                controller.playAt(controller.state.currentIndex + 1)
                action = "next"
            }

            b.prev -> {
                val controller = videoPlayerController
                controller.playAt(controller.state.currentIndex - 1)
                action = "prev"
            }

            b.contentCaptureBtn -> {
                callback?.let { (it as VideoPlayerFragment).captureFrame() }
                action = "capture"
            }

            // Both lock buttons share one icon. Locking calls hideControls after setLocked, then
            // removes the shadow and container from layout. Unlocking restores them and calls
            // showControls with auto-hide.
            b.lockBtnLeft, b.lockBtnRight -> {
                setLocked(!locked)
                val lockResId =
                    if (locked) R.drawable.player_ic_lock else R.drawable.player_ic_unlock
                b.lockBtnRight.setImageResource(lockResId)
                b.lockBtnLeft.setImageResource(lockResId)
                if (locked) {
                    hideControls()
                    b.controllerShadow.visibility = GONE
                    b.controllerContainer.visibility = GONE
                    action = "lock"
                } else {
                    b.controllerShadow.visibility = VISIBLE
                    b.controllerContainer.visibility = VISIBLE
                    showControls(true)
                    action = "unlock"
                }
            }

            b.moreBtn -> {
                callback?.let {
                    val fragment = it as VideoPlayerFragment
                    (fragment.viewBinding.panelContainer as PlayerPanelContainer)
                        .showPanel(MorePanel(fragment.requireHostContext(), fragment))
                }
                action = "more"
                showPlayerPanel = true
            }

            // The next mode is computed from the current state, and the state is then replaced
            // inside synchronized(controller) with only repeatMode changed.
            b.repeatModeBtn -> {
                val controller = videoPlayerController
                val nextMode = controller.state.repeatMode.next()
                synchronized(controller) {
                    controller.updateState(controller.state.copy(repeatMode = nextMode))
                }
            }

            b.resetScale -> {
                callback?.let { (it as VideoPlayerFragment).resetScale() }
            }
        }
        if (showPlayerPanel) {
            removeCallbacks(hideRunnable)
        } else {
            scheduleAutoHide()
        }
        if (!action.isNullOrBlank()) Analytics.logPlayerAction(action)
    }

    /**
     * Unregisters from the player and controller only if attachController ran. It also drops any
     * pending hide so the task does not run against a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::videoPlayerController.isInitialized) {
            videoPlayerController.stateObservable.removeObserver(stateObserver)
            videoPlayerController.player.listeners.remove(this)
        }
        removeCallbacks(hideRunnable)
    }

    /**
     * Gives the position label at least 110% of the duration label's width so the two line up. For
     * example, a 200 px duration sets minWidth to 220. The check skips setMinWidth when unchanged,
     * since that call requests another layout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val b = views
        b.apply {
            val w = (b.duration.measuredWidth * 1.1F).toInt()
            if (position.minWidth != w) {
                position.minWidth = w
            }
        }
    }

    override fun onBegin() {
    }

    /**
     * The duration label text is also read by onProgressChanged to build the seeking indicator.
     */
    override fun onPrepared() {
        views.duration.text = TimeFormat.formatMillis(videoPlayerController.player.duration)
    }

    /**
     * Reapplies PiP visibility using its current enabled flag, since visibility depends on the
     * player state. On END or IDLE, a CANCEL copied from the seek bar's stored down event ends any
     * drag still pressed on a visible bar.
     */
    override fun onStateChange(state: PlayerState) {
        val b = views
        updatePipButton(b.pictureInPicture.isEnabled)

        // 播放结束或空闲时，取消进度条上正在进行的触摸
        if (state == PlayerState.END || state == PlayerState.IDLE) {
            val seekBar = b.seekBar
            val downEvent = seekBar.downEvent
            if (downEvent != null && seekBar.isPressed && seekBar.visibility == VISIBLE) {
                val cancelEvent = MotionEvent.obtain(downEvent)
                cancelEvent.action = MotionEvent.ACTION_CANCEL
                seekBar.dispatchTouchEvent(cancelEvent)
            }
        }
    }

    override fun onDurationChanged(duration: Long) {
        views.duration.text = TimeFormat.formatMillis(videoPlayerController.player.duration)
    }

    /**
     * Maps milliseconds to bar units as position / duration * max. For example, 30000 of 120000 ms
     * with max 1000 gives 250. The primary progress is left alone while dragging so it does not
     * fight the finger. When duration is 0 or less, only the position text changes.
     */
    override fun onProgressChange(position: Long, bufferedPosition: Long) {
        val duration = videoPlayerController.player.duration
        val b = views
        if (duration > 0) {
            if (!b.seekBar.isDragging) {
                b.seekBar.progress =
                    (position * 1.0f / duration * b.seekBar.max).toInt()
            }
            b.seekBar.secondaryProgress =
                (bufferedPosition * 1.0f / duration * b.seekBar.max).toInt()
        }
        b.position.setText(TimeFormat.formatMillis(position))
    }

    override fun onSeek(seekPosition: Long) {
    }

    override fun onSubtitleUpdate(resultArg: SubtitleResult) {
    }

    override fun onTrackChanged(list: List<*>) {
    }

    /**
     * Pausing cancels the auto-hide so paused controls stay visible; playing restarts it.
     */
    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
        removeCallbacks(hideRunnable)
        if (playWhenReady) scheduleAutoHide()
        views.playPause.setImageResource(
            if (playWhenReady) R.drawable.player_ic_pause
            else R.drawable.player_ic_play
        )
    }

    override fun onVideoSizeChanged(px: Int, py: Int) {
    }

    override fun onStop() {
    }

    override fun onError() {
    }

    /**
     * Cancels the auto-hide for the whole drag and swaps resetScale for the seeking indicator.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        removeCallbacks(hideRunnable)
        val b = views
        b.progressSeekingIndicator.isVisible = true
        b.resetScale.isVisible = false
    }

    /**
     * Only user moves with an attached controller update the indicator. For example, progress 500
     * of max 1000 with a 60000 ms duration shows 30000 ms, followed by a slash and the duration
     * label text.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (::videoPlayerController.isInitialized && fromUser) {
            val progressStr = TimeFormat.formatMillis(
                (progress * 1.0f / seekBar.max * videoPlayerController.player.duration).toLong()
            )
            val b = views
            val duration = b.duration.text
            b.progressSeekingIndicator.text = "${progressStr}/${duration}"
            callback?.let { (it as VideoPlayerFragment).onSeekingChanged(true) }
        }
    }

    /**
     * Seeks to the same progress-to-time mapping as onProgressChanged and resumes playback if the
     * player had ended. It then restores resetScale to the last requested value and restarts the
     * auto-hide.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (::videoPlayerController.isInitialized) {
            val player = videoPlayerController.player
            val newPosition =
                (seekBar.progress * 1.0f / seekBar.max * player.duration).toLong()
            player.seekTo(newPosition, "SeekBar")
            if (player.state == PlayerState.END) {
                player.playWhenReady = true
            }
        }
        val b = views
        b.progressSeekingIndicator.isVisible = false
        b.resetScale.isVisible = seekIndicatorVisible

        callback?.let { (it as VideoPlayerFragment).onSeekingChanged(false) }
        // 拖动结束后重置自动隐藏计时器
        scheduleAutoHide()
    }

    /**
     * resetScale is shown only when requested and no drag is showing the seeking indicator. A
     * request made mid-drag is applied by onStopTrackingTouch.
     */
    fun setSeekIndicatorVisible(g: Boolean) {
        this.seekIndicatorVisible = g
        views.resetScale.isVisible = g && !views.progressSeekingIndicator.isVisible
    }

    // 抽取出来的更新逻辑，可以在外部或内部调用
    fun updatePipButton(enabled: Boolean) {
        // Stores enabled on the button. The button becomes visible only when enabled, with a
        // controller attached and a player that is not IDLE; otherwise it is GONE.
        val b = views
        b.pictureInPicture.isEnabled = enabled

        if (::videoPlayerController.isInitialized && videoPlayerController.player.state != PlayerState.IDLE) {
            b.pictureInPicture.isVisible = enabled
        } else {
            b.pictureInPicture.visibility = GONE
        }
    }

    companion object {
        const val NO_VALUE = 0
    }
}
