/*
 * Supplies one shared SkuDetailsListener, INSTANCE, an anonymous subclass that overrides nothing.
 */
package app.billing;

import purchase.SkuDetailsListener;

public abstract class ProCallback implements SkuDetailsListener {

    public static final ProCallback INSTANCE = new ProCallback() {};
}
