package fu

import iq.Sku

/**
 * Hears which plan of a SkusContainerView is selected; fromUser is false for the default one.
 */
fun interface SkuSelectListener {
    fun onSelectionChanged(sku: Sku?, fromUser: Boolean)
}
