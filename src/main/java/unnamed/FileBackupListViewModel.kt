package unnamed

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.velvonor.file.explorer.backup.FileBackupWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.DocumentInfo

/**
 * One backup list (type 0 folders, 1 videos, 2 images, 3 audio): its entries from the backup
 * settings, whether they are loading (state), and whether a backup is queued or running (taskState).
 */
class FileBackupListViewModel(app: Application, @JvmField val type: Int) : AndroidViewModel(app) {
    private val store = BackupStore(app)
    private val workManager = WorkManager.getInstance(app)

    @JvmField
    val state = MutableLiveData(true)

    private val items = MutableLiveData<List<BackupEntry>>()

    @JvmField
    val entries: LiveData<List<BackupEntry>> = items

    @JvmField
    val taskState: LiveData<Boolean> = workManager.getWorkInfosForUniqueWorkLiveData(WORK_NAME)
        .map { infos -> infos.any { !it.state.isFinished } }

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch(Dispatchers.IO) {
            items.postValue(store.entries().filter { it.type == type })
            state.postValue(false)
        }
    }

    /** Runs the backup worker now, unless a run is already queued or running. */
    fun backup() {
        workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(FileBackupWorker::class.java))
    }

    /** Adds the folder picked in the chooser (a document uri) as an entry of this list. */
    fun add(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val path = try {
                DocumentInfo.fromUri(getApplication<Application>().contentResolver, uri).path
            } catch (e: Exception) {
                null
            }
            if (path != null) store.addEntry(BackupEntry(type, path))
            reload()
        }
    }

    /** Cancels the backup of this list's entries: they leave the backup settings. */
    fun cancel() {
        viewModelScope.launch(Dispatchers.IO) {
            store.removeEntries(type)
            reload()
        }
    }

    companion object {
        const val WORK_NAME = "file_backup"

        /** Makes the view model of the list of the given type. */
        @JvmStatic
        fun factory(app: Application, type: Int) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FileBackupListViewModel(app, type) as T
        }
    }
}
