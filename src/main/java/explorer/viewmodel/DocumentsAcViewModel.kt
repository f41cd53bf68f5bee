/*
 * Sorts the document roots held by the app's content notifier into ordered drawer groups and
 * publishes them as LiveData. A refresh runs the fetch and grouping on the IO dispatcher and posts
 * the result back. The content observer runs on the main looper and starts a refresh on every
 * change; it is unregistered when the ViewModel is cleared, but registering it is left to the
 * caller. uiState must be set before the first refresh because the fetch reads it.
 */
package explorer.viewmodel

import fragment.RootsAdapter
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvonor.file.explorer.DisplayState
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.RootInfo
import model.RootsGroup
import util.ScanUtils

/**
 * Owns the grouped roots list; the list is replaced as a whole on each refresh and never edited in
 * place.
 */
class DocumentsAcViewModel : ViewModel() {
    /**
     * Starting with an empty list gives observers and containsPath a defined value before the
     * first refresh finishes.
     */
    private val mutableRoots: MutableLiveData<List<RootsGroup>> = MutableLiveData(emptyList())
    val roots : LiveData<List<RootsGroup>> get() = mutableRoots

    @JvmField
    val contentObserver: ContentObserver
    /**
     * Reading this before it is set throws, and the throw would happen inside the IO coroutine
     * started by updateRootsData.
     */
    lateinit var uiState: DisplayState

