/*
 * Shows a list of the current media's subtitle tracks, a switch that turns subtitles on or off,
 * and two entries for loading a local or a network subtitle. The view inflates its own layout in
 * the constructor and is handed to the host as-is by createView, which also stores the close
 * action. bindToVideoController must run before the list or the switch do anything: it stores the
 * controller, fills the list, registers the panel as a player listener and syncs the switch.
 * onTrackChanged refills the list, and onDismiss removes the listener again.
 */
package com.velvonor.module.player.video.panels

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvonor.file.explorer.R
import com.velvonor.module.player.video.VideoPlayerController
import com.velvonor.module.player.video.player.IVideoPlayer
import com.velvonor.module.player.video.player.MediaTrack
import com.velvonor.module.player.video.player.PlayerState
import com.velvonor.module.player.video.player.Subtitle
import com.velvonor.module.player.video.player.TrackType
import dn.SubtitleDownloadCallback
import jt.TrackSelectPanelBinding
import lt.PlayerFragment
import nt.PanelOwner
import nt.TrackAdapter
import playerpanel.PlayerPanel as VideoPanel
import t9.PanelCallback

class SubtitleTrackSelectPanel @SuppressLint("SetTextI18n") @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : ConstraintLayout(context, attrs, defStyleAttr), VideoPanel, IVideoPlayer.Listener {

    var closeSelf: () -> Unit = {}
    /**
     * Inflates the layout straight into this view and looks up each required view, throwing a
     * NullPointerException that names the first missing resource; the title is checked but not
     * kept in the binding.
     */
    private val viewBinding =
        run {
            LayoutInflater.from(context).inflate(R.layout.layout_video_track_select_panel, this, true)
            // Every view of the layout is required; report the first missing id
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
            val recyclerView = findViewById<RecyclerView>(R.id.recycler_view) ?: missingView(R.id.recycler_view)
            val textLocal = findViewById<TextView>(R.id.select_subtitle_local) ?: missingView(R.id.select_subtitle_local)
            val textNet = findViewById<TextView>(R.id.select_subtitle_net) ?: missingView(R.id.select_subtitle_net)
            val subtitleSwitch = findViewById<SwitchCompat>(R.id.subtitle_switch) ?: missingView(R.id.subtitle_switch)
            findViewById<TextView>(R.id.title) ?: missingView(R.id.title)
            TrackSelectPanelBinding(
                this,
                recyclerView,
                textLocal,
                textNet,
                subtitleSwitch)
        }

    private val adapter = TrackAdapter(this)
    var callback: PanelOwner? = null
    /**
     * Set only by bindToVideoController; every use is guarded with isInitialized, so events that
     * arrive before binding are dropped.
     */
    lateinit var videoPlayerController: VideoPlayerController

    init {
        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setBackgroundResource(R.drawable.player_dark_round_bg)
        // This also fires when bindToVideoController sets isChecked to a different value, so the
        // controller is sent back the state it just reported.
        viewBinding.subtitleSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (::videoPlayerController.isInitialized) {
                videoPlayerController.changeSubtitleEnableState(isChecked)
            }
        }

        // Appends the arrow once, at construction, to whatever text the layout gives this entry.
        viewBinding.textLocal.text = viewBinding.textLocal.text.toString() + " >"

        // Requires callback to be a PanelCallback whose target is a PlayerFragment, or the casts
        // throw ClassCastException. With no current media or no uri nothing is loaded, but the
        // panel still closes.
        viewBinding.textLocal.setOnClickListener {
            // The callback wraps the hosting player fragment
            callback?.let {
                ((it as PanelCallback).target as PlayerFragment).run {
                    val videoController: VideoPlayerController =
                        videoController
                    videoController.state.currentMedia()?.uri
                        ?.let { uri ->
                            loadSubtitle(
                                uri,
                                SubtitleDownloadCallback(
                                    2,
                                    this,
                                    uri
                                )
                            )
                        }
                }
            }
            closeSelf.invoke()
        }

        viewBinding.textNet.setOnClickListener {
            callback?.let {
                ((it as PanelCallback).target as PlayerFragment).run {
                    // Only a short toast is shown; nothing is fetched here.
                    Toast.makeText(requireContext(), "敬请期待", Toast.LENGTH_SHORT).show()
                }
            }
            closeSelf.invoke()
        }
    }

    /**
     * Replaces the adapter's items with the player's SUBTITLE tracks and redraws the whole list;
     * e.g. tracks [video, audio, subtitle, subtitle] give two rows.
     */
    private fun initTrackInfo() {
        if (!::videoPlayerController.isInitialized) return
        adapter.items = videoPlayerController.videoPlayer.tracks.filter { it.type == TrackType.SUBTITLE }
        adapter.notifyDataSetChanged()
    }

    /**
     * The view already inflated itself, so the inflater, parent and attachToRoot are ignored and
     * this panel is returned.
     */
    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        attachToRoot: Boolean,
        closeSelf: () -> Unit
    ): View {
        this.closeSelf = closeSelf
        return this
    }

    /**
     * The controller is stored first so that initTrackInfo passes its guard; the listener
     * registration then keeps the list current through onTrackChanged.
     */
    override fun bindToVideoController(controller: VideoPlayerController) {
        this.videoPlayerController = controller
        initTrackInfo()
        controller.run {
            videoPlayer.addListener(this@SubtitleTrackSelectPanel)
            viewBinding.subtitleSwitch.isChecked = state.isSubtitleEnabled
        }
    }

    override fun onStateChange(state: PlayerState) {
    }

    override fun onPrepared() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    override fun onBegin() {
    }

    override fun onProgressChange(position: Long, duration: Long) {
    }

    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
    }

    override fun onStop() {
    }

    override fun onComplete() {
    }

    override fun onError() {
    }

    override fun onTrackChanged(tracks: List<MediaTrack>) {
        initTrackInfo()
    }

    override fun onSubtitleUpdate(subtitle: Subtitle) {
    }

    override fun onFullVisibleToUser() {
    }

    /**
     * Undoes the addListener from bindToVideoController so the player stops calling this panel
     * once it is closed.
     */
    override fun onDismiss() {
        if (::videoPlayerController.isInitialized) {
            videoPlayerController.videoPlayer.listeners.remove(this@SubtitleTrackSelectPanel)
        }
    }

    /**
     * Width becomes a fraction of the offered width and height a fraction of the offered height,
     * both exact: 0.7 and 0.7 in landscape, 1.0 and 0.45 in portrait. In portrait, with 1080 by
     * 2000 offered, the panel measures 1080 by 900.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val fraction: Float
        val heightFraction: Float
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            heightFraction = 0.7f
            fraction = 0.7f
        } else {
            heightFraction = 1.0f
            fraction = 0.45f
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec((size * heightFraction).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(
                (MeasureSpec.getSize(heightMeasureSpec) * fraction).toInt(),
                MeasureSpec.EXACTLY
            ))
    }
}
