package indicator;

/** The badge of the app that owns a folder: that app's icon, by package name, for Glide. */
public final class AppIndicatorModel {
    public final String packageName;

    public AppIndicatorModel(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppIndicatorModel && ((AppIndicatorModel) o).packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "indicator:" + packageName;
    }
}
