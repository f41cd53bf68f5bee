package common

/**
 * System bar sizes read once per process.
 */
object InsetsHelper {
    /** The navigation bar's height in pixels; -1 until it was read. */
    @JvmField
    var navigationBarHeight = -1
}
