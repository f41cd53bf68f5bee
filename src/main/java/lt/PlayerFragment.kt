/*
 * onViewCreated wraps the layout in a PlayerViewBinding and makes one VideoPlayerController. It
 * attaches the texture, control and panel views to that controller and registers this fragment as
 * listener or callback of each. It then observes the controller's state and starts the argument's
 * uri. Each state update redraws the loading spinner, the subtitle, the error message and the
 * controls. loadSubtitle parks a callback and opens the system document picker, and the result
 * handler hands that callback the picked uri.
 */
package lt

import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.files.FeatureFlags
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import com.velvonor.module.player.video.panels.SubtitleTrackSelectPanel
import com.velvonor.module.player.video.utils.PictureInPictureController
import dn.SubtitleDownloadCallback
import playercontrol.ControlCallback
import playercontrol.ViewListener
import playerui.PanelListener
import t9.PanelCallback
import views.PlayerViewBinding

/**
 * The video player screen: the video, its subtitle and controls over it, the panels, the
 * resume tip and the seek tip. It plays the uri of its "ARGS_URI" argument.
 */
class PlayerFragment : Fragment(), ControllerListener, ControlCallback, ViewListener,
    PopupMenu.OnMenuItemClickListener, PanelListener {

    /**
     * Both are set in onViewCreated, and touching either earlier throws, as a call to
     * updateSeekTip would.
     */
    lateinit var viewBinding: PlayerViewBinding
    lateinit var videoController: VideoPlayerController
    /**
     * Stays null unless FeatureFlags allows picture-in-picture.
     */
    var pipHelper: PictureInPictureController? = null

    /** Whether touches on the video act; the lock turns them off. */
    class TouchLockState {
        var touchEnabled = true
    }

    var touchLockState: TouchLockState? = TouchLockState()

    /** A key's action (-1: any) and what it does; true when it used the key. */
    class KeyBinding(val action: Int, val handler: (KeyEvent) -> Boolean)

    /**
     * Maps each key code to its binding, in two maps: a primary set and a fallback set.
     */
    class KeyBindings(val primaryBindings: Map<Int, KeyBinding>, val fallbackBindings: Map<Int, KeyBinding>)

    var keyBindings: KeyBindings? = null

    /**
     * Holds the callback of one subtitle pick between launch and result. A second pick before the
     * first returns replaces it.
     */
    private var pendingSubtitle: SubtitleDownloadCallback? = null

    /**
     * Registered as a field initializer, at construction, because the activity result API allows
     * registering only before the fragment is created.
     */
    private val subtitlePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val callback = pendingSubtitle
        // Cleared before use so the callback runs at most once. A cancelled pick, which brings a
        // null uri, drops the callback without calling it.
        pendingSubtitle = null
        if (uri != null && callback != null) callback.onSubtitleLoaded(uri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding = PlayerViewBinding(view)
        videoController = VideoPlayerController(this)
        videoController.listener = this
        val binding = viewBinding
        binding.textureView.listener = this
        binding.controlView.callback = this
        binding.textureView.attachToController(videoController)
        binding.controlView.attachToController(videoController)
        binding.panelContainer.attachToController(videoController)
        binding.panelContainer.setPanelListener(this)
        binding.stateCacheTipView.onRestartClicked = { videoController.restartCurrentItemWithoutStateCache() }
        // The PiP helper gets the engine's ExoPlayer directly. The control view's PiP button is
        // turned on only in this branch.
        if (FeatureFlags.supportsPictureInPicture) {
            pipHelper = PictureInPictureController(this, binding, videoController.videoPlayer.exoPlayer)
            binding.controlView.enablePictureInPicture(true)
        }
        // A tap on the video shows or hides the controls; while locked only the lock buttons show.
        binding.root.setOnClickListener { binding.controlView.toggleFade() }
        // Observing with the view's lifecycle removes the observer when the view is destroyed, so
        // a recreated view does not get two observers.
        videoController.stateLiveData.observe(viewLifecycleOwner) { state ->
            binding.loading.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            binding.subtitleView.isEnabled = state.isSubtitleEnabled
            // When subtitles are off, the view gets null, so no line of an earlier subtitle stays
            // on screen.
            binding.subtitleView.setSubtitle(if (state.isSubtitleEnabled) state.subtitle else null)
            videoController.videoPlayer.setSubtitleEnabled(state.isSubtitleEnabled)
            if (state.hasError) {
                // Shown on every state that has an error, not only on the first one.
                binding.msgView.showMessage(true, getString(R.string.player_error), 0L)
            }
            if (state.isCompleted || state.hasError) binding.controlView.fadeIn(false)
        }
        // Every binding acts on key down and returns true. The arrow keys seek by 10 000 ms, that
        // is 10 seconds, back or forward.
        keyBindings = KeyBindings(
            mapOf(
                KeyEvent.KEYCODE_SPACE to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.togglePlayPause(); true },
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.togglePlayPause(); true },
                KeyEvent.KEYCODE_DPAD_LEFT to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.seekDelta(-10_000L); true },
                KeyEvent.KEYCODE_DPAD_RIGHT to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.seekDelta(10_000L); true },
            ),
            mapOf(
                KeyEvent.KEYCODE_MEDIA_NEXT to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.playNext(); true },
                KeyEvent.KEYCODE_MEDIA_PREVIOUS to KeyBinding(KeyEvent.ACTION_DOWN) { videoController.playPrevious(); true },
            )
        )
        // The typed getParcelable exists from API 33, and older versions use the deprecated
        // untyped call. requireArguments throws when the fragment has no arguments.
        val uri = if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable("ARGS_URI", Uri::class.java)
        } else {
            @Suppress("DEPRECATION") requireArguments().getParcelable("ARGS_URI")
        }
        // Without a uri nothing loads, but the controls still fade in.
        if (uri != null) videoController.loadMediaInfoAndPlay(uri)
        binding.controlView.fadeIn()
    }

    /** Shows the position the seek bar is dragged to, or hides it. */
    fun updateSeekTip(text: String, show: Boolean) {
        viewBinding.seekTip.text = text
        viewBinding.seekTip.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** Lets the user pick a subtitle file for the media at uri; the callback gets it. */
    fun loadSubtitle(uri: Uri, callback: SubtitleDownloadCallback) {
        pendingSubtitle = callback
        // OpenDocument filters the picker by these MIME types. text/plain and
        // application/octet-stream widen the filter beyond the three subtitle types.
        subtitlePicker.launch(arrayOf("application/x-subrip", "text/vtt", "text/x-ssa", "text/plain", "application/octet-stream"))
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.subtitle_setting) {
            val panel = SubtitleTrackSelectPanel(requireContext())
            panel.callback = PanelCallback(this)
            viewBinding.panelContainer.showPanel(panel)
            return true
        }
        return false
    }

    override fun onShown() {
        // onShown fades the controls out, and onHidden does not bring them back.
        viewBinding.controlView.fadeOut()
    }

    override fun onHidden() {}

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // In picture-in-picture the controls fade and pipContainer is hidden. Leaving it shows the
        // container again but leaves the controls faded.
        if (isInPictureInPictureMode) viewBinding.controlView.fadeOut()
        viewBinding.pipContainer.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Makes the texture view measure again for the new screen size or orientation.
        viewBinding.textureView.requestLayout()
    }
}
