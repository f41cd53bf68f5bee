package unnamed

import android.os.Bundle
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A value kept in a bundle under a key, read as a property; the default when the bundle lacks it. */
class BundleValueDelegate<T>(
    @JvmField val bundle: Bundle,
    @JvmField val key: String,
    @JvmField val defaultValue: T
) : ReadOnlyProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = (bundle.get(key) as T?) ?: defaultValue
}
