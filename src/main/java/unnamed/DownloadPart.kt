package unnamed

/**
 * One byte range of a download, [start, end], and how many of its bytes are written. The end is -1
 * while the length is unknown (a server without ranges that sends no length); it is set once the
 * body ends.
 */
class DownloadPart(
    @JvmField val start: Long,
    @JvmField @Volatile var end: Long
) {
    @JvmField
    @Volatile
    var downloaded: Long = 0

    val isDone: Boolean
        get() = end >= 0 && start + downloaded > end
}

/** The progress of one part, as DownloadProgress lists it. */
typealias zr8 = DownloadPart