    init {
        val handler = Handler(Looper.getMainLooper())
        // onChange arrives on the main thread because of the handler, and updateRootsData then
        // moves the fetch off that thread.
        contentObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                updateRootsData()
            }
        }
    }

    override fun onCleared() {
        // Only the unregistering happens here; the coroutines launched in viewModelScope are
        // cancelled by the ViewModel itself.
        FileApp.app.contentResolver.unregisterContentObserver(contentObserver)
    }

    // Looks for the path among the roots of the bookmark group (type 6).
    fun containsPath(path: String?): Boolean {
        if (path == null) return false
        // Returns false until a refresh has posted groups, and whenever none of them is the
        // bookmark group.
        val groups = mutableRoots.value ?: return false
        return groups.asSequence()
            .filter { it.type == 6 }
            .flatMap { it.item }
            .filterIsInstance<RootsAdapter.RootItem>()
            .any { it.root?.path == path }
    }

    /**
     * Each call starts its own coroutine, so calls that come close together can run their fetches
     * at the same time.
     */
    fun updateRootsData() {
        viewModelScope.launch(Dispatchers.IO) {
            val data = FileApp.app.contentNotifier.getRoots(uiState)
            // postValue is needed because this runs off the main thread; if several results are
            // posted before the main thread runs, observers only receive the last one.
            mutableRoots.postValue(processRoots(data))
        }
    }

    // Sorts the roots into the groups shown in the drawer.
    private fun processRoots(data: Collection<RootInfo>): List<RootsGroup> {
        val joinedLists = ArrayList<RootsGroup>()
        val localStorageLists = ArrayList<Any>()
        val otherStorageLists = ArrayList<Any>()
        val libraryLists = ArrayList<Any>()
        val networkLists = ArrayList<Any>()
        val transferLists = ArrayList<Any>()
        val usbLists = ArrayList<Any>()
        val recentLists = ArrayList<Any>()
        val recentApps = ArrayList<Any>()
        val recentStorages = ArrayList<Any>()
        val storageLists = ArrayList<Any>()
        val mediaStorages = ArrayList<Any>()
        val cloudLists = ArrayList<Any>()
        val otherNetworks = ArrayList<Any>()
        val appLists = ArrayList<Any>()
        val mediaLibraryLists = ArrayList<Any>()
        val documentLibraryLists = ArrayList<Any>()
        val bookmarksList = ArrayList<Any>()
        val favoritesList = ArrayList<Any>()
        val appsMedia = ArrayList<Any>()
        val hostLists = ArrayList<Any>()

        // Each root goes only into the first branch whose test it passes, so moving a branch
        // changes where roots land.
        for (root in data) {
            if (root.isInternalStorage()) {
                ScanUtils.addRootItem(root, localStorageLists)
            } else if (root.isRecents()) {
                // libraryLists is written only here in this loop, so only the first recents root
                // is kept and any later ones are dropped.
                if (libraryLists.isEmpty()) {
                    ScanUtils.addRootItem(root, libraryLists)
                }
            } else if (root.isNetworkStorage()) {
                ScanUtils.addRootItem(root, networkLists)
            } else if (root.isTransfer()) {
                ScanUtils.addRootItem(root, transferLists)
            } else if (root.isShare()) {
                ScanUtils.addRootItem(root, usbLists)
            } else if (root.isServer()) {
                ScanUtils.addRootItem(root, hostLists)
            } else if (root.isAppDataStorage()) {
                ScanUtils.addRootItem(root, recentLists)
            } else if (root.isExternalStorage()) {
                ScanUtils.addRootItem(root, otherStorageLists)
            } else if (root.isAppBackup()) {
                ScanUtils.addRootItem(root, recentApps)
            } else if (root.isRootStorage()) {
                ScanUtils.addRootItem(root, recentStorages)
            } else if (RootInfo.isMediaLibrary(root)) {
                ScanUtils.addRootItem(root, mediaLibraryLists)
            } else if (root.isDocumentsLibrary() || root.isDownloadsLibrary() || root.isArchivesLibrary()) {
                ScanUtils.addRootItem(root, documentLibraryLists)
            } else if (RootInfo.isBookmark(root)) {
                ScanUtils.addRootItem(root, bookmarksList)
            } else if (root.isBookmarkFolder()) {
                favoritesList.add(RootsAdapter.BookmarkItem(root))
            } else if (root.isInternalStorage() || root.isExternalStorage() || root.isSecondaryStorage() || root.isRootStorage()) {
                if (root.isMediaStorage()) {
                    ScanUtils.addRootItem(root, mediaStorages)
                } else {
                    ScanUtils.addRootItem(root, storageLists)
                }
            } else if (root.isApps() || root.isProcesses()) {
                ScanUtils.addRootItem(root, appLists)
            } else if (root.isCloudStorage()) {
                ScanUtils.addRootItem(root, cloudLists)
            } else if (root.isRemoteStorage()) {
                ScanUtils.addRootItem(root, otherNetworks)
            } else if (root.isAppMediaRoot() || root.isAppDataRoot() || root.isAppObbRoot()) {
                ScanUtils.addRootItem(root, appsMedia)
            }
        }

        val app = FileApp.app
        // The group is created only if internal, generic, external or app-data storage is present;
        // media and root storages are then appended, but on their own they do not create the
        // group.
        if (localStorageLists.isNotEmpty() || storageLists.isNotEmpty() || otherStorageLists.isNotEmpty() || recentLists.isNotEmpty()) {
            localStorageLists.addAll(storageLists)
            localStorageLists.addAll(mediaStorages)
            localStorageLists.addAll(recentStorages)
            localStorageLists.addAll(otherStorageLists)
            localStorageLists.addAll(recentLists)
            joinedLists.add(RootsGroup(0, app.getString(R.string.group_storage), localStorageLists))
        }
        if (appsMedia.isNotEmpty()) {
            joinedLists.add(RootsGroup(1, app.getString(R.string.group_apps_media), appsMedia))
        }
        // USB and share roots show only when at least one transfer root exists, and they are
        // listed after the transfer roots.
        if (transferLists.isNotEmpty()) {
            transferLists.addAll(usbLists)
            joinedLists.add(RootsGroup(2, app.getString(R.string.group_transfer), transferLists))
        }
        // In limited mode, server roots never appear in the drawer.
        if (!FileApp.isLimited()) {
            cloudLists.addAll(hostLists)
        }
        cloudLists.addAll(networkLists)
        cloudLists.addAll(otherNetworks)
        // Unlike the other groups, the network and cloud group is always added, even when its list
        // is empty.
        joinedLists.add(RootsGroup(3, app.getString(R.string.group_network_cloud), cloudLists))
        // App backup roots are shown only together with an app or process root.
        if (appLists.isNotEmpty()) {
            if (recentApps.isNotEmpty()) {
                appLists.addAll(recentApps)
            }
            joinedLists.add(RootsGroup(4, app.getString(R.string.group_apps), appLists))
        }
        // The library group lists the kept recents root first, then media libraries, then
        // document, download and archive libraries. Example: with no recents root and one
        // downloads root, the group holds only that downloads root.
        if (mediaLibraryLists.isEmpty() && documentLibraryLists.isEmpty()) {
            if (libraryLists.isNotEmpty()) {
                joinedLists.add(RootsGroup(5, app.getString(R.string.group_library), libraryLists))
            }
        } else {
            libraryLists.addAll(mediaLibraryLists)
            libraryLists.addAll(documentLibraryLists)
            joinedLists.add(RootsGroup(5, app.getString(R.string.group_library), libraryLists))
        }
        // Bookmark folders come after the plain bookmarks, and either one alone is enough to
        // create group 6.
        if (favoritesList.isNotEmpty()) {
            bookmarksList.addAll(favoritesList)
        }
        if (bookmarksList.isNotEmpty()) {
            joinedLists.add(RootsGroup(6, app.getString(R.string.menu_bookmark), bookmarksList))
        }
        return joinedLists
    }
}
