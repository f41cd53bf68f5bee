package fu

import iq.Sku

/**
 * One plan offered on the pro screen.
 */
class SkuEntry(val sku: Sku)
