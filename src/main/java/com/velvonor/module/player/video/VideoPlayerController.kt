/*
 * Wraps a single VideoPlayer2 instance with playlist handling, playback-progress caching, audio
 * focus and lifecycle handling, and publishes an immutable PlaybackState through LiveData.
 * Playback starts in playMediaAtIndex, which saves the outgoing item's progress, looks up any
 * cached progress for the new item and hands a MediaItemWithInfo to the player. The player then
 * calls back here: onPrepared may seek to the cached position, and onStateChange handles looping
 * when an item ends. Lifecycle pause, stop and destroy events save progress, pause playback or
 * release the player.
 */
package com.velvonor.module.player.video

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.velvonor.module.player.video.player.IVideoPlayer
import com.velvonor.module.player.video.player.MediaItem
import com.velvonor.module.player.video.player.MediaItemWithInfo
import com.velvonor.module.player.video.player.MediaSourceEntry
import com.velvonor.module.player.video.player.MediaTrack
import com.velvonor.module.player.video.player.PlayerCoreType
import com.velvonor.module.player.video.player.PlayerState
import com.velvonor.module.player.video.player.Subtitle
import com.velvonor.module.player.video.player.VideoPlayer2
import ao.PlayerCommand
import ht.MediaInfo
import app.files.FeatureFlags
import lt.ControllerListener
import lt.LoopMode
import lt.PlayerFragment
import lt.PlaybackState
import lt.SourceState
import lt.SourceStateCacheHelper
import mf.PipUtils
import com.velvonor.module.player.video.utils.AudioFocusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 管理视频播放器逻辑的控制器。
 * 它封装了VideoPlayer，并处理播放列表管理和状态同步。
 */
