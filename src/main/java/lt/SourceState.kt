package lt

/** Where an item was left: its id, a note, the position and the item's length, in milliseconds. */
data class SourceState(val mediaId: String, val extra: String, val position: Long, val duration: Long)
