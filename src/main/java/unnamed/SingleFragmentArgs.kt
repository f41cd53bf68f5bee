package unnamed

import android.os.Bundle
import kotlin.reflect.KProperty

/**
 * What SingleFragmentActivity hosts, from its intent's extras: the fragment's class name
 * ("fragment_class", empty when absent) and the fragment's arguments ("fragment_args").
 */
class SingleFragmentArgs(bundle: Bundle) {
    @JvmField
    val fragmentClassDelegate = BundleValueDelegate(bundle, KEY_FRAGMENT_CLASS, "")

    @JvmField
    val fragmentArgsDelegate = BundleValueDelegate(bundle, KEY_FRAGMENT_ARGS, Bundle())

    val fragmentClass: String by fragmentClassDelegate
    val fragmentArgs: Bundle by fragmentArgsDelegate

    companion object {
        const val KEY_FRAGMENT_CLASS = "fragment_class"
        const val KEY_FRAGMENT_ARGS = "fragment_args"

        /** The delegated properties, in the order fragmentClass, fragmentArgs. */
        @JvmField
        val properties: Array<KProperty<*>> = arrayOf(SingleFragmentArgs::fragmentClass, SingleFragmentArgs::fragmentArgs)
    }
}