class VideoPlayerController(private val lifecycleOwner: LifecycleOwner) : IVideoPlayer.Listener,
    LifecycleEventObserver {
    companion object {
        private const val TAG = "VideoPlayerController"
    }

    /**
     * Every assignment goes through this setter, so observers of stateLiveData see each copy;
     * MutableLiveData.value may only be set on the main thread, so assignments must happen there.
     * The initializer writes the backing field directly and does not reach the LiveData.
     */
    var state: PlaybackState = PlaybackState(
        emptyList(), -1, true, null, false, Size(0, 0), LoopMode.All, false, false, true, 0
    )
        set(value) {
            field = value
            mutableStateLiveData.value = value
        }
    var listener: ControllerListener? = null
    private val mutableStateLiveData = MutableLiveData(state)
    val stateLiveData: LiveData<PlaybackState> = mutableStateLiveData
    /**
     * Set only when ON_PAUSE actually paused a playing player, so ON_RESUME restarts playback only
     * in that case and clears the flag.
     */
    private var autoPlayWhenResume: Boolean = false
    val videoPlayer = VideoPlayer2()

    @JvmField
    val stateCacheHelper = SourceStateCacheHelper()

    /**
     * Runs after videoPlayer is constructed, since both registrations need the controller and the
     * player to exist.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
        videoPlayer.addListener(this)
    }

    private val audioFocusManager = AudioFocusManager(videoPlayer.exoPlayer, lifecycleOwner.lifecycle)

    @JvmField
    var currentSourceStateCache: SourceState? = null

    private var currentLoadMediaInfoJob: Job? = null

    /**
     * Uses the setter, so this must stay below the mutableStateLiveData declaration, which is
     * initialized in declaration order.
     */
    init {
        state = state.copy(
            bufferedPercentage = videoPlayer.getBufferedPercentage()
        )
    }

    /**
     * Each stream becomes a source entry whose first two fields are both the stream URI, while the
     * item's own URI and title come from getStream(); the id is used as the cache key elsewhere.
     */
    fun convertMediaInfoToMediaItem(mediaInfo: MediaInfo, id: String): MediaItem {
        val sources = mediaInfo.streams.map {
            MediaSourceEntry(it.uri.toString(), it.uri.toString(), it.name)
        }
        return MediaItemWithInfo(
            id,
            mediaInfo.getStream().uri.toString(),
            mediaInfo.getStream().title,
            sources.toMutableList(),
            mediaInfo
        )
    }

    /**
     * Returns null and stores nothing when no item is loaded; otherwise it records id, position
     * and duration in the in-memory cache and persists them on an IO coroutine that is not tied to
     * the lifecycle, so the write can outlive the screen.
     */
    private fun putCurrentSourceStateToCache(): SourceState? {
        val mediaItem = videoPlayer.getCurrentMediaItem() ?: return null
        mediaItem as MediaItemWithInfo
        val mediaInfo = mediaItem.mediaInfo as MediaInfo
        val position = videoPlayer.getPosition()
        val duration = videoPlayer.getDuration()
        val sourceState = SourceState(mediaItem.id, "", position, duration)
        val id = mediaItem.id
        val originalUri = mediaInfo.originalUri
        stateCacheHelper.cache[id] = sourceState
        // 在后台持久化播放进度
        CoroutineScope(Dispatchers.IO).launch {
            SourceStateCacheHelper.persist(originalUri, sourceState, id)
        }
        return sourceState
    }

    fun togglePlayPause() {
        videoPlayer.setPlayWhenReady(!videoPlayer.isPlayWhenReady())
    }

    fun changeLoopMode(loopMode: LoopMode) {
        synchronized(this) {
            state = state.copy(loopMode = loopMode)
        }
    }

    fun changeSubtitleEnableState(isEnabled: Boolean) {
        synchronized(this) {
            if (isEnabled != state.isSubtitleEnabled) {
                state = state.copy(isSubtitleEnabled = isEnabled)
            }
        }
    }

    /**
     * Replaces the whole playlist with the single loaded item and starts it; the load runs on IO,
     * and the state change and playback run on the main thread.
     */
    fun loadMediaInfoAndPlay(uri: Uri) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val mediaInfo = MediaInfo.load(uri)
            withContext(Dispatchers.Main) {
                synchronized(this@VideoPlayerController) {
                    state = state.copy(playlist = listOf(mediaInfo))
                }
                playMediaAtIndex(0)
            }
        }
    }

    override fun onBegin() {}

    override fun onComplete() {}

    override fun onError() {
        synchronized(this) {
            state = state.copy(
                isLoading = false, hasError = true
            )
        }
    }

    /**
     * Reports playing only when play-when-ready is set and the player is not IDLE, so a stopped
     * player with the flag on still counts as not playing.
     */
    override fun onPlayWhenReadyChange(playWhenReady: Boolean) {
        synchronized(this) {
            state = state.copy(
                isPlaying = (playWhenReady && videoPlayer.getState() != PlayerState.IDLE)
            )
        }
    }

    /**
     * Restores only a cache entry for the same media id. Example: cached position 60000 and
     * duration 120000, current duration 120400: the gap of 400 is under 1000, the position exceeds
     * 10000 and the duration exceeds 30000, so it seeks. A cached position of 8000 would start
     * from zero.
     */
    override fun onPrepared() {
        val stateCache = currentSourceStateCache?.let {
            if (it.mediaId == (videoPlayer.getCurrentMediaItem() as MediaItemWithInfo?)?.id
                // 当前总时长大于要恢复的播放位置
                && videoPlayer.getDuration() > it.position
                // 当前总时长和要恢复的总时长在误差范围内
                && abs(videoPlayer.getDuration() - it.duration) < 1000L
                // 要恢复的播放位置必须是在有效位置范围内，且超过10秒
                && it.position > 10 * 1000L
                // 当前总时长是否大于30秒
                && videoPlayer.getDuration() > 30 * 1000L
            ) {
                // 需要跳到之前播放过的位置
                videoPlayer.seekTo(it.position)
                true
            } else false
        } == true
        // 请求音频焦点
        val audioManager = audioFocusManager.audioManager
        // On Oreo and above, the focus request is built once and reused on later preparations;
        // older versions use the stream-based call with transient gain.
        if (FeatureFlags.isOreoOrAbove) {
            if (audioFocusManager.focusRequest == null) {
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
                audioFocusManager.focusRequest = PipUtils.applyFocusRequestOptions(
                    PipUtils.newAudioFocusRequestBuilder().setAudioAttributes(attributes)
                ).setOnAudioFocusChangeListener(audioFocusManager).build()
            }
            val focusRequest = audioFocusManager.focusRequest!!
            PipUtils.requestAudioFocus(audioManager, focusRequest as AudioFocusRequest)
        } else {
            audioManager.requestAudioFocus(
                audioFocusManager,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }
        synchronized(this) {
            state = state.copy(
                isLoading = false,
                hasError = false,
                isCompleted = false,
                isPlaying = videoPlayer.isPlayWhenReady(),
                // reset buffered
                bufferedPercentage = videoPlayer.getBufferedPercentage()
            )
        }
        // The listener is assumed to be a PlayerFragment; the tip is shown only when a seek to a
        // saved position actually happened.
        listener?.let {
            val fragment = it as PlayerFragment
            if (stateCache) {
                // 显示已恢复播放进度的提示，3秒后隐藏
                val tipView = fragment.viewBinding.stateCacheTipView
                tipView.show()
            } else {
                fragment.viewBinding.stateCacheTipView.hide()
            }
        }
    }

    override fun onProgressChange(currentPosition: Long, duration: Long) {
    }

    override fun onStateChange(state: PlayerState) {
        when (state) {
            PlayerState.PREPARING -> {
                synchronized(this) {
                    this.state = this.state.copy(isLoading = true)
                }
            }

            PlayerState.READY -> {
                synchronized(this) {
                    this.state = this.state.copy(isLoading = false, isCompleted = false)
                }
            }

            PlayerState.IDLE -> {

            }

            PlayerState.ENDED -> {
                // The finished item's cache entry is dropped so it will not resume at its end; if
                // no item is loaded, the whole ENDED handling is skipped.
                val mediaId = stateCacheHelper.run {
                    val mediaId = (videoPlayer.getCurrentMediaItem() as MediaItemWithInfo?)?.id
                    mediaId?.let { remove(it) }
                    mediaId
                } ?: return
                when (this.state.loopMode) {
                    LoopMode.All -> {
                        if (this.state.playlist.isEmpty()) {
                            restartCurrentItemWithoutStateCache()
                        } else {
                            // Wraps to the start: with three items at index 2, (2 + 1) % 3 gives
                            // 0.
                            playMediaAtIndex((this.state.currentIndex + 1) % this.state.playlist.size)
                        }
                    }

                    LoopMode.Single -> restartCurrentItemWithoutStateCache()

                    // No further playback; the state only marks completion.
                    LoopMode.None -> {
                        this.state = this.state.copy(isCompleted = true)
                    }
                }
            }
        }
    }

    override fun onTrackChanged(selectedTracks: List<MediaTrack>) {

    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (autoPlayWhenResume) {
                    autoPlayWhenResume = false
                    if (videoPlayer.getCurrentMediaItem() != null && !videoPlayer.isPlayWhenReady()) {
                        videoPlayer.setPlayWhenReady(true)
                    }
                }
            }

            // Progress is saved on every pause, even when nothing was playing.
            Lifecycle.Event.ON_PAUSE -> {
                val isPlaying = videoPlayer.isPlayWhenReady()
                if (isPlaying) {
                    videoPlayer.setPlayWhenReady(false)
                    autoPlayWhenResume = true
                }
                putCurrentSourceStateToCache()
            }

            // Releases the player together with the owner; the controller is not meant to play
            // after this.
            Lifecycle.Event.ON_DESTROY -> {
                videoPlayer.release()
            }

            else -> {}
        }
    }

    /**
     * A second save point in addition to ON_PAUSE, triggered by the player's own stop callback.
     */
    override fun onStop() {
        putCurrentSourceStateToCache()
    }

    override fun onSubtitleUpdate(subtitle: Subtitle) {
        synchronized(this) {
            state = state.copy(subtitle = subtitle)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        synchronized(this) {
            state = state.copy(videoSize = Size(width, height))
        }
    }

    /**
     * Saves the outgoing item before stop so its position is still readable, and cancels any
     * pending load. An out-of-range index returns after that save, leaving the current item
     * untouched.
     */
    fun playMediaAtIndex(index: Int) {
        putCurrentSourceStateToCache()
        currentLoadMediaInfoJob?.cancel()
        val mediaInfo = state.playlist.getOrNull(index) ?: return
        videoPlayer.stop()
        synchronized(this) {
            state = state.copy(
                currentIndex = index,
                isLoading = true,
                subtitle = null,
                hasError = false,
                videoSize = Size(0, 0),
                isCompleted = false
            )
        }
        // The cache lookup uses the originalUri string, the same id convertMediaInfoToMediaItem
        // assigns, so progress saved earlier for this URI is found. The job handle is cleared on
        // the main thread before playback starts.
        currentLoadMediaInfoJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val id = mediaInfo.originalUri.toString()
            currentSourceStateCache = stateCacheHelper.cache[id]
            val mediaItem = convertMediaInfoToMediaItem(mediaInfo, id)
            withContext(Dispatchers.Main) {
                currentLoadMediaInfoJob = null
                videoPlayer.play(mediaItem)
            }
        }
    }

    /**
     * Does not wrap: on the last item, index + 1 is out of range and playMediaAtIndex ignores it.
     */
    fun playNext() {
        playMediaAtIndex(state.currentIndex + 1)
    }

    fun playPrevious() {
        playMediaAtIndex(state.currentIndex - 1)
    }

    /**
     * Re-prepares the current item without changing state; hasError is cleared only by a later
     * onPrepared.
     */
    fun retry() {
        videoPlayer.prepare()
    }

    /**
     * Removing both the stored entry and the field means the next onPrepared finds nothing to
     * restore and starts from zero.
     */
    fun restartCurrentItemWithoutStateCache() {
        currentSourceStateCache?.let {
            // The stored entry is removed and currentSourceStateCache is cleared as well.
            stateCacheHelper.remove(it.mediaId)
        }
        currentSourceStateCache = null
        state = state.copy(isCompleted = false)
        videoPlayer.prepare()
    }

    /**
     * The sum is clamped to the range 0 to duration: position 5000 with delta -10000 gives -5000,
     * which becomes 0.
     */
    fun seekDelta(deltaMs: Long) {
        videoPlayer.seekTo(
            (videoPlayer.getPosition() + deltaMs)
                .coerceAtMost(videoPlayer.getDuration())
                .coerceAtLeast(0)
        )
    }

    /**
     * Does nothing if the resolution is unchanged. Otherwise it saves progress, changes the
     * resolution on the current MediaInfo in place and replays the same index, whose cache lookup
     * restores the saved position if the durations still match.
     */
    fun switchResolution(resolution: Int) {
        if (state.currentMediaInfo()?.resolution == resolution) return
        putCurrentSourceStateToCache()
        state.currentMediaInfo()?.apply {
            this.resolution = resolution
        }
        this.playMediaAtIndex(state.currentIndex)
    }

    /**
     * The saved progress is assigned directly to currentSourceStateCache, because re-preparing
     * does not go through playMediaAtIndex; the next onPrepared can then seek back to it. The
     * player is stopped, released and prepared again in that order.
     */
    fun switchPlayerCore(type: PlayerCoreType) {
        if (videoPlayer.playerCoreType == type) return
        currentSourceStateCache = putCurrentSourceStateToCache()
        Log.i("VideoPlayer", "updatePlayerType from ${videoPlayer.playerCoreType} to $type")
        videoPlayer.playerTypeChanged = true
        if (videoPlayer.playerCoreType != type) {
            videoPlayer.playerCoreType = type
            videoPlayer.dispatchCommand(PlayerCommand(6))
            videoPlayer.stop()
            videoPlayer.release()
            videoPlayer.prepare()
        }
    }
}
