package unnamed;

/** The looks ActivityStyles gives a screen. */
public enum ActivityStyle {
    /** Full screen on black, for an app-open ad. */
    APP_OPEN_AD
}
