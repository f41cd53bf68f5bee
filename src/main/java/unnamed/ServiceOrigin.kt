package unnamed

/** The origin of a download started for the foreground service, which keeps it running and notified. */
object ServiceOrigin
