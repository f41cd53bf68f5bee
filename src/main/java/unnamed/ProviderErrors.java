package unnamed;

import android.util.Log;

/** Failures of the documents providers that the caller only sees as a missing answer. */
public final class ProviderErrors {
    private ProviderErrors() {
    }

    public static void reportMissingDocument(String documentId) {
        Log.w("DocumentsProvider", "No document " + documentId);
    }
}
