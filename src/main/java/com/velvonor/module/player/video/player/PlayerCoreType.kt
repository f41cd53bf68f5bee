package com.velvonor.module.player.video.player

/** The engines the player can run on; this build has media3's ExoPlayer. */
enum class PlayerCoreType {
    EXO
}
