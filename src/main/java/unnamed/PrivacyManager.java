package unnamed;

/** The editor's privacy step, started before its views as contracts.AppResultContract(14). */
public final class PrivacyManager {
    public static final PrivacyManager INSTANCE = new PrivacyManager();

    private PrivacyManager() {
    }
}
