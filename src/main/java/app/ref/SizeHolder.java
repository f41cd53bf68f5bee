package app.ref;

/**
 * Mutable byte total shared by the clean-screen tasks: the scanners add to it under the items lock,
 * the cleaner adds each deleted item, and JunkResultUpdater shows it.
 */
public final class SizeHolder {
    public long size;
}
