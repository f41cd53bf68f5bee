package app.installer;

/**
 * The installer tables of the app analyzer (which store installed which apps) share this type.
 */
public interface InstallerData {
}
