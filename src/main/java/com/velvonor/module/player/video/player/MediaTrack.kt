package com.velvonor.module.player.video.player

/** The kinds of tracks a file can hold. */
enum class TrackType {
    VIDEO, AUDIO, SUBTITLE, OTHER
}

/**
 * One track of the playing item. groupIndex and trackIndex find it again among the engine's
 * track groups.
 */
data class MediaTrack(
    val type: TrackType,
    val label: String,
    val language: String?,
    val selected: Boolean,
    val groupIndex: Int,
    val trackIndex: Int,
)
