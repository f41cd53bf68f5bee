/*
 * Holds how subtitles look: text size, colours and bold, plus three switches deciding whether the
 * shadow, background and outline colours apply.
 */
package com.velvonor.file.media.video.utils

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class SubtitleStyle(
    val textSizeSp: Int = 14,       // default 14sp
    val textColor: Int = Color.WHITE,
    val textBold: Boolean = false,
    val shadowColor: Int = Color.BLACK,
    val bgColor: Int = Color.BLACK,
    val outlineColor: Int = Color.GRAY,
    val useShadow: Boolean = false,
    val useBackground: Boolean = false,
    val useOutline: Boolean = false
) {
    companion object {
        /**
         * The constructor does not check textSizeSp against these bounds.
         */
        const val MIN_TEXT_SIZE = 12   // minimum 12sp
        const val MAX_TEXT_SIZE = 30   // maximum 30sp
    }
}
