package unnamed

/** A folder chosen for backup (type 0), or an album of the media of its type (1 videos, 2 images, 3 audio). */
data class BackupEntry(
    @JvmField val type: Int,
    @JvmField val path: String
)
