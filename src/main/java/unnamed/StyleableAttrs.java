package unnamed;

import com.velvonor.file.explorer.R;

/**
 * Attribute arrays of the preference widgets, in the order their indices are read.
 */
public final class StyleableAttrs {
    /** 0: the message a user who is not pro is shown. */
    public static final int[] switchPreferenceWithPro = {R.attr.proMessage};
}
