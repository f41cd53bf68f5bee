package app.io

/** Closes, ignoring a null and any failure to close. */
fun closeQuietly(closeable: AutoCloseable?) {
  try {
    closeable?.close()
  } catch (e: Exception) {
  }
}
