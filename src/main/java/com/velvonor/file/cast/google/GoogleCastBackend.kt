/*
 * Connects the app's casting interface to Google Cast. It discovers media routes, connects to a
 * chosen device and loads single items or whole queues onto the receiver. Playback, device, queue
 * and current-request state are mirrored into observable values, alongside a separate event
 * stream. A request that arrives before a session is connected is parked as pending with a
 * 90-second timeout, and bindSession loads it later. loadRequest moves loadGuard to the new
 * request's id, and updatePlaybackState publishes progress only while activeRequest carries that
 * same id. Teardown paths pass each dropped request's URLs to zb8.f, together with the URLs that a
 * surviving request still uses.
 */
package com.velvonor.file.cast.google

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.BasePendingResult
import com.velvonor.file.explorer.R

import java.lang.ref.WeakReference

import org.json.JSONObject

import unnamed.a22
import unnamed.a32
import unnamed.a5c
import unnamed.b32
import unnamed.be8
import unnamed.bf8
import unnamed.bzb
import unnamed.c22
import unnamed.c32
import unnamed.cdf
import unnamed.ce8
import unnamed.d32
import unnamed.dw5
import unnamed.dy8
import unnamed.fhg
import unnamed.g12
import unnamed.g3f
import unnamed.iy8
import unnamed.j22
import unnamed.jl1
import unnamed.k22
import unnamed.l46
import unnamed.m22
import unnamed.m26
import unnamed.m46
import unnamed.meg
import unnamed.n22
import unnamed.ndf
import unnamed.o22
import unnamed.off
import unnamed.pe8
import unnamed.pg8
import unnamed.r02
import unnamed.s02
import unnamed.s46
import unnamed.se8
import unnamed.t46
import unnamed.txa
import unnamed.u02
import unnamed.u46
import unnamed.uxa
import unnamed.v02
import unnamed.v12
import unnamed.v22
import unnamed.v46
import unnamed.vee
import unnamed.vg8
import unnamed.vm5
import unnamed.w12
import unnamed.w46
import unnamed.wg8
import unnamed.whf
import unnamed.wmc
import unnamed.x22
import unnamed.xng
import unnamed.y22
import unnamed.ymc
import unnamed.z22
import unnamed.zb8
import unnamed.zmc

/**
 * Google Cast 后端（[s02] 实现）。
 */
