/*
 * Formats a millisecond count as clock text, clamping negatives to zero.
 */
package timeformat

import java.util.Locale

/** Player times: 75000 ms is "01:15", 3725000 ms is "1:02:05". */
object TimeFormatter {
    @JvmStatic
    fun formatTime(millis: Long): String {
        // Integer division drops the sub-second part: 1999 ms gives 1 second.
        val seconds = (if (millis < 0) 0 else millis) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        // Hours appear only from 3600 s.
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.ROOT, "%02d:%02d", m, s)
    }
}
