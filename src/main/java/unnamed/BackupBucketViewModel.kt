package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvonor.file.explorer.FileApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.RootInfo

/** The bucket screen's rows: each storage root with the bucket saved for it in the backup settings. */
class BackupBucketViewModel : ViewModel() {
    private val store = BackupStore(FileApp.instance)

    private val items = MutableLiveData<List<BucketItem>>()

    @JvmField
    val buckets: LiveData<List<BucketItem>> = items

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val saved = store.buckets()
            val roots = FileApp.app.contentNotifier.getRoots(RootInfo.AUTHORITY_STORAGE).filter {
                it.path != null && (it.isInternalStorage || it.isSecondaryStorage || it.isExternalStorage)
            }
            items.postValue(roots.map { root -> BucketItem(root, saved.firstOrNull { it.rootId == root.rootId }) })
        }
    }

    /** Saves the row's bucket; a new one comes back with its id. */
    fun save(item: BucketItem) {
        item.bucket = store.saveBucket(item.bucket ?: return)
    }
}
