package unnamed

/** The byte range asked of the server, first to last byte; last is -1 for "to the end". */
data class RangeRequest(val first: Long, val last: Long) {
    fun header(): String = if (last >= 0) "bytes=$first-$last" else "bytes=$first-"
}
