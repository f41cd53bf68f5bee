/*
 * Static helpers for the app-info screens: integer-coded state conversions, string-building
 * shortcuts, clipboard copying and inflation of simple title/summary rows. Several families map
 * small integers to names and back, all starting at 1: view visibility states, HTTP methods,
 * transfer directions and states, fragment operations and JSON tokens. parseDirection and
 * parseTransferState throw on unknown names, while indexOfHttpMethod returns 0. Code-to-name
 * functions either throw or return the text "null" for unknown codes, so callers must stay within
 * each family's range.
 */
package app.info;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import java.util.Objects;

import app.util2.AppUtils;

public final class AppInfoUtils {

    // state: 1 = removed, 2 = visible, 3 = gone, 4 = invisible
    public static void applyVisibilityState(int state, View view) {
        // State 0 is rejected with a NullPointerException, since valid codes start at 1.
        if (state == 0) throw null;
        // Subtracting one gives cases 0 to 3. The removed state falls through case 0 to the
        // removal code after the switch, and any other code returns without changing the view.
        switch (state - 1) {
            default: {
                return;
            }
            case 3: {
                // Each branch builds and writes its message only when the FragmentManager tag is
                // loggable at VERBOSE.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                return;
            }
            case 2: {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(View.GONE);
                return;
            }
            case 1: {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                return;
            }
            case 0: 
        }
        // Removal detaches the view from its parent. A view with no parent is left alone rather
        // than failing.
        ViewGroup viewGroup = (ViewGroup)view.getParent();
        if (viewGroup == null) return;
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + viewGroup);
        }
        viewGroup.removeView(view);
    }

    public static int visibilityToState(int visibility) {
        // Maps View.VISIBLE to 2, INVISIBLE to 4 and GONE to 3. State 1 has no
        // visibility value, and any other input throws.
        if (visibility == View.VISIBLE) {
            return 2;
        }
        if (visibility == View.INVISIBLE) {
            return 4;
        }
        if (visibility == View.GONE) {
            return 3;
        }
        throw new IllegalArgumentException(AppInfoUtils.concatWithInt("Unknown visibility ", visibility));
    }

    public static int getViewState(View view) {
        // A visible view with alpha 0 counts as invisible (4), since it is laid out but shows
        // nothing. A visible view with alpha 0.5 maps to 2.
        if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) {
            return 4;
        }
        return AppInfoUtils.visibilityToState(view.getVisibility());
    }

    /**
     * Linear search over codes 1 to 9, comparing names case-insensitively, so "post" gives 3. No
     * match, including a null name, gives 0.
     */
    public static int indexOfHttpMethod(String name) {
        for (int method : AppInfoUtils.getHttpMethods()) {
            if (AppInfoUtils.httpMethodName(method).equalsIgnoreCase(name)) {
                return method;
            }
        }
        return 0;
    }

    public static int[] getHttpMethods() {
        // Returns a new array on each call, so a caller changing it does not affect later calls.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    public static void addNormalItem(LayoutInflater layoutInflater, ViewGroup parent, int titleRes, String text, int descriptionRes) {
        // Null or empty text adds nothing, so absent values leave no blank row in the parent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Inflated unattached, filled with title and summary, then added to the parent. The click
        // and long-click handlers receive the same title resource and text.
        View view = layoutInflater.inflate(R.layout.appi_app_info_normal_item, parent, false);
        ((TextView)view.findViewById(android.R.id.title)).setText(titleRes);
        ((TextView)view.findViewById(android.R.id.summary)).setText(text);
        parent.addView(view);
        view.setOnClickListener(new InfoDialogClickListener(titleRes, text, descriptionRes));
        view.setOnLongClickListener(new CopyTextLongClickListener(titleRes, text));
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        // RecyclerView.exceptionLabel() is package-private; this is the same text.
        stringBuilder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        // Returns the builder's whole content, including anything it held before this call.
        return stringBuilder.toString();
    }

    public static void appendFour(StringBuilder stringBuilder, String first, String second, String third, String fourth) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        stringBuilder.append(third);
        stringBuilder.append(fourth);
    }

    public static void appendStringResource(Context context, int stringRes, StringBuilder stringBuilder, String suffix) {
        stringBuilder.append(context.getString(stringRes));
        stringBuilder.append(suffix);
    }

    /**
     * These append helpers write into the caller's builder in argument order. The AndGet forms
     * return the builder's full text, not only the appended part.
     */
    public static String appendThreeAndGet(StringBuilder stringBuilder, String first, String second, String third) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        stringBuilder.append(third);
        return stringBuilder.toString();
    }

    public static String appendTwoAndGet(StringBuilder stringBuilder, String first, String second) {
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    public static void appendWithSeparator(StringBuilder stringBuilder, String first, char separator, String second) {
        stringBuilder.append(first);
        stringBuilder.append(separator);
        stringBuilder.append(second);
    }

    /**
     * Plain concatenations. Java string conversion turns any null argument into the text "null".
     */
    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatWithClass(String prefix, Class clazz) {
        return prefix + clazz;
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatWithInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatWithLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatWithUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static void copyTextToClipboard(TextView textView, Context context, boolean showToast) {
        // Reads the text at call time, so it copies what the TextView currently shows. The flag is
        // passed through unchanged.
        AppUtils.copyTextToClipboard(context, textView.getText().toString(), showToast);
    }

    /**
     * Inverse of parseDirection: 1 gives Receive and 2 gives Send. Any other code throws
     * NullPointerException.
     */
    public static String directionName(int direction) {
        if (direction == 1) {
            return "Receive";
        }
        if (direction == 2) {
            return "Send";
        }
        throw null;
    }

    public static float mapRange(float value, float offset, float divisor, float base) {
        // Shifts, scales, then adds base. For example, value 30, offset 10, divisor 4 and base 1
        // give (30 - 10) / 4 + 1 = 6. A divisor of 0 yields infinity or NaN rather than an
        // exception.
        return (value - offset) / divisor + base;
    }

    public static StringBuilder newBuilderWith(String first) {
        return new StringBuilder().append(first);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderWithInts(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static StringBuilder newBuilderWithThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static StringBuilder newBuilderWithTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static int parseDirection(String name) {
        // A null name throws NullPointerException with this message. Matching is case-sensitive,
        // so "receive" throws IllegalArgumentException.
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("Receive")) {
            return 1;
        }
        if (name.equals("Send")) {
            return 2;
        }
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("No enum constant com.velvonor.file.explorer.transfer.model.TransferStatus.Direction." + name);
        throw illegalArgumentException;
    }

    public static int parseTransferState(String name) {
        Objects.requireNonNull(name, "Name is null");
        // Codes 1 to 4 in the order Connecting, Transferring, Failed, Succeeded, matching
        // transferStateName; matching is case-sensitive.
        if (name.equals("Connecting")) {
            return 1;
        }
        if (name.equals("Transferring")) {
            return 2;
        }
        if (name.equals("Failed")) {
            return 3;
        }
        if (name.equals("Succeeded")) {
            return 4;
        }
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("No enum constant com.velvonor.file.explorer.transfer.model.TransferStatus.State." + name);
        throw illegalArgumentException;
    }

    public static int sumInts(int first, int second, int third, int fourth) {
        // int addition wraps on overflow without error. For example, Integer.MAX_VALUE plus 1 plus
        // 0 plus 0 gives Integer.MIN_VALUE.
        return first + second + third + fourth;
    }

    public static String transferStateName(int state) {
        if (state == 1) {
            return "Connecting";
        }
        if (state == 2) {
            return "Transferring";
        }
        if (state == 3) {
            return "Failed";
        }
        if (state == 4) {
            return "Succeeded";
        }
        throw null;
    }

    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        // Takes the inflater from the parent's context but inflates against root, which may be a
        // different group or null.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    public static String httpMethodName(int method) {
        // Throws NullPointerException for codes outside 1 to 9. httpMethodNameOrNull uses the same
        // table but returns the text "null" instead.
        if (method == 1) {
            return "GET";
        }
        if (method == 2) {
            return "PUT";
        }
        if (method == 3) {
            return "POST";
        }
        if (method == 4) {
            return "DELETE";
        }
        if (method == 5) {
            return "HEAD";
        }
        if (method == 6) {
            return "OPTIONS";
        }
        if (method == 7) {
            return "TRACE";
        }
        if (method == 8) {
            return "CONNECT";
        }
        if (method == 9) {
            return "PATCH";
        }
        throw null;
    }

    public static String fragmentOperationName(int operation) {
        // Codes 1 to 3 give NONE, ADDING and REMOVING. Any other code returns the four-letter
        // string "null", not a null reference.
        if (operation == 1) return "NONE";
        if (operation == 2) {
            return "ADDING";
        }
        if (operation != 3) return "null";
        return "REMOVING";
    }

    public static String fragmentVisibilityName(int state) {
        // Names the same state codes used by applyVisibilityState and visibilityToState. Unknown
        // codes give the text "null".
        if (state == 1) return "REMOVED";
        if (state == 2) {
            return "VISIBLE";
        }
        if (state == 3) {
            return "GONE";
        }
        if (state != 4) return "null";
        return "INVISIBLE";
    }

    public static String jsonTokenName(int token) {
        // Codes 1 to 10 follow the listed token order. Anything else yields the text "null".
        if (token == 1) return "BEGIN_ARRAY";
        if (token == 2) {
            return "END_ARRAY";
        }
        if (token == 3) {
            return "BEGIN_OBJECT";
        }
        if (token == 4) {
            return "END_OBJECT";
        }
        if (token == 5) {
            return "NAME";
        }
        if (token == 6) {
            return "STRING";
        }
        if (token == 7) {
            return "NUMBER";
        }
        if (token == 8) {
            return "BOOLEAN";
        }
        if (token == 9) {
            return "NULL";
        }
        if (token != 10) return "null";
        return "END_DOCUMENT";
    }

    public static String httpMethodNameOrNull(int method) {
        if (method == 1) return "GET";
        if (method == 2) {
            return "PUT";
        }
        if (method == 3) {
            return "POST";
        }
        if (method == 4) {
            return "DELETE";
        }
        if (method == 5) {
            return "HEAD";
        }
        if (method == 6) {
            return "OPTIONS";
        }
        if (method == 7) {
            return "TRACE";
        }
        if (method == 8) {
            return "CONNECT";
        }
        if (method != 9) return "null";
        return "PATCH";
    }
}
