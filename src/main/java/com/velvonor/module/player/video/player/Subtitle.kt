package com.velvonor.module.player.video.player

import android.graphics.Bitmap

/**
 * The subtitle shown now: text lines, or pictures for bitmap subtitles. composed caches the
 * pictures drawn as one.
 */
class Subtitle(
    val lines: List<String>?,
    val images: List<Bitmap>?,
) {
    var composed: Bitmap? = null
}
