/*
 * Holds a package name as a key whose equality, hash and text all come from that name alone.
 */
package unnamed;

/** An installed app's icon, by package name, for Glide. */
public final class IconModel {
    public final String packageName;

    public IconModel(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the package names match, so equal models also share a hashCode.
        return o instanceof IconModel && ((IconModel) o).packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "icon:" + packageName;
    }
}
