/*
 * Builds the flat list of home-screen items and publishes it through roots, together with a
 * loading flag. Each build reads the primary and device roots first, then adds library, network,
 * app and process roots chosen from the notifier's roots map. The current items of rootsSource are
 * appended last. A build runs once at construction and again on every rootsSource emission, and it
 * sets LiveData values directly, so it has to run on the main thread.
 */
package explorer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import app.ui.actions.HomeItem
import model.RootInfo

/**
 * Builds the home items from the roots cache and appends the items of [rootsSource].
 * The result is published through [roots].
 */
class NavRootsViewModel : ViewModel() {

    val rootsSource = MediatorLiveData<List<HomeItem>>()
    private val mergedRoots = MediatorLiveData<List<HomeItem>>()
    val roots: LiveData<List<HomeItem>> = mergedRoots

    private val mutableLoading = MutableLiveData<Boolean>(true)
    val loading: LiveData<Boolean> = mutableLoading

    private val primaryRoots = ArrayList<HomeItem>()
    private val extraRoots = ArrayList<HomeItem>()

    init {
        // The mediator only forwards the change; the emitted items are not used here, and
        // loadRoots reads rootsSource.value instead.
        mergedRoots.addSource(rootsSource) {
            loadRoots(false)
        }
        loadRoots(true)
    }

    /**
     * Synchronously builds the list from the roots cache and [rootsSource] and emits it.
     */
    fun loadRoots(showLoading: Boolean) {
        // Set to true and then back to false within the same call, so the true value is only
        // visible while this call runs.
        mutableLoading.value = showLoading
        val rootsCache = FileApp.app.contentNotifier

        // primaryRoots and extraRoots are reused between calls, so both are cleared before they
        // are filled again.
        primaryRoots.clear()
        val firstRoot = rootsCache.getPrimaryRoot()
        val primary = rootsCache.getSecondaryRoots()
        val primaryNeedAdd = rootsCache.getExtraRoots()
        val yetAnotherRoot = rootsCache.getExtendedRoot()
        val androidRoot = rootsCache.getDeviceRoot()
        // Example: when extended mode is off, every primary item is built with type 1; when it is
        // on, with type 2. Extra items always use type 2.
        val primaryDisabledType = if (!FileApp.isExtendedMode) 1 else 2

        firstRoot?.let {
            primaryRoots.add(HomeItem.fromRoot(it, primaryDisabledType))
        }
        primary.forEach { primaryRoots.add(HomeItem.fromRoot(it, primaryDisabledType)) }
        primaryNeedAdd.forEach { primaryRoots.add(HomeItem.fromRoot(it, primaryDisabledType)) }
        // The extended root is included only in extended mode, even when the cache provides one.
        if (yetAnotherRoot != null && FileApp.isExtendedMode) {
            primaryRoots.add(HomeItem.fromRoot(yetAnotherRoot, primaryDisabledType))
        }

        if (androidRoot != null) {
            primaryRoots.add(HomeItem.fromRoot(androidRoot, primaryDisabledType))
        }
        val cache = FileApp.app.contentNotifier
        val newList = ArrayList<RootInfo>()

        val mediaRoots = cache.rootsMap.get("com.velvonor.file.explorer.media.documents")
        for (root in mediaRoots) {
            // Media library roots are kept only when the 65536 bit of their flags is clear. The
            // find calls below add at most one downloads, documents, apps and archives root each,
            // in this fixed order.
            if (RootInfo.isMediaLibrary(root) && (root.flags and 65536) == 0) {
                newList.add(root)
            }
        }

        cache.rootsMap.get("com.velvonor.file.explorer.nonmedia.documents").find { it.isDownloadsLibrary() }?.let {
            newList.add(it)
        }
        cache.rootsMap.get("com.velvonor.file.explorer.nonmedia.documents").find { it.isDocumentsLibrary() }?.let {
            newList.add(it)
        }
        cache.favoriteRoot?.let { newList.add(it) }
        cache.rootsMap.get("com.velvonor.file.explorer.apps.documents").find { it.isApps() }?.let {
            newList.add(it)
        }
        cache.rootsMap.get("com.velvonor.file.explorer.nonmedia.documents").find { it.isArchivesLibrary() }?.let {
            newList.add(it)
        }

        // Server and transfer roots are offered only on devices that report Wi-Fi support.
        if (cache.context.packageManager.hasSystemFeature("android.hardware.wifi")) {
            cache.getServerRoot()?.let { newList.add(it) }
            cache.transferRoot?.let { newList.add(it) }
        }
        if (!FileApp.isLimited()) {
            cache.hostRoot?.let { newList.add(it) }
        }
        cache.cloudRoot?.let { newList.add(it) }
        cache.connectionsRoot?.let { newList.add(it) }
        cache.processRoot?.let { newList.add(it) }

        extraRoots.clear()

        for (rootInfo in newList) {
            extraRoots.add(HomeItem.fromRoot(rootInfo, 2))
        }

        // This item is built here rather than taken from the cache: it has a null authority and
        // the fixed root id "clean". deriveFields runs after the fields are set.
        if (FileApp.isExtendedMode) {
            val cleanRoot = RootInfo()
            cleanRoot.authority = null
            cleanRoot.rootId = "clean"
            cleanRoot.icon = R.drawable.ic_clean
            cleanRoot.flags = 2
            cleanRoot.title = "Clean RAM"
            cleanRoot.availableBytes = -1
            cleanRoot.deriveFields()
            extraRoots.add(HomeItem.fromRoot(cleanRoot, 2))
        }

        // The final order is primary items, then extra items, then the current rootsSource items,
        // or nothing more when rootsSource has no value yet.
        var fetchedRoots: List<HomeItem> = primaryRoots + extraRoots
        val prev = rootsSource.value

        fetchedRoots = fetchedRoots + (prev ?: emptyList())

        // Assigning the value directly dispatches it at once on the main thread, and every call
        // replaces the whole list.
        mergedRoots.value = fetchedRoots
        mutableLoading.value = false
    }
}
