package consent;

/**
 * The user's consent to personalised ads. Stand-in for the consent SDK, which this build does not
 * have: consent counts as given, so nothing is asked.
 */
public class ConsentHelper {
    public final int mode;

    public ConsentHelper(int mode) {
        this.mode = mode;
    }
}
