package unnamed;

/** An ad session's end: the user left the ad. */
public final class AdDismissedResult {
}
