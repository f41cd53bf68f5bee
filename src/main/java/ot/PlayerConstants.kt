package ot

/** The player's network timeouts, in seconds: connect, read, write. */
object PlayerConstants {
    @JvmField
    val timeouts = intArrayOf(15, 30, 30)
}
