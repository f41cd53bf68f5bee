package com.velvonor.module.player.video.player

/** One source of an item: its id, its address and the name shown for it. */
data class MediaSourceEntry(val id: String, val uri: String, val name: String?)

/** An item the player plays: the source it opens and the others it could switch to. */
open class MediaItem(
    val id: String,
    val uri: String,
    val title: String?,
    val sources: MutableList<MediaSourceEntry>,
)

/** An item with what it was made from (an ht.MediaInfo). */
class MediaItemWithInfo(
    id: String,
    uri: String,
    title: String?,
    sources: MutableList<MediaSourceEntry>,
    val mediaInfo: Any,
) : MediaItem(id, uri, title, sources)
