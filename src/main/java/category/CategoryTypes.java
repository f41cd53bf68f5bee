package category;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The categories of the recent files: apk, archive, audio, doc, image, other and video. */
public final class CategoryTypes {
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
            "apk", "archive", "audio", "doc", "image", "other", "video"));

    private CategoryTypes() {
    }

    /** The category's type, or null for none (all files) or an unknown one. */
    public static String typeOf(String category) {
        return category != null && TYPES.contains(category) ? category : null;
    }
}
