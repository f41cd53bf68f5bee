package unnamed

import android.net.Uri

/**
 * Where the backups of one type go on one storage root (uri: the root's folder). The type is the
 * backup lists' (0 folders, 1 videos, 2 images, 3 audio); period is the number of days between two
 * automatic backups (0: every run); label names the bucket's folder on the root (null: "Backup").
 */
data class BackupBucket(
    @JvmField val id: Long?,
    @JvmField val rootId: String,
    @JvmField val uri: Uri,
    @JvmField val type: Int,
    @JvmField val label: String?,
    @JvmField val period: Int
)
