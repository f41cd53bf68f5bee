package com.velvonor.module.player.video.player

/** The engine's state: loading an item, ready to play, nothing loaded, or at the end. */
enum class PlayerState {
    PREPARING, READY, IDLE, ENDED
}
