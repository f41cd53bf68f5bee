/*
 * Gathers small helpers for the app-details tabs: flag tests, text and date formatting, permission
 * protection levels, and a scan of an APK's zip entries for native libraries. The scanners in
 * SCANNERS share one NativeLibScan that callers pass through them with the same zip. Each records
 * its arch when a matching .so exists, and skips its loop once an equal or better result is
 * stored. In array order, a 64-bit match keeps the later 32-bit scanners from reading the zip at
 * all.
 */
package format;

import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Flag tests and value formatting of the app-details tabs.
 */
public final class FlagUtils {
    /** Native-library scanners, run in order over the APK's entries. */
    public static final EntryScanner[] SCANNERS = {
            new AbiScanner(1, "lib/arm64-v8a/", "lib/x86_64/", "lib/mips64/"),
            new AbiScanner(2, "lib/armeabi-v7a/", "lib/x86/", "lib/mips/"),
            new AbiScanner(3, "lib/armeabi/"),
    };

    private FlagUtils() {
    }

    public static boolean hasFlag(int flags, int flag) {
        // True only when every bit of flag is set; with flag 0b0110, flags 0b0100 gives false. A
        // zero flag always gives true.
        return (flags & flag) == flag;
    }

    public static String formatBoolean(boolean value) {
        return String.valueOf(value);
    }

    /** "N/A" for a missing or empty text. */
    public static String formatText(String text) {
        return TextUtils.isEmpty(text) ? "N/A" : text;
    }

    public static SimpleDateFormat getDateFormat() {
        // Returns a new formatter on each call, so callers never share one; SimpleDateFormat is
        // not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /** The base protection level and its flags, e.g. "signature|privileged". */
    public static String formatProtection(int base, int flags) {
        StringBuilder sb = new StringBuilder();
        // Unknown base values fall into default and print as "normal", the same as
        // PROTECTION_NORMAL.
        switch (base) {
            case PermissionInfo.PROTECTION_DANGEROUS:
                sb.append("dangerous");
                break;
            case PermissionInfo.PROTECTION_SIGNATURE:
                sb.append("signature");
                break;
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM:
                sb.append("signatureOrSystem");
                break;
            case PermissionInfo.PROTECTION_NORMAL:
            default:
                sb.append("normal");
                break;
        }
        // Each set flag is appended after a '|' in this fixed order; SIGNATURE with PRIVILEGED and
        // PREINSTALLED gives "signature|privileged|preinstalled".
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_PRIVILEGED, "privileged");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_DEVELOPMENT, "development");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_APPOP, "appop");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_PRE23, "pre23");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_INSTALLER, "installer");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_VERIFIER, "verifier");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_PREINSTALLED, "preinstalled");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_SETUP, "setup");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_INSTANT, "instant");
        appendFlag(sb, flags, PermissionInfo.PROTECTION_FLAG_RUNTIME_ONLY, "runtime");
        return sb.toString();
    }

    private static void appendFlag(StringBuilder sb, int flags, int flag, String name) {
        if (hasFlag(flags, flag)) sb.append('|').append(name);
    }

    /** A protection level text (as formatProtection makes it) that names the dangerous level. */
    public static boolean isDangerousPermission(String protectionLevel) {
        // A plain substring test, so any text containing "dangerous" counts; null gives false.
        return protectionLevel != null && protectionLevel.contains("dangerous");
    }

    /** Result of the native-library scan: 1 = 64 bit, 2 or 3 = 32 bit, 0 or -1 = none found. */
    public static class NativeLibScan {
        public int arch;
    }

    public interface EntryScanner {
        void scan(NativeLibScan scan, ZipFile zipFile);
    }

    /** Sets its arch when the APK has a library under one of its ABI folders; 64 bit wins. */
    public static final class AbiScanner implements EntryScanner {
        public final int arch;
        public final String[] prefixes;

        public AbiScanner(int arch, String... prefixes) {
            this.arch = arch;
            this.prefixes = prefixes;
        }

        @Override
        public void scan(NativeLibScan scan, ZipFile zipFile) {
            // Lower arch is better. A stored 1 stops scanners 2 and 3, and a stored 2 stops
            // scanner 3. A stored 0 or -1 lets the scan run, and a better scanner still runs after
            // a worse result.
            if (scan.arch > 0 && scan.arch <= arch) return;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                for (String prefix : prefixes) {
                    // Only a .so under one of the prefixes counts; "lib/x86/libfoo.so" sets 2. The
                    // first match ends the scan of the whole zip.
                    if (name.startsWith(prefix) && name.endsWith(".so")) {
                        scan.arch = arch;
                        return;
                    }
                }
            }
        }
    }
}