class GoogleCastBackend private constructor(context: Context) :
    s02, k22 {
  /**
   * Request whose progress updatePlaybackState publishes. It must be non-null there, and it is
   * replaced by a copy whose queue index follows the item the receiver reports as current.
   */
  var activeRequest: n22? = null
  /**
   * Last playing state built by updatePlaybackState. clearSession takes the resume position of a
   * retained queue from it, and fail republishes it when rolling back to an earlier request.
   */
  var confirmedPlayingState: d32? = null
  /**
   * Nesting count of startDiscovery calls. Only the first start registers the route callback, and
   * only the stop that brings the count back to zero removes it.
   */
  private var discoveryCount = 0
  /**
   * Request most recently handed to the receiver by loadRequest. cancel, fail and clearSession
   * clear it.
   */
  var loadingRequest: n22? = null
  private var mediaQueueChangedListener: dw5? = null
  private var pendingTimeout: Runnable? = null
  /**
   * Set to true only by connect, when it switches from a live session to another route.
   * bindSession, cancel, disconnect, failPending and the same-route branch of connect reset it to
   * false.
   */
  var preservePendingOnSessionEnd = false
  /**
   * Incremented by every load, queue removal, queue clear and local queue clear. removeQueueItem
   * and clearQueue hand the new value to their result callbacks.
   */
  var queueMutationGeneration = 0L
  /**
   * True while a removal or clear sent to the receiver has no result yet. updatePlaybackState
   * reuses it as the queue's loading flag.
   */
  var queueMutationPending = false
  private var remoteMediaClient: uxa? = null
  /**
   * Computed by disconnect. When no session exists it is consumed and reset immediately; otherwise
   * it stays set after the session is ended.
   */
  var retainQueueOnSessionEnd = false

  val appContext: Context = context.applicationContext
  private val castContext: v02 = v02.b(appContext)
  private val sessionManager: bzb = run {
    m26.z()
    castContext.c
  }
  private val mediaRouter: wg8 = wg8.d(appContext)
  /**
   * Route selector with a single control category, supplied both inside the bundle under
   * controlCategories and as the list itself.
   */
  private val routeSelector: pg8 = run {
    val category = g3f.r("CC1AD845")
    val categories = ArrayList<String>()
    if (!categories.contains(category)) {
      categories.add(category)
    }
    val bundle = Bundle()
    bundle.putStringArrayList("controlCategories", categories)
    pg8(bundle, categories)
  }
  private val mutableDevices: iy8 = zmc.a(emptyList<g12>())
  val mutableSessionState: iy8 = zmc.a(b32)
  val mutableEvents: dy8 = a5c.b(0, 16, null, 5)
  /**
   * Holds the pending request in its field a. Every read and write here synchronizes on the
   * coordinator, including the access inside the timeout runnable.
   */
  private val requestCoordinator = o22()
  /**
   * Holds the id of the request whose playback may be published. A null value, set by cancel and
   * the clear paths, blocks all progress updates.
   */
  val loadGuard = a22()
  private val mainHandler = Handler(Looper.getMainLooper())
  // 跟踪当前投出的请求，与 [mutableSessionState] 分开保存。
  val mutableCurrentRequest: iy8 = zmc.a(null)
  private val currentRequest: wmc = mutableCurrentRequest
  val mutableQueueState: iy8 = zmc.a(m22.d)
  private val queueState: wmc = mutableQueueState
  /**
   * Always true once constructed, because create returns r02 instead whenever Cast cannot be used.
   */
  private val available: Boolean = true
  private val devices: wmc = mutableDevices
  private val sessionState: wmc = mutableSessionState
  private val events: vm5 = mutableEvents

  private val remoteCallback = t46(this)
  /**
   * Positions and durations reported by this listener take precedence over direct client queries
   * in updatePlaybackState.
   */
  private val progressListener = txa { progress, duration -> updatePlaybackState(progress, duration) }
  private val sessionListener = w46(this)
  private val routeCallback = v46(this)

  /**
   * Registers the session listener before checking for an already connected session, so a backend
   * created mid-session starts out bound to it.
   */
  init {
    sessionManager.a(sessionListener)
    val session = sessionManager.c()
    if (session != null && session.a()) {
      bindSession(session)
    }
    refreshRoutes()
  }

  override fun getAvailable(): Boolean = available

  override fun getCurrentRequest(): wmc = currentRequest

  override fun getDevices(): wmc = devices

  override fun getEvents(): vm5 = events

  override fun getQueueState(): wmc = queueState

  override fun getSessionState(): wmc = sessionState

  override fun startDiscovery(context: Context) {
    // The count rises on every call, so that stops stay balanced, but only the first start does
    // any work.
    if (++discoveryCount > 1) return

    (mutableSessionState as ymc).j(b32, z22)
    // Registers routeCallback for routes matching routeSelector. The current route list is then
    // published at once rather than waiting for a callback.
    mediaRouter.a(routeSelector, routeCallback, 5)
    refreshRoutes()
  }

  override fun stopDiscovery(context: Context) {
    // Clamped at zero, so an extra stop cannot drive the count negative and block the next start.
    discoveryCount = (discoveryCount - 1).coerceAtLeast(0)
    if (discoveryCount > 0) return
    mediaRouter.i(routeCallback)
    // Only the discovery state z22 is reset to b32; a connecting, loading or connected state is
    // left as it is.
    if ((mutableSessionState as ymc).value == z22) {
      (mutableSessionState as ymc).l(null, b32)
    }
  }

  /**
   * Casts request to device. When a session on that device's route is already connected, the
   * request is loaded there without reconnecting.
   */
  override fun connect(activity: Activity, device: g12, request: n22) {
    val requestId = request.a
    // Looks the route up by id among the router's live routes, because a device picked from an
    // earlier list may no longer be present.
    val route =
        wg8.f().firstOrNull { candidate: vg8 ->
          candidate.c == device.a
        }
    if (route == null) {
      val error = appContext.getString(R.string.libcast_google_device_offline)
      mutableEvents.a(w12(error, requestId))
      val active =
          ((mutableCurrentRequest as ymc).value as n22?)?.takeIf { zb8.d.O(j22.GOOGLE_CAST) }
      // When a current request exists and zb8.d.O accepts GOOGLE_CAST, the failed request's URLs
      // go to zb8.f along with the current request's URLs. The error state is then published only
      // if activeRequest is still null.
      if (active != null) {
        zb8.f(contentUrls(request), contentUrls(active))
        if (activeRequest == null) {
          (mutableSessionState as ymc).l(null, a32(error, requestId))
        }
      } else {
        (mutableSessionState as ymc).l(null, a32(error, requestId))
        releaseMediaItems(request)
        zb8.d.C(j22.GOOGLE_CAST)
      }
      // Rebuilds the device list, which no longer contains the missing route.
      refreshRoutes()
      return
    }

    zb8.a(j22.GOOGLE_CAST, request)
    val existingSession = sessionManager.c()
    // The connected session is already on this route, so any pending request is replaced and the
    // new request is loaded directly.
    if (
        existingSession != null &&
            existingSession.a() &&
            wg8.g().c == route.c
    ) {
      preservePendingOnSessionEnd = false
      // A replaced pending request passes its URLs to zb8.f together with the URLs of the new
      // request and of the active request.
      clearPending()?.let { pending ->
        zb8.f(
            contentUrls(pending),
            contentUrls(request) + (activeRequest?.let { contentUrls(it) } ?: emptySet()),
        )
      }
      loadRequest(existingSession, request)
      return
    }

    // Records whether a live session exists on another route before the new route is selected. The
    // request then waits as pending until bindSession consumes it.
    preservePendingOnSessionEnd = existingSession != null && existingSession.a()
    storePending(request)
    (mutableSessionState as ymc).l(null, y22(device))
    route.l(true)
  }

  /**
   * With a connected session the request loads immediately. Otherwise it becomes pending and the
   * system device chooser is opened, and bindSession loads it after a connection.
   */
  override fun cast(activity: Activity, request: n22) {
    zb8.a(j22.GOOGLE_CAST, request)
    val session = sessionManager.c()
    if (session != null && session.a()) {
      loadRequest(session, request)
      return
    }

    storePending(request)
    showDeviceChooser(activity)
  }

  override fun cancel(requestId: Long) {
    // Matches the id against both the pending request and the loading request. An id that matches
    // neither returns early, so a stale cancel leaves a newer cast running.
    val pendingMatch =
        synchronized(requestCoordinator) { requestCoordinator.a }
            ?.takeIf { request -> request.a == requestId }
    val loadingMatch = loadingRequest?.takeIf { request -> request.a == requestId }
    if (pendingMatch == null && loadingMatch == null) return
    zb8.d(requestId)
    if (pendingMatch != null) {
      clearPending()?.let { released -> releaseMediaItems(released) }
    }
    if (loadingMatch != null) {
      releaseMediaItems(loadingMatch)
      loadingRequest = null
      synchronized(loadGuard) { loadGuard.a = null }
    }
    clearQueueRequest(requestId)
    preservePendingOnSessionEnd = false
    // Either branch ends with the state set to b32 below, without waiting for a session-end
    // callback.
    if (sessionManager.c() != null) {
      sessionManager.b(true)
    } else {
      wg8.k(2)
    }
    (mutableSessionState as ymc).l(null, b32)
    zb8.d.C(j22.GOOGLE_CAST)
  }

  /**
   * If client.F() is false, the command is not sent and uxa.E() is called instead; otherwise an
   * ndf command with code 3 is passed to uxa.H. play and stop follow the same pattern with codes 5
   * and 4.
   */
  override fun pause() {
    val client = remoteMediaClient ?: return
    m26.z()
    if (!client.F()) {
      uxa.E()
      return
    }
    uxa.H(ndf(client, 3, false))
  }

  override fun play() {
    val client = remoteMediaClient ?: return
    m26.z()
    if (!client.F()) {
      uxa.E()
      return
    }
    uxa.H(ndf(client, 5, false))
  }

  fun stop() {
    val client = remoteMediaClient ?: return
    m26.z()
    if (!client.F()) {
      uxa.E()
      return
    }
    uxa.H(ndf(client, 4, false))
  }

  /**
   * Does nothing when no remote client is bound.
   */
  override fun seek(position: Long) {
    remoteMediaClient?.v(position)
  }

  override fun disconnect() {
    preservePendingOnSessionEnd = false
    // Decided before the session is ended, so zb8.g can keep the current request alive across the
    // disconnection.
    retainQueueOnSessionEnd =
        zb8.g(j22.GOOGLE_CAST, (mutableCurrentRequest as ymc).value as n22?)
    if (sessionManager.c() != null) {
      sessionManager.b(true)
    } else {
      // Without a session no end callback will follow, so the session is cleared here and the
      // retain flag is consumed.
      val shouldRetainQueue = retainQueueOnSessionEnd
      retainQueueOnSessionEnd = false
      clearSession(shouldRetainQueue)
    }
  }

  override fun setVolume(percent: Int) {
    val session = sessionManager.c() ?: return
    // Percent is clamped to 0..100 and turned into a fraction. For example, 150 becomes 1.0 and 42
    // becomes 0.42. Failures are logged, not thrown.
    runCatching {
          session.f(percent.coerceIn(0, 100) / 100.0)
        }
        .onFailure { error -> Log.e(TAG, "set volume failed", error) }
  }

  fun adjustVolume(steps: Int) {
    val session = sessionManager.c() ?: return
    runCatching {
          m26.z()
          val castSession = session.i
          // Reads 0.0 when the cast session is not ready, so steps then count up from silence. For
          // example, 3 steps from 0.5 give 0.65, and -30 steps clamp to 0.0.
          val current =
              if (castSession != null && castSession.k()) {
                castSession.j()
                castSession.w
              } else {
                0.0
              }
          // 每一步调整 5% 音量
          session.f(
              (steps * 0.05 + current).coerceIn(0.0, 1.0)
          )
        }
        .onFailure { error -> Log.e(TAG, "adjust volume failed", error) }
  }

  /**
   * Reloads the current request starting at index. The copy gets a fresh id from nanoTime, so
   * loadGuard and cancel treat it as a new request. Returns null without a connected session or
   * when index is out of range.
   */
  override fun playQueueItem(index: Int): n22? {
    val current = (mutableCurrentRequest as ymc).value as n22? ?: return null
    val session = sessionManager.c()?.takeIf { cast -> cast.a() } ?: return null
    if (index !in current.b.indices) return null
    val request =
        current.copy(a = System.nanoTime(), c = index)
    zb8.a(j22.GOOGLE_CAST, request)
    loadRequest(session, request)
    return request
  }

  override fun removeQueueItem(index: Int) {
    val current = (mutableCurrentRequest as ymc).value as n22? ?: return
    if (((mutableQueueState as ymc).value as m22).c) return
    // Nothing happens when cdf.T returns null. When the remaining request is null, the whole queue
    // is cleared instead of removing one item.
    val removal = cdf.T(current, index) ?: return
    val queueRequest = removal.a
    if (queueRequest == null) {
      clearQueue()
      return
    }
    val session = sessionManager.c()?.takeIf { cast -> cast.a() }
    val client = remoteMediaClient
    // Without a live session and client, the edit is applied only to local state. Playback
    // bookkeeping is dropped, and the removed items' URLs go to zb8.f along with those of the
    // shortened request.
    if (session == null || client == null) {
      activeRequest = null
      confirmedPlayingState = null
      updateQueueRequest(queueRequest, false)
      zb8.f(
          contentUrls(removal.b),
          contentUrls(queueRequest),
      )
      return
    }
    // When removal.c is set, the shortened request is loaded afresh as a new cast instead of being
    // edited on the receiver.
    if (removal.c) {
      zb8.a(j22.GOOGLE_CAST, queueRequest)
      loadRequest(session, queueRequest)
      return
    }
    // The generation is bumped and the queue is marked loading before the remote call. u46
    // receives this generation together with the requests before and after the removal.
    val generation = ++queueMutationGeneration
    queueMutationPending = true
    val queue = mutableQueueState as ymc
    queue.l(null, m22.a(queue.value as m22, true))

    val mediaQueue = synchronized(client.a) {
      m26.z()
      client.e
    }
    m26.z()
    // 越界时队列项 ID 取 0
    val itemId =
        if (index >= 0 && index < mediaQueue.d.size) mediaQueue.d[index] as Int else 0
    val customData = JSONObject()
    m26.z()
    val result: BasePendingResult<*> =
        if (!client.F()) {
          uxa.E()
        } else {
          off(client, itemId, customData, 0).also { uxa.H(it) }
        }
    result.g(u46(generation, this, current, queueRequest, removal))
  }

  /**
   * Without a live session, clearRetainedQueue drops the queue locally. Otherwise the receiver is
   * sent ndf code 4, the same command stop sends, and s46 gets the new generation.
   */
  override fun clearQueue() {
    val current = (mutableCurrentRequest as ymc).value as n22? ?: return
    if (((mutableQueueState as ymc).value as m22).c) return
    val client = remoteMediaClient
    val session =
        sessionManager.c()?.takeIf { cast -> cast.a() }
    if (client == null || session == null) {
      clearRetainedQueue(current)
      return
    }

    val generation = ++queueMutationGeneration
    queueMutationPending = true
    val queue = mutableQueueState as ymc
    queue.l(null, m22.a(queue.value as m22, true))
    m26.z()
    val result: BasePendingResult<*> =
        if (!client.F()) {
          uxa.E()
        } else {
          ndf(client, 4, false).also { uxa.H(it) }
        }
    result.g(s46(generation, this, current, session))
  }

  /**
   * Steps one item forward and does nothing past the end. For example, at index 2 of 3 items, next
   * is 3 and is ignored.
   */
  fun playNextQueueItem() {
    val queue = getQueueState().value as m22
    val next = queue.b + 1
    if (next >= 0 && next < queue.a.size) {
      playQueueItem(next)
    }
  }

  /**
   * At index 0, previous is -1, so nothing is loaded.
   */
  fun playPreviousQueueItem() {
    val queue = getQueueState().value as m22
    val previous = queue.b - 1
    if (previous >= 0 && previous < queue.a.size) {
      playQueueItem(previous)
    }
  }

  /**
   * Sends the receiver-side item id directly. Unlike playQueueItem, this creates no new request
   * and leaves local queue state untouched.
   */
  fun playFromQueue(itemId: Int) {
    val client = remoteMediaClient ?: return
    val customData = JSONObject()
    m26.z()
    if (!client.F()) {
      uxa.E()
      return
    }
    uxa.H(off(client, itemId, customData, 1))
  }

  /**
   * Calls the listener at once, so it receives the current queue without waiting for a change.
   */
  fun setOnMediaQueueChangedListener(listener: dw5?) {
    mediaQueueChangedListener = listener
    notifyMediaQueueChanged()
  }

  /**
   * Reads the client's media queue while holding the client's lock. Returns null when no client is
   * bound.
   */
  fun getMediaQueue(): pe8? {
    val client = remoteMediaClient ?: return null
    synchronized(client.a) {
      m26.z()
      return client.e
    }
  }

  fun isConnectedBySession(): Boolean {
    val session = sessionManager.c()
    return session != null && session.a()
  }

  /**
   * Opens the route chooser by adding a 1x1 invisible route button to the content view and
   * clicking it in a posted runnable. The finally block removes the button even if the click
   * throws.
   */
  fun showDeviceChooser(activity: Activity) {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    // 隐藏的路由按钮，用于弹出系统的设备选择对话框
    val selector =
        bf8(activity).apply {
          visibility = View.INVISIBLE
          content.addView(this, ViewGroup.LayoutParams(1, 1))
        }
    m26.z()
    m26.z()
    val sharedCastContext = v02.c(appContext)
    if (sharedCastContext != null) {
      val castSelector = sharedCastContext.a()
      if (castSelector != null) {
        selector.setRouteSelector(castSelector)
      }
    }
    // The entry is a WeakReference, so this list does not keep the button, or the activity it
    // belongs to, from being collected.
    synchronized(u02.d) {
      u02.c.add(WeakReference(selector))
    }
    fhg.a(meg.CAST_DEFAULT_MEDIA_ROUTER_DIALOG)
    selector.post {
      try {
        selector.performClick()
      } finally {
        content.removeView(selector)
      }
    }
  }

  /**
   * Detaches any earlier client, attaches the listeners to this session's client and publishes the
   * connected device. It then either loads the pending request or publishes the current playback
   * state.
   */
  fun bindSession(session: v22) {
    preservePendingOnSessionEnd = false
    clearRemoteClient()
    m26.z()
    val client: uxa? = session.j
    if (client != null) {
      client.s(remoteCallback)
      client.a(
          progressListener,
          PROGRESS_INTERVAL_MS,
      )
    }
    remoteMediaClient = client
    (mutableSessionState as ymc).l(null, x22(toDevice(session)))
    refreshRoutes()
    notifyMediaQueueChanged()
    val pending = consumePending()
    if (pending != null) {
      loadRequest(session, pending)
      return
    }
    updatePlaybackState()
  }

  /**
   * Sends request to the receiver. A single item loads directly at the start position, while
   * several items become a queue starting at index request.c. If no media client exists, the
   * request goes to fail with the channel-unavailable message.
   */
  private fun loadRequest(session: v22, request: n22) {
    m26.z()
    val client: uxa = session.j ?: run {
      val error =
          appContext.getString(R.string.libcast_google_media_channel_unavailable)
      fail(request, error)
      return
    }

    // Bumping the generation means no earlier queue edit's callback value matches the current one
    // any longer. The pending-edit flag is also cleared.
    queueMutationGeneration += 1
    queueMutationPending = false
    // An earlier load that is still in flight and is not the active request is superseded. Its
    // URLs go to zb8.f together with those of the new request.
    loadingRequest
        ?.takeIf { old -> old.a != activeRequest?.a }
        ?.let { old -> zb8.f(contentUrls(old), contentUrls(request)) }
    loadingRequest = request
    updateQueueRequest(request, true)
    // loadGuard takes the new id right away, so updatePlaybackState stops publishing while
    // activeRequest still holds a different id.
    synchronized(loadGuard) { loadGuard.a = request.a }
    // The start position is clamped at zero; for example, -1 from request.b() starts at 0.
    val startPosition = request.b()
        .e
        .coerceAtLeast(0L)
    // If a d32 playing state is already shown, it is copied with the new id, start position, zero
    // duration and playing set to false. Otherwise a c32 loading state is published.
    val connected = (mutableSessionState as ymc).value as? d32
    val loadingState =
        if (connected != null) {
          connected.copy(toDevice(session), request.a, startPosition, 0L, false, request.b().c)
        } else {
          c32(toDevice(session), request.a)
        }
    (mutableSessionState as ymc).l(null, loadingState)
    val mediaRequest: BasePendingResult<*> =
        if (request.b.size == 1) {
          val item = toGoogleMediaInfo(request.b())
          val loadData =
              be8(
                  item,
                  null,
                  true,
                  startPosition,
                  1.0,
                  null,
                  null,
                  null,
                  null,
                  null,
                  null,
                  0L,
              )
          m26.z()
          if (!client.F()) {
            uxa.E()
          } else {
            whf(client, loadData, 1).also { uxa.H(it) }
          }
        } else {
          val queueItems =
              request.b.map { item: c22 ->
                val builder = se8.a(toGoogleMediaInfo(item))
                val writer = builder.a.m
                // 自动播放，并提前 20 秒预加载
                (writer.b as se8).f = true
                (writer.b as se8).i = 20.0
                builder.a()
              }
                  .toTypedArray()
          val startIndex = request.c
          val customData = JSONObject()
          m26.z()
          if (!client.F()) {
            uxa.E()
          } else {
            xng(client, queueItems, startIndex, startPosition, customData).also { uxa.H(it) }
          }
        }
    // s46 receives the request, the session and the start position to handle the load result.
    mediaRequest.g(s46(this, request, session, startPosition))
  }

  /**
   * Builds and publishes a d32 state for activeRequest. Hints come from the progress listener;
   * calls without hints query the client instead. Skipped unless loadGuard holds activeRequest's
   * id.
   */
  private fun updatePlaybackState(
      positionHint: Long? = null,
      durationHint: Long? = null,
  ) {
    val client = remoteMediaClient ?: return
    val session = sessionManager.c() ?: return
    val request = activeRequest ?: return
    val readyRequestId =
        synchronized(loadGuard) { loadGuard.a } ?: return
    if (readyRequestId != request.a) return

    // Finds the playing item by matching the receiver's current content id against item URLs. For
    // example, with items x, y and z playing y, the index is 1; a miss (-1) keeps the old index.
    val currentUrl = client.e()?.let { info -> info.d ?: "" }
    val queueIndex =
        request.b.indexOfFirst { item: c22 ->
          item.a == currentUrl
        }
    val active =
        request.copy(c = queueIndex.takeIf { it >= 0 } ?: request.c)
    activeRequest = active
    // The queue's loading flag mirrors queueMutationPending, so an edit still in flight stays
    // marked.
    updateQueueRequest(active, queueMutationPending)
    val previous = (mutableSessionState as ymc).value as? d32
    val device = toDevice(session)
    val fallbackDuration = previous?.d ?: 0L
    val playing: Boolean =
        client.m()
    val mediaInfo = client.e()
    val title: String? = mediaInfo?.g?.a("com.google.android.gms.cast.metadata.TITLE")
    m26.z()
    val castSession = session.i
    val volume: Double =
        if (castSession != null && castSession.k()) {
          castSession.j()
          castSession.w
        } else {
          0.0
        }
    // Converts the volume fraction to a truncated whole percent; for example, 0.456 becomes 45.
    val volumePercent = (volume * 100.0).toInt().coerceIn(0, 100)
    val currentPosition: Long =
        (positionHint ?: client.c()).coerceAtLeast(0L)
    // A zero or negative duration falls back to the previous state's duration, or to 0 when there
    // is none.
    val duration: Long = (durationHint ?: client.h())
        .takeIf { value -> value > 0 }
        ?: fallbackDuration
    val state =
        d32(
            device,
            readyRequestId,
            currentPosition,
            duration,
            playing,
            title,
            volumePercent,
        )
    confirmedPlayingState = state
    (mutableSessionState as ymc).l(null, state)
  }

  /**
   * Tears down local state after a session ends. With retainsQueue, the current request is kept,
   * moved to the last confirmed position or its item's start, and stays current. preservePending
   * leaves the pending request in place.
   */
  fun clearSession(
      retainsQueue: Boolean,
      preservePending: Boolean = false,
  ) {
    clearRemoteClient()
    val snapshot = (mutableCurrentRequest as ymc).value as n22?
    val retainedRequest =
        snapshot
            ?.takeIf { retainsQueue }
            ?.let { request ->
              val confirmedPosition = confirmedPlayingState?.c
              request.c(confirmedPosition ?: snapshot.b().e)
            }
    val releasedPendingRequest =
        if (preservePending) {
          null
        } else {
          clearPending()
        }
    val retainedUrls =
        retainedRequest?.let { contentUrls(it) } ?: emptySet()
    // Each distinct request id among the pending, loading, active and current requests is handled
    // once, skipping the retained one. Each gets zb8.d, and its URLs go to zb8.f with the retained
    // URLs.
    listOfNotNull(
            *arrayOf(
                releasedPendingRequest,
                loadingRequest,
                activeRequest,
                snapshot,
            ),
        )
        .distinctBy { request -> request.a }
        .filterNot { request ->
          retainedRequest != null && request.a == retainedRequest.a
        }
        .forEach { request ->
          zb8.d(request.a)
          zb8.f(
              contentUrls(request),
              retainedUrls,
          )
        }
    // The retained request also gets zb8.d, except when a pending request is being preserved.
    if (!preservePending && retainedRequest != null) {
      zb8.d(retainedRequest.a)
    }
    // With loadGuard cleared, any late progress callback returns before publishing.
    synchronized(loadGuard) { loadGuard.a = null }

    (mutableSessionState as ymc).l(null, b32)
    mutableEvents.a(v12)
    notifyMediaQueueChanged()
    loadingRequest = null
    activeRequest = null
    confirmedPlayingState = null
    queueMutationPending = false
    // Without a retained request, the current request and the queue fall back to their empty
    // defaults.
    if (retainedRequest != null) {
      updateQueueRequest(retainedRequest, false)
    } else {
      (mutableCurrentRequest as ymc).k(null)
      (mutableQueueState as ymc).k(m22.d)
      zb8.d.C(j22.GOOGLE_CAST)
      zb8.b()
    }
    refreshRoutes()
  }

  /**
   * Local counterpart of clearQueue for when no session is live. It forgets the pending, loading
   * and active requests, resets the queue state and releases the request's URLs.
   */
  private fun clearRetainedQueue(request: n22) {
    queueMutationGeneration += 1
    clearPending()
    synchronized(loadGuard) { loadGuard.a = null }
    loadingRequest = null
    activeRequest = null
    confirmedPlayingState = null
    queueMutationPending = false
    (mutableCurrentRequest as ymc).k(null)
    (mutableQueueState as ymc).k(m22.d)
    zb8.d(request.a)
    zb8.d.C(j22.GOOGLE_CAST)
    releaseMediaItems(request)
    zb8.b()
    notifyMediaQueueChanged()
  }

  /**
   * Handles a failed load. If a different request is active, loadGuard, the queue state and the
   * last confirmed playing state return to it. Otherwise the error state is published. An error
   * event is emitted in both cases.
   */
  fun fail(request: n22, message: String) {
    val requestId = request.a
    zb8.d(requestId)

    val previousPending =
        activeRequest?.takeIf { it.a != requestId }
    // With no active request, the failed request's URLs are released. If the failed request is
    // itself active, nothing is released here.
    if (previousPending != null) {
      zb8.f(
          contentUrls(request),
          contentUrls(previousPending),
      )
    } else if (activeRequest?.a != requestId) {
      releaseMediaItems(request)
    }

    if (loadingRequest?.a == requestId) loadingRequest = null
    if (previousPending != null) {
      synchronized(loadGuard) { loadGuard.a = previousPending.a }
      updateQueueRequest(previousPending, false)
      confirmedPlayingState?.let { confirmed ->
        (mutableSessionState as ymc).l(null, confirmed)
      }
      zb8.d.e0(j22.GOOGLE_CAST, previousPending.d)
    } else {
      // The loading flag is cleared only when the failed request is the current one.
      if (((mutableCurrentRequest as ymc).value as n22?)?.a == requestId) {
        val queue = mutableQueueState as ymc
        queue.l(null, m22.a(queue.value as m22, false))
      }
      (mutableSessionState as ymc).l(null, a32(message, requestId))
    }
    mutableEvents.a(w12(message, requestId))
  }

  /**
   * Fails the pending request with message. The error state and event are published even when
   * nothing was pending, in which case the id is null.
   */
  fun failPending(message: String) {
    preservePendingOnSessionEnd = false
    val request = clearPending()
    (mutableSessionState as ymc).l(null, a32(message, request?.a))
    mutableEvents.a(w12(message, request?.a))
    request?.let { pending ->
      val requestId = pending.a
      zb8.d(requestId)
      releaseMediaItems(pending)
      clearQueueRequest(requestId)
    }
    zb8.d.C(j22.GOOGLE_CAST)
  }

  /**
   * Replaces any pending request and restarts the 90-second timer. The new request shows as
   * current and loading straight away.
   */
  private fun storePending(request: n22) {
    pendingTimeout?.let { mainHandler.removeCallbacks(it) }
    synchronized(requestCoordinator) {
      requestCoordinator.a = request
    }
    updateQueueRequest(request, true)
    // 用户长时间未选择设备时放弃待投请求
    val timeout =
            Runnable {
              val pending =
                  synchronized(requestCoordinator) {
                    // Takes and clears the pending request under the lock, so the timeout does
                    // nothing if bindSession or cancel got there first.
                    requestCoordinator.a.also { requestCoordinator.a = null }
                  } ?: return@Runnable
              val requestId = pending.a
              val error =
                  appContext.getString(R.string.libcast_google_picker_timeout)
              (mutableSessionState as ymc).l(null, a32(error, requestId))
              mutableEvents.a(w12(error, requestId))
              zb8.d(requestId)
              releaseMediaItems(pending)
              clearQueueRequest(requestId)
              zb8.d.C(j22.GOOGLE_CAST)
              pendingTimeout = null
            }
    mainHandler.postDelayed(timeout, PENDING_REQUEST_TIMEOUT_MS)
    pendingTimeout = timeout
  }

  /**
   * Takes the pending request for loading and stops its timeout.
   */
  private fun consumePending(): n22? {
    pendingTimeout?.let { mainHandler.removeCallbacks(it) }
    pendingTimeout = null
    return synchronized(requestCoordinator) {
      requestCoordinator.a.also { requestCoordinator.a = null }
    }
  }

  /**
   * Removes the pending request without loading it and returns it, so callers can release its
   * URLs.
   */
  private fun clearPending(): n22? {
    pendingTimeout?.let { mainHandler.removeCallbacks(it) }
    pendingTimeout = null
    return synchronized(requestCoordinator) {
      requestCoordinator.a.also { requestCoordinator.a = null }
    }
  }

  /**
   * Resets the current request and queue only while they still belong to requestId, leaving a
   * newer cast untouched.
   */
  private fun clearQueueRequest(requestId: Long) {
    if (((mutableCurrentRequest as ymc).value as n22?)?.a == requestId) {
      (mutableCurrentRequest as ymc).k(null)
      (mutableQueueState as ymc).k(m22.d)
    }
  }

  /**
   * Passes every item URL and thumbnail URL of the request to zb8.f with an empty set of URLs to
   * keep.
   */
  fun releaseMediaItems(request: n22) {
    zb8.f(
        contentUrls(request),
        emptySet(),
    )
  }

  /**
   * Detaches progressListener and remoteCallback from the bound client. When no client is bound,
   * it only clears the field.
   */
  fun clearRemoteClient() {
    remoteMediaClient?.t(progressListener)
    val client = remoteMediaClient
    if (client != null) {
      m26.z()
      client.h.remove(remoteCallback)
    }
    remoteMediaClient = null
  }

  /**
   * Rebuilds the device list from the router's routes. It keeps routes other than the default one
   * that pass route.g and match routeSelector, marks the selected route, and sorts by device.b
   * ignoring case.
   */
  fun refreshRoutes() {
    val selectedRouteId = wg8.g().c
    val routes = wg8.f()
    val routeDevices =
        routes
            .asSequence()
            .filter { route: vg8 ->
              wg8.b()
              val defaultRoute = wg8.c().v
              // Until the router has a default route, every route is rejected and the message goes
              // to jl1.o.
              if (defaultRoute == null) {
                jl1.o("There is no default route.  The media router has not yet been fully initialized.")
                return@filter false
              }
              defaultRoute !== route &&
                  route.g &&
                  route.h(routeSelector)
            }
            .map { route: vg8 ->
              g12(
                  route.c,
                  route.d,
                  route.e ?: "",
                  j22.GOOGLE_CAST,
                  route.c == selectedRouteId,
                  null,
              )
            }
            .toList()
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { device: g12 -> device.b })
    (mutableDevices as ymc).l(null, routeDevices)
  }

  /**
   * Publishes request as current and rebuilds the queue state from its index and items, using the
   * given loading flag.
   */
  fun updateQueueRequest(
      request: n22,
      loading: Boolean,
  ) {
    (mutableCurrentRequest as ymc).k(request)
    (mutableQueueState as ymc).l(
        null,
        m22(
            request.c,
            request.b,
            loading,
        ),
    )
  }

  /**
   * The listener gets null whenever no connected session exists, even if a client is still bound.
   */
  fun notifyMediaQueueChanged() {
    val listener = mediaQueueChangedListener ?: return
    val mediaQueue = getMediaQueue()
    listener.invoke(if (!isConnectedBySession()) null else mediaQueue)
  }

  /**
   * The name falls back to the selected route's name when the cast device is unknown. The selected
   * flag is always true, matching how refreshRoutes marks the selected route.
   */
  fun toDevice(session: v22): g12 {
    m26.z()
    val castDevice: CastDevice? = session.k
    val routeId = wg8.g().c
    val name = castDevice?.g ?: wg8.g().d
    val description = castDevice?.h ?: ""
    return g12(routeId, name, description, j22.GOOGLE_CAST, true, null)
  }

  /**
   * Builds the receiver's MediaInfo from item.a and item.b. The MIME prefix picks the metadata and
   * stream types, the title is stored under the Cast TITLE key, and a non-blank thumbnail is added
   * as an image.
   */
  private fun toGoogleMediaInfo(item: c22): MediaInfo {
    val mimeType = item.b
    // 1 影片、3 音乐、4 图片、0 通用
    val mediaType =
        when {
          mimeType.startsWith("video/") -> 1
          mimeType.startsWith("audio/") -> 3
          mimeType.startsWith("image/") -> 4
          else -> 0
        }
    val metadata = ce8(mediaType)
    ce8.b(1, "com.google.android.gms.cast.metadata.TITLE")
    metadata.e.putString("com.google.android.gms.cast.metadata.TITLE", item.c)
    item.d
        ?.takeUnless { thumbnail -> thumbnail.isBlank() }
        ?.let { thumbnail -> metadata.d.add(vee(Uri.parse(thumbnail), 0, 0)) }
    // 图片不以流的方式播放，其余按缓冲流处理
    val streamType = if (!mimeType.startsWith("image/")) 1 else 0
    return MediaInfo(
        item.a,
        streamType,
        item.b,
        metadata,
        -1L,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        -1L,
        null,
        null,
        null,
        null,
    )
  }

  /**
   * Insertion-ordered union over all items; for example, two items sharing a thumbnail contribute
   * it once.
   */
  private fun contentUrls(request: n22): Set<String> {
    val urls = LinkedHashSet<String>()
    for (item in request.b) {
      urls.addAll(contentUrls(item))
    }
    return urls
  }

  /**
   * The item URL and its thumbnail, with a null thumbnail left out.
   */
  private fun contentUrls(item: c22): Set<String> = setOfNotNull(item.a, item.d)

  companion object {
    private const val PENDING_REQUEST_TIMEOUT_MS = 90_000L
    private const val PROGRESS_INTERVAL_MS = 500L
    private const val TAG = "GoogleCastBackend"

    // Returns r02 instead of a live backend on TV devices, when l46.d.b does not report
    // ConnectionResult.SUCCESS, or when construction throws.
    @JvmStatic
    fun create(context: Context): s02 {
      val isTv =
          ((context.resources.configuration.uiMode and
              Configuration.UI_MODE_TYPE_MASK) ==
              Configuration.UI_MODE_TYPE_TELEVISION)
      if (isTv) return r02
      if (l46.d.b(context, m46.a) != ConnectionResult.SUCCESS)
          return r02
      return runCatching({ GoogleCastBackend(requireNotNull(context.applicationContext)) })
          .onFailure { error -> Log.e(TAG, "create failed", error) }
          .getOrDefault(r02)
    }
  }
}
