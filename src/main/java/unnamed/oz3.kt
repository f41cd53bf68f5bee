package unnamed

/** Makes a service's downloader (kind 2: DownloaderForegroundService's manager). */
class oz3(private val kind: Int) : () -> DownloaderManager {
    override fun invoke(): DownloaderManager = DownloaderManager.getInstance()
}
