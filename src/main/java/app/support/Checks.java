/*
 * Collects stateless helpers and minimal interface implementations in one class. The static
 * helpers cover null checks that throw with trimmed stack traces, size and hex formatting, GF(2)
 * polynomial arithmetic, ASN.1 tag, length and value readers, and zipping of File and DocFile
 * trees into a caller-owned ZipOutputStream. The instance methods give each implemented interface
 * a small behavior: lifecycle callbacks that start at once or do nothing, ad loaders that fail at
 * once, a protobuf-to-bytes transformer, a GIF-to-bytes transcoder, cipher, hash and MAC
 * factories, and log calls under one tag gated by isLoggable. State is limited to static fields,
 * and the zip helpers rethrow every failure unchecked through sneakyThrow.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.t0;

import com.velvonor.file.explorer.FileApp;

import imageload.LoadOptions;
import imageload.bytes.ByteArrayResource;
import imageload.engine.LoadedResource;
import imageload.gif.GifImageDrawable;
import imageload.manager.ActivityRegistrar;
import imageload.manager.LifecycleCallback;
import imageload.manager.ListenerLifecycle;
import imageload.manager.TreeNode;
import imageload.transcode.Transcoder;
import imageload.util.BufferUtils;

import app.fileutil.PermissionList;
import app.info.AppInfoUtils;

import ads.AdItem;
import ads.AdStageHandler;
import ads.callback.AdEvents;

import asn1.Asn1Exception;
import asn1.tag.Asn1Tag;
import asn1.tag.TagClass;
import asn1.tag.TagEncoding;

import common.Callback;
import core.Component;
import core.LateinitAccessException;
import core.MessageHash;
import crashreport.AnalyticsLogger;
import crypto.AlgorithmFactory;
import crypto.CipherEngine;
import crypto.HashEngine;
import crypto.MacEngine;
import crypto.provider.CipherTable;
import crypto.provider.JceHash;
import crypto.provider.JceMac;
import der.ObjectId;
import digests.Sha256Hash;
import digests.Sha512Hash;
import digests.ShakeHash;
import hash.HashUtils;
import json.InstanceFactory;
import layout.solver.EquationSystem;
import layout.widgets.LayoutWidget;
import layout.widgets.WidgetAnchor;
import layout.widgets.WidgetContainer;
import nist.HashOids;
import proto.ArrayEncoder;
import proto.CodedEncoder;
import proto.MessageBase;
import proto.ProtoMessage;
import storage.document.DocFile;
import transport.PayloadTransformer;
import util.bitflags.ValueSupplier;
import viewcompat.ViewEventListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One type serves as transcoder, lifecycle, registrar, logger, algorithm factory, ad handler,
 * transformer, view listener and instance factory. No instance fields exist, so any instance can
 * stand in for any of these roles.
 */
public class Checks implements Transcoder, ListenerLifecycle, TreeNode, ActivityRegistrar, AnalyticsLogger,
        AlgorithmFactory, AdStageHandler, Callback, PayloadTransformer, ViewEventListener, Component,
        InstanceFactory {

    /**
     * The constructors store nothing. The Object and long variants ignore their argument, so every
     * instance behaves the same.
     */
    public Checks() {
    }

    public Checks(Object o) {
    }

    public Checks(long l1) {
    }

    /**
     * The thrown exception's trace is cut so that it starts at the caller rather than inside this
     * class.
     */
    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException npe = new NullPointerException();
            // Removes this class's frames, so the top frame points at the code that passed null.
            Checks.filterStackTrace(npe, Checks.class.getName());
            throw npe;
        }
    }

    /**
     * Divides by 1024 until the next step would drop below 1 or the unit table runs out. For
     * example, 1536 gives 1.5 and "1.50 KB", 1000 stays "1000.00 B", and 5 TiB stops at GB as
     * "5120.00 GB". Zero and negative sizes skip the loop and are reported in B.
     */
    public static String formatFileSize(long sizeInBytes) {
        float fileSize = sizeInBytes;
        int unitIndex = 0;


        // The unit index is capped at the last entry of byteUnits, so sizes beyond that unit keep
        // growing in the number instead of changing the unit.
        while (fileSize > 1.0f && unitIndex < byteUnits.length - 1) {
            float reduced = fileSize / 1024;
            if (reduced < 1.0f) break;
            fileSize = reduced;
            unitIndex++;
        }


        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        String formattedFileSize = String.format("%.2f", fileSize);
        String[] result = new String[]{formattedFileSize, byteUnits[unitIndex]};


        return result[0] + " " + result[1];
    }

    /**
     * The message names the class and method found at index 4 of the current thread's stack trace,
     * together with the given parameter name. The trace is then trimmed like the other checks.
     */
    public static void checkParameterNotNull(Object obj, String str) {
        if (obj == null) {
            // The fixed index depends on how many frames the runtime puts above this method.
            // Moving this call into another helper would shift which method gets named.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
            NullPointerException exception = new NullPointerException("Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + str);
            filterStackTrace(exception, Checks.class.getName());
            throw exception;
        }
    }

    public static Drawable loadDrawable(Context context, int resID) {
        return t0.d().f(context, resID);


    }


    /**
     * Same as checkNotNull, but the message is the given text followed by " must not be null".
     */
    public static void checkNotNullWithMessage(Object obj, String str) {
        if (obj == null) {
            NullPointerException exception = new NullPointerException(str + " must not be null");
            Checks.filterStackTrace(exception, Checks.class.getName());
            throw exception;
        }
    }


    /**
     * Walks both arrays depth-first and writes one entry per regular file, named with the path
     * prefix str, a slash and the file name. Directories add their name to the prefix and produce
     * no entry of their own, so empty directories leave no trace in the archive. A File branch
     * recurses only into Files and a DocFile branch only into DocFiles.
     */
    public void zipFilesRecursive(String str, ZipOutputStream zipOutputStream, File[] fileArr, DocFile[] documentFileArr) {
        try {
            // A fresh 1 KiB buffer is made per call and shared by every copyZipEntry call at that
            // level.
            byte[] buffer = new byte[1024];


            for (File file : fileArr) {
                if (file.isDirectory()) {
                    String str2 = str + "/" + file.getName();
                    // listFiles returns null for unreadable directories. Such a directory is
                    // treated as empty instead of failing.
                    File[] listFiles = file.listFiles();
                    if (listFiles == null) {
                        listFiles = new File[0];
                    }
                    zipFilesRecursive(str2, zipOutputStream, listFiles, new DocFile[0]);
                } else {


                    copyZipEntry(zipOutputStream, new FileInputStream(file.getAbsolutePath()), str + "/" + file.getName(), buffer);
                }
            }


            // DocFile children are opened through the app's content resolver by URI, unlike plain
            // Files, which are opened by absolute path.
            for (DocFile documentFile : documentFileArr) {
                if (documentFile.isDirectory()) {
                    String str3 = str + "/" + documentFile.getName();
                    File[] fileArr2 = new File[0];


                    DocFile[] documentFileArr2 = documentFile.listFiles();


                    // Unlike the File branch, a null child listing from a document directory is an
                    // error here and raises a NullPointerException.
                    checkNotNullWithMessage(documentFileArr2, "df.listFiles()");
                    zipFilesRecursive(str3, zipOutputStream, fileArr2, documentFileArr2);
                } else {
                    copyZipEntry(zipOutputStream, FileApp.instance.getContentResolver().openInputStream(documentFile.getUri()), str + "/" + documentFile.getName(), buffer);
                }
            }
        } catch (Throwable thrown) {
            // Checked IOExceptions and others escape unchanged but undeclared, so callers see the
            // original exception type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes one entry from the stream and closes the stream. The ZipOutputStream stays open
     * because the caller owns it and keeps adding entries.
     */
    public void copyZipEntry(ZipOutputStream zipOutputStream, InputStream inputStream, String entryName, byte[] buffer) {
        try {
            // A null stream, such as a resolver that could not open a URI, silently adds no entry.
            if (inputStream == null) {
                return;
            }
            // The entry must be opened before the data is written and closed afterwards, or the
            // archive would be corrupt.
            zipOutputStream.putNextEntry(new ZipEntry(entryName));
            while (true) {
                int read = inputStream.read(buffer);
                // Stops on -1 at end of stream, and also on a zero-length read.
                if (read <= 0) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
            zipOutputStream.closeEntry();
            inputStream.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        } finally {
            // Runs on both success and failure. After the normal close, a second close is
            // harmless, and on failure it still releases the stream.
            closeQuietly(inputStream);
        }
    }

    /**
     * Looks the document up through the app-wide SAF manager. Any failure, including a null
     * result, is rethrown unchecked.
     */
    public DocFile getDocFile(String docId) {
        try {
            DocFile docFile = FileApp.instance.safManager.getDocumentFile(docId, null);
            // The message text is a fixed label, not the real document ID.
            checkNotNullWithMessage(docFile, "getSAFManager(FileApp.ge\u2026DocumentFile(docId, null)");
            return docFile;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Drops every stack frame up to and including the last one from the given class.
    public static Throwable filterStackTrace(Throwable throwable, String str) {
        // Keeps only the frames after the last frame whose class name equals str, exactly.
        StackTraceElement[] stackTraceElementArr = throwable.getStackTrace();
        int length = stackTraceElementArr.length;
        int length2 = stackTraceElementArr.length;
        // If no frame matches, the index stays at -1, so the copy starts at 0 and the whole trace
        // is kept.
        int i2 = -1;
        for (int i3 = 0; i3 < length2; i3++) {
            if (str.equals(stackTraceElementArr[i3].getClassName())) {
                i2 = i3;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTraceElementArr, i2 + 1, length));
        return throwable;
    }

    /**
     * Counts shifts until the value reaches zero. It returns -1 for 0, 0 for 1, and 3 for both 8
     * and 9. The unsigned shift makes every negative input return 31.
     */
    public static final int floorLog2(int i) {
        int i2 = -1;
        while (i != 0) {
            i >>>= 1;
            i2++;
        }
        return i2;
    }

    /**
     * Checks that every bit of i2 is set in i. For example, (0b1011, 0b0011) is true and (0b1000,
     * 0b0011) is false. A mask of 0 is always true.
     */
    public static final boolean containsFlags(int i, int i2) {
        return (i & i2) == i2;
    }

    /**
     * Accepts both upper and lower case. For example, 'b' gives 98 - 97 + 10 = 11, 'B' gives 66 -
     * 65 + 10 = 11, and '7' gives 55 - 48 = 7. Any other character throws
     * IllegalArgumentException.
     */
    public static final int hexDigitValue(char c1) {
        int value;
        if ('0' > c1 || '9' < c1) {
            int base = 97;
            if ('a' > c1 || 'f' < c1) {
                base = 65;
                if ('A' > c1 || 'F' < c1) {
                    throw new IllegalArgumentException("Unexpected hex digit: " + c1);
                }
            }
            // The base ends up as the code of 'a' or 'A', whichever range matched, so letters map
            // to 10 through 15.
            value = c1 - base + 10;
        } else {
            value = c1 - 48;
        }
        return value;
    }

    /**
     * Fixes a widget's position and size directly when its own behavior code on an axis is 4 and
     * the container's code on that axis is not 2. The edges are pinned with equalities in the
     * solver instead of being left free.
     */
    public static void resolveWrapConstraints(WidgetContainer constraintWidgetContainer, EquationSystem linearSystem, LayoutWidget constraintWidget) {
        // Both axes start unresolved. Only an axis handled below ends up marked 2.
        constraintWidget.horizontalResolution = -1;
        constraintWidget.verticalResolution = -1;


        // Left is pinned at the left margin and right at the container width minus the right
        // margin. For example, with a width of 400 and margins of 16 each, x is 16, right is 384
        // and width is 368. Width never goes below minWidth.
        if (constraintWidgetContainer.dimensionBehaviors[0] != 2 && constraintWidget.dimensionBehaviors[0] == 4) {
            int i = constraintWidget.left.margin;
            int r2 = constraintWidgetContainer.getWidth() - constraintWidget.right.margin;
            WidgetAnchor anchor = constraintWidget.left;
            anchor.solverVariable = linearSystem.createVariable(anchor);
            WidgetAnchor anchor2 = constraintWidget.right;
            anchor2.solverVariable = linearSystem.createVariable(anchor2);
            linearSystem.addEquality(constraintWidget.left.solverVariable, i);
            linearSystem.addEquality(constraintWidget.right.solverVariable, r2);
            constraintWidget.horizontalResolution = 2;
            constraintWidget.x = i;
            int i2 = r2 - i;
            constraintWidget.width = i2;
            // If the margins leave less room than minWidth, the stored width is raised to
            // minWidth. The solver equalities still use the margin-based edges.
            int i3 = constraintWidget.minWidth;
            if (i2 < i3) {
                constraintWidget.width = i3;
            }
        }
        // The vertical pass mirrors the horizontal one, using the top and bottom margins and the
        // container height.
        if (constraintWidgetContainer.dimensionBehaviors[1] != 2 && constraintWidget.dimensionBehaviors[1] == 4) {
            int i4 = constraintWidget.top.margin;
            int l2 = constraintWidgetContainer.getHeight() - constraintWidget.bottom.margin;
            WidgetAnchor anchor3 = constraintWidget.top;
            anchor3.solverVariable = linearSystem.createVariable(anchor3);
            WidgetAnchor anchor4 = constraintWidget.bottom;
            anchor4.solverVariable = linearSystem.createVariable(anchor4);
            linearSystem.addEquality(constraintWidget.top.solverVariable, i4);
            linearSystem.addEquality(constraintWidget.bottom.solverVariable, l2);
            // A baseline variable is created only when the widget has a positive baseline distance
            // or its visibility value is 8. The baseline is pinned that distance below the top
            // margin.
            if (constraintWidget.baselineDistance > 0 || constraintWidget.visibility == 8) {
                WidgetAnchor anchor5 = constraintWidget.baseline;
                anchor5.solverVariable = linearSystem.createVariable(anchor5);
                linearSystem.addEquality(constraintWidget.baseline.solverVariable, constraintWidget.baselineDistance + i4);
            }
            constraintWidget.verticalResolution = 2;
            constraintWidget.y = i4;
            int i5 = l2 - i4;
            constraintWidget.height = i5;
            int i6 = constraintWidget.minHeight;
            if (i5 < i6) {
                constraintWidget.height = i6;
            }
        }
    }


    /**
     * Returns exactly -1, 0 or 1, without subtraction, so extreme values cannot overflow.
     */
    public static int compareInts(int paramInt1, int paramInt2) {
        return (paramInt1 < paramInt2) ? -1 : ((paramInt1 == paramInt2) ? 0 : 1);
    }


    /**
     * Calls onStart at once instead of storing the listener. removeListener has nothing to undo,
     * so it does nothing.
     */
    @Override
    public void addListener(LifecycleCallback listener) {
        listener.onStart();
    }

    /**
     * Arrays of different length are unequal. Otherwise all pairs are compared, even after a
     * mismatch, because & does not short-circuit. Null arrays throw a NullPointerException.
     */
    public static boolean arraysEqual(int[] iArr, int[] iArr2) {
        if (iArr.length != iArr2.length) {
            return false;
        }
        boolean result = true;
        for (int i = iArr.length - 1; i >= 0; i--) {
            result = result & (iArr[i] == iArr2[i]);
        }
        return result;
    }


    /**
     * Plain Java concatenation, so a null object or string shows up as "null".
     */
    public static String concat(String str, Object obj) {
        return str + obj;
    }

    /**
     * A null argument is skipped, and any Throwable from close is swallowed. This makes it usable
     * in finally blocks without hiding the original exception.
     */
    public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th2) {
            }
        }
    }


    /**
     * Returns a new array with the same length and contents, so changes to either array do not
     * affect the other. A null input throws.
     */
    public static int[] copyIntArray(int[] iArr) {
        int[] iArr2 = new int[iArr.length];
        System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
        return iArr2;
    }

    /**
     * Each element is closed independently, so one failure or null does not stop the rest.
     */
    public static final void closeAllQuietly(Closeable... closeableArr) {
        for (Closeable closeable : closeableArr) {
            closeQuietly(closeable);
        }
    }


    /**
     * Returns str unchanged if it is already at least i characters long. Otherwise it builds i
     * minus length copies of c2. For example, ("7", '0', false, 3) gives "007".
     */
    public static final String padString(String str,
                                         char c2, boolean z, int i) {
        int length = str.length();
        if (length >= i) {
            return str;
        }
        int i2 = i - length;
        StringBuilder sb = new StringBuilder(i2);
        for (int i3 = 0; i3 < i2; i3++) {
            sb.append(c2);
        }
        // With z set, the padding is appended after str through the AppInfoUtils builder. Without
        // it, the padding is prefixed.
        if (z) {
            return AppInfoUtils.newBuilderWith(str).append(sb.toString()).toString();
        }
        return sb.toString() + str;
    }

    /**
     * Builds the uninitialized-property message, trims this class from the stack trace and throws
     * the resulting LateinitAccessException.
     */
    public static void throwUninitializedProperty(String str) {
        String message = AppInfoUtils.concatThree("lateinit property ", str, " has not been initialized");
        LateinitAccessException th2 = new LateinitAccessException(message);
        filterStackTrace(th2, Checks.class.getName());
        throw th2;
    }

    /**
     * Equality that tolerates null: two nulls are equal, null and non-null are not, and otherwise
     * equals on the first argument decides.
     */
    public static boolean areEqual(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }


    /**
     * Appends the simple class name, an opening brace and the identity hash in hex. The brace is
     * left open for the caller to add fields and close it.
     */
    public static void appendSimpleClassAndHash(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
            return;
        }
        String simpleName = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name. The full name is cut after its last '.',
        // which is character 46.
        if (simpleName.length() <= 0) {
            simpleName = obj.getClass().getName();
            int lastIndexOf = simpleName.lastIndexOf(46);
            if (lastIndexOf > 0) {
                simpleName = simpleName.substring(lastIndexOf + 1);
            }
        }
        sb.append(simpleName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }

    /**
     * True only for codes 200 through 299 inclusive.
     */
    public static boolean isSuccessfulCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    // Multiplication of two polynomials over GF(2), reduced by the given modulus polynomial.
    public static int galoisMultiply(int x, int y, int modulus) {
        // Both operands are reduced first. Multiplication is then shift-and-XOR, reducing whenever
        // the shifted term reaches the modulus degree. For example, with modulus 0b1011, 3 times 6
        // adds 6, shifts to 12 and reduces it to 7, XORs that to get 1, then stops, so the result
        // is 1.
        int x2 = gfModulo(x, modulus);
        int y2 = gfModulo(y, modulus);
        int result = 0;
        if (y2 != 0) {
            // The highest bit of the modulus marks the first degree that needs reduction. For
            // 0b1011 this is 8.
            int modulusBits = 1 << floorLog2(modulus);
            while (x2 != 0) {
                if ((x2 & 0b01) == 1) result ^= y2;
                x2 >>>= 1;
                y2 <<= 1;
                // XOR with the modulus clears that top bit, because subtraction in GF(2) is XOR.
                if (y2 >= modulusBits) y2 ^= modulus;
            }
        }
        return result;
    }








    /**
     * Computes the polynomial remainder by repeatedly XORing b, shifted to align with a's top bit,
     * into a. For example, 12 mod 11 gives 12 ^ 11 = 7, whose degree of 2 is below 3, so 7 is
     * returned. A zero divisor prints an error and returns 0.
     */
    public static int gfModulo(int a, int b) {
        if (b == 0) {
            System.err.println("Error: to be divided by 0");
            return 0;
        }
        // floorLog2(0) is -1, so a remainder of zero always ends the loop.
        while (floorLog2(a) >= floorLog2(b)) {
            a ^= b << (floorLog2(a) - floorLog2(b));
        }
        return a;
    }


    /**
     * Wraps the descriptor as an AssetFileDescriptor starting at offset j2 with length j3 and the
     * given extras bundle.
     */
    public static AssetFileDescriptor createAssetFileDescriptor(ParcelFileDescriptor parcelFileDescriptor, long j2, long j3, Bundle bundle) {
        String[] permissions = PermissionList.permissions;
        return new AssetFileDescriptor(parcelFileDescriptor, j2, j3, bundle);
    }

    /**
     * True only for codes 100 through 199 inclusive.
     */
    public static boolean isInformationalCode(int responseCode) {
        return responseCode >= 100 && responseCode < 200;
    }


    /**
     * Maps four hash OIDs to new digest objects, with the SHAKE variants parameterised by 128 or
     * 256. Any other OID throws IllegalArgumentException.
     */
    public static MessageHash createDigest(ObjectId oid) {
        if (oid.equals(HashOids.SHA256)) {
            return new Sha256Hash();
        } else if (oid.equals(HashOids.SHA512)) {
            return new Sha512Hash();
        } else if (oid.equals(HashOids.SHAKE128)) {
            return new ShakeHash(128);
        } else if (oid.equals(HashOids.SHAKE256)) {
            return new ShakeHash(256);
        } else {
            throw new IllegalArgumentException("unrecognized digest OID: " + oid);
        }
    }


    /**
     * The error and warning helpers always log, because isLoggable passes every level of 4 or
     * above. The debug and verbose helpers depend on the tag's configured level.
     */
    public void logError(String str) {
        if (isLoggable(6)) {
            Log.e("FirebaseCrashlytics", str, null);
        }
    }

    public void logWarningWithThrowable(String str, Throwable th) {
        if (isLoggable(5)) {
            Log.w("FirebaseCrashlytics", str, th);
        }
    }

    public void logWarning(String str) {
        if (isLoggable(5)) {
            Log.w("FirebaseCrashlytics", str, null);
        }
    }

    public void logDebug(String str) {
        if (isLoggable(3)) {
            Log.d("FirebaseCrashlytics", str, null);
        }
    }

    public void logVerbose(String str) {
        if (isLoggable(2)) {
            Log.v("FirebaseCrashlytics", str, null);
        }
    }

    /**
     * Levels are the Log priority constants. INFO and above always pass, and lower levels pass
     * only if the tag has been enabled on the device.
     */
    public boolean isLoggable(int i) {
        return 4 <= i || Log.isLoggable("FirebaseCrashlytics", i);
    }

    /**
     * Records nothing. At most it writes a debug line saying the event was skipped.
     */
    @Override
    public void logEvent(String name, Bundle bundle) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }

    /**
     * Draws a straight edge from the current point to (length, 0). The center and interpolation
     * are ignored.
     */
    public void getEdgePath(float length, float center, float interpolation, PathBuilder path) {
        path.lineTo(length, 0.0F);
    }


    @Override
    public void onViewDetached(View view) {

    }

    @Override
    public void onViewAttached(View view) {

    }


    /**
     * There is nothing to remove, because addListener keeps no reference to the listener.
     */
    @Override
    public void removeListener(LifecycleCallback listener) {
    }

    @Override
    public void register(Activity activity) {

    }


    /**
     * The three shared instances are interchangeable, because the constructors keep no state.
     */
    public static final Checks sharedInstance = new Checks();

    /**
     * The tag string is ignored by the constructor. The logging methods use their own literal tag.
     */
    public static final Checks crashlyticsLogger = new Checks("FirebaseCrashlytics");

    public static final Checks defaultInstance = new Checks();


    /**
     * Each call returns a new JCE-backed hash for the named algorithm.
     */
    @Override
    public HashEngine createHash(String str) {
        return new JceHash(str);
    }


    /**
     * Looks the name up in CipherTable.FACTORIES and returns whatever its supplier produces. An
     * unknown name throws IllegalArgumentException instead of returning null.
     */
    @Override
    public CipherEngine createCipher(String str) {
        ValueSupplier supplier = (ValueSupplier) CipherTable.FACTORIES.get(str);
        if (supplier != null) {
            return (CipherEngine) supplier.get();
        } else {
            throw new IllegalArgumentException(AppInfoUtils.concatTwo("Unknown Cipher ", str));
        }
    }

    /**
     * Each call returns a new JCE-backed MAC for the named algorithm.
     */
    @Override
    public MacEngine createMac(String str) {
        return new JceMac(str);
    }


    /**
     * Reads up to i2 bytes, looping because a single read may return fewer bytes than asked for.
     * If the stream ends early, the rest of the array stays zero and is still returned.
     */
    public byte[] readAsn1Value(int i2, InputStream inputStream) {
        byte[] bArr = new byte[i2];
        try {
            int i4 = 0;
            while (i4 < i2) {
                int read = inputStream.read(bArr, i4, i2 - i4);
                // -1 signals end of stream. The partly filled array is returned as it is.
                if (read == -1) {
                    return bArr;
                }
                i4 += read;
            }
            return bArr;
        } catch (IOException e2) {
            throw new Asn1Exception("Unable to read the value of the ASN.1 object", e2);
        }
    }

    /**
     * Reads a DER length and returns it as an int. IO errors become Asn1Exception.
     */
    public int readAsn1Length(InputStream inputStream) {
        int i2 = 0;
        try {
            int read = inputStream.read();
            // The short form covers first bytes up to 127. Otherwise the low seven bits give the
            // count of big-endian length bytes that follow, so 0x82 0x01 0x00 yields 256.
            if (read < 128) {
                return read;
            }
            int read2 = read & 127;
            for (int i3 = 0; i3 < read2; i3++) {
                i2 = (i2 << 8) + inputStream.read();
            }
            // A first byte of 0x80 declares zero following bytes, so the length stays 0. This is
            // the indefinite form, which is rejected, as is any long form that decodes to zero.
            if (i2 == 0) {
                throw new Asn1Exception("The indefinite length form is not (yet) supported!");
            }
            return i2;
        } catch (IOException e2) {
            throw new Asn1Exception("Unable to read the length of the ASN.1 object.", e2);
        }
    }

    /**
     * The first octet is split into class, constructed flag and tag number. For example, 0x30
     * gives the class value 0, constructed encoding and number 16.
     */
    public Asn1Tag readAsn1Tag(InputStream inputStream) {
        try {
            int read = inputStream.read();
            // 0xC0 keeps the top two bits, which must equal one TagClass value for parsing to
            // continue.
            int i2 = read & 192;
            for (TagClass tagClass : TagClass.values()) {
                if (tagClass.value == i2) {
                    // Bit 0x20 separates constructed tags from primitive ones.
                    TagEncoding constructed = (byte) (read & 32) == 0 ? TagEncoding.PRIMITIVE : TagEncoding.CONSTRUCTED;
                    int i3 = read & 31;
                    if (i3 <= 30) {
                        return Asn1Tag.of(tagClass, i3).withEncoding(constructed);
                    }
                    // High tag number form: base-128 digits, high bit set on all but the last.
                    int read2 = inputStream.read();
                    int i4 = 0;
                    while (true) {
                        if (read2 == -1) {
                            throw new Asn1Exception("Unable to parse ASN.1 tag");
                        }
                        i4 = (i4 << 7) | (read2 & 127);
                        if ((read2 & 128) <= 0) {
                            break;
                        }
                        read2 = inputStream.read();
                    }
                    return Asn1Tag.of(tagClass, i4).withEncoding(constructed);
                }
            }
            throw new IllegalStateException("Could not parse ASN.1 Tag Class (should be impossible)");
        } catch (IOException e2) {
            throw new Asn1Exception("Unable to parse ASN.1 tag", e2);
        }
    }



    /**
     * Returns the result of HashUtils for the path string with MD5. A missing algorithm becomes an
     * unchecked RuntimeException.
     */
    public String md5Hash(String path) {
        try {
            return HashUtils.hash(path, "MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes a protobuf message into a byte array of exactly its reported serialized size. A
     * non-ProtoMessage input fails with ClassCastException.
     */
    @Override
    public Object apply(Object o) {
        MessageBase message = (ProtoMessage) o;
        try {
            int size = message.getSerializedSize();
            byte[] bs = new byte[size];
            Logger logger = CodedEncoder.LOGGER;
            ArrayEncoder encoder = new ArrayEncoder(bs, 0, size);
            message.writeTo(encoder);
            // Leftover space means writeTo produced fewer bytes than getSerializedSize reported,
            // so the array would hold trailing zeros. It is rejected instead of returned.
            if (encoder.spaceLeft() != 0) {
                throw new IllegalStateException("Did not write as much data as expected.");
            }
            return bs;
        } catch (IOException e1) {
            String name = message.getClass().getName();
            // Pre-sizes the builder to the class name plus room for the fixed text.
            int capacity = name.length() + 72;
            String text = AppInfoUtils.appendThree(new StringBuilder(capacity), "Serializing ", name,
                    " to a byte array threw an IOException (should never happen).");
            throw new RuntimeException(text, e1);
        }
    }

    /**
     * Turns a loaded GIF drawable back into its raw encoded bytes by reading the decoder's data
     * buffer, and wraps them as a byte-array resource.
     */
    @Override
    public LoadedResource transcode(LoadedResource resource, LoadOptions options) {
        ByteBuffer buffer = ((GifImageDrawable) resource.get()).state.frameLoader.decoder.getData().asReadOnlyBuffer();
        AtomicReference bufferRef = BufferUtils.BUFFER_REF;
        BufferUtils.ArraySlice slice;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            byte[] array = buffer.array();
            int arrayOffset = buffer.arrayOffset();
            int limit = buffer.limit();
            slice = new BufferUtils.ArraySlice(array, arrayOffset, limit);
        } else {
            slice = null;
        }
        byte[] bs;
        // The backing array is shared only when the slice covers the whole array from offset 0.
        // Otherwise the bytes are copied into a new array.
        if (slice != null && slice.offset == 0 && slice.limit == slice.data.length) {
            bs = buffer.array();
        } else {
            // The copy reads from position 0 up to the limit through a separate read-only view, so
            // the decoder buffer's position stays unchanged.
            ByteBuffer readOnly = buffer.asReadOnlyBuffer();
            bs = new byte[readOnly.limit()];
            ((Buffer) readOnly).position(0);
            readOnly.get(bs);
        }
        return new ByteArrayResource(bs);
    }

    /**
     * Each call returns a new empty LinkedHashMap, which keeps keys in insertion order.
     */
    @Override
    public Object create() {
        return new LinkedHashMap<>();
    }

    /**
     * Every ad load method reports failure with "NoAdLoader" synchronously, before returning, and
     * never loads anything.
     */
    @Override
    public void loadBanner(Context context, AdItem adItem, AdEvents events) {
        events.onFailed("NoAdLoader");
    }

    @Override
    public void loadInterstitial(Context context, AdItem adItem, AdEvents events) {
        events.onFailed("NoAdLoader");
    }

    @Override
    public void loadNative(Context context, AdItem adItem, AdEvents events) {
        events.onFailed("NoAdLoader");
    }

    @Override
    public void loadRewarded(Context context, AdItem adItem, AdEvents events) {
        events.onFailed("NoAdLoader");
    }

    @Override
    public void loadSplash(Context context, AdItem adItem, AdEvents events) {
        events.onFailed("NoAdLoader");
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the cast is unchecked and the
        // caller's throw statement compiles. The original exception, checked or not, propagates as
        // it is.
        throw (T) thrown;
    }


    /**
     * Attribute ID arrays in a fixed order. When one is passed to obtainStyledAttributes, the
     * indices in the returned TypedArray follow this order, so reordering entries changes which
     * value each index reads.
     */
    public static final int[] shimmerAttrs = {com.velvonor.file.explorer.R.attr.shimmer_auto_start,
            com.velvonor.file.explorer.R.attr.shimmer_base_alpha, com.velvonor.file.explorer.R.attr.shimmer_base_color,
            com.velvonor.file.explorer.R.attr.shimmer_clip_to_children, com.velvonor.file.explorer.R.attr.shimmer_colored,
            com.velvonor.file.explorer.R.attr.shimmer_direction, com.velvonor.file.explorer.R.attr.shimmer_dropoff,
            com.velvonor.file.explorer.R.attr.shimmer_duration, com.velvonor.file.explorer.R.attr.shimmer_fixed_height,
            com.velvonor.file.explorer.R.attr.shimmer_fixed_width, com.velvonor.file.explorer.R.attr.shimmer_height_ratio,
            com.velvonor.file.explorer.R.attr.shimmer_highlight_alpha,
            com.velvonor.file.explorer.R.attr.shimmer_highlight_color, com.velvonor.file.explorer.R.attr.shimmer_intensity,
            com.velvonor.file.explorer.R.attr.shimmer_repeat_count, com.velvonor.file.explorer.R.attr.shimmer_repeat_delay,
            com.velvonor.file.explorer.R.attr.shimmer_repeat_mode, com.velvonor.file.explorer.R.attr.shimmer_shape,
            com.velvonor.file.explorer.R.attr.shimmer_tilt, com.velvonor.file.explorer.R.attr.shimmer_width_ratio};

    public static final int[] selectableItemBackgroundAttrs = {android.R.attr.selectableItemBackground,
            com.velvonor.file.explorer.R.attr.selectableItemBackground};

    public static final int[] preferenceSummaryAttrs = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, com.velvonor.file.explorer.R.attr.disableDependentsState,
            com.velvonor.file.explorer.R.attr.summaryOff, com.velvonor.file.explorer.R.attr.summaryOn};


    public static final int[] dialogPreferenceAttrs = {android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon,
            android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout,
            com.velvonor.file.explorer.R.attr.dialogIcon, com.velvonor.file.explorer.R.attr.dialogLayout,
            com.velvonor.file.explorer.R.attr.dialogMessage, com.velvonor.file.explorer.R.attr.dialogTitle,
            com.velvonor.file.explorer.R.attr.negativeButtonText, com.velvonor.file.explorer.R.attr.positiveButtonText};

    public static final int[] simpleSummaryAttrs = {com.velvonor.file.explorer.R.attr.useSimpleSummaryProvider};

    public static final int[] listPreferenceAttrs = {android.R.attr.entries, android.R.attr.entryValues,
            com.velvonor.file.explorer.R.attr.entries, com.velvonor.file.explorer.R.attr.entryValues,
            com.velvonor.file.explorer.R.attr.useSimpleSummaryProvider};

    public static final int[] listPreferenceEntriesAttrs = {android.R.attr.entries, android.R.attr.entryValues,
            com.velvonor.file.explorer.R.attr.entries, com.velvonor.file.explorer.R.attr.entryValues};

    /**
     * Framework attributes come first and app attributes after them. Readers that index into this
     * array depend on both halves keeping their positions.
     */
    public static final int[] preferenceAttrs = {android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled,
            android.R.attr.layout, android.R.attr.title, android.R.attr.selectable, android.R.attr.key,
            android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency,
            android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment,
            android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved,
            com.velvonor.file.explorer.R.attr.allowDividerAbove, com.velvonor.file.explorer.R.attr.allowDividerBelow,
            com.velvonor.file.explorer.R.attr.defaultValue, com.velvonor.file.explorer.R.attr.dependency,
            com.velvonor.file.explorer.R.attr.enableCopying, com.velvonor.file.explorer.R.attr.enabled,
            com.velvonor.file.explorer.R.attr.fragment, com.velvonor.file.explorer.R.attr.icon,
            com.velvonor.file.explorer.R.attr.iconSpaceReserved, com.velvonor.file.explorer.R.attr.isPreferenceVisible,
            com.velvonor.file.explorer.R.attr.key, com.velvonor.file.explorer.R.attr.layout,
            com.velvonor.file.explorer.R.attr.order, com.velvonor.file.explorer.R.attr.persistent,
            com.velvonor.file.explorer.R.attr.selectable, com.velvonor.file.explorer.R.attr.shouldDisableView,
            com.velvonor.file.explorer.R.attr.singleLineTitle, com.velvonor.file.explorer.R.attr.summary,
            com.velvonor.file.explorer.R.attr.title, com.velvonor.file.explorer.R.attr.widgetLayout};

    public static final int[] preferenceFragmentAttrs = {android.R.attr.layout, android.R.attr.divider, android.R.attr.dividerHeight,
            com.velvonor.file.explorer.R.attr.allowDividerAfterLastItem};

    public static final int[] preferenceGroupAttrs = {android.R.attr.orderingFromXml,
            com.velvonor.file.explorer.R.attr.initialExpandedChildrenCount,
            com.velvonor.file.explorer.R.attr.orderingFromXml};

    public static final int[] maxSizeAttrs = {android.R.attr.maxWidth, android.R.attr.maxHeight,
            com.velvonor.file.explorer.R.attr.maxHeight, com.velvonor.file.explorer.R.attr.maxWidth};

    public static final int[] seekBarPreferenceAttrs = {android.R.attr.layout, android.R.attr.max,
            com.velvonor.file.explorer.R.attr.adjustable, com.velvonor.file.explorer.R.attr.min,
            com.velvonor.file.explorer.R.attr.seekBarIncrement, com.velvonor.file.explorer.R.attr.showSeekBarValue,
            com.velvonor.file.explorer.R.attr.updatesContinuously};

    public static final int[] switchPreferenceCompatAttrs = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.velvonor.file.explorer.R.attr.disableDependentsState, com.velvonor.file.explorer.R.attr.summaryOff,
            com.velvonor.file.explorer.R.attr.summaryOn, com.velvonor.file.explorer.R.attr.switchTextOff,
            com.velvonor.file.explorer.R.attr.switchTextOn};

    public static final int[] switchPreferenceAttrs = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.velvonor.file.explorer.R.attr.disableDependentsState, com.velvonor.file.explorer.R.attr.summaryOff,
            com.velvonor.file.explorer.R.attr.summaryOn, com.velvonor.file.explorer.R.attr.switchTextOff,
            com.velvonor.file.explorer.R.attr.switchTextOn};

    /**
     * Lowercase hex digits, indexed by nibble value 0 through 15.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Units for formatFileSize, each 1024 times the previous. GB is the largest, so bigger sizes
     * stay in GB.
     */
    public static final String[] byteUnits = {"B", "KB", "MB", "GB"};

    /**
     * A mutable static array of three values, all false at start, shared by every user of the
     * class.
     */
    public static boolean[] booleanFlags = new boolean[3];

    public static final int[] colorStateListItemAttrs = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar,
            com.velvonor.file.explorer.R.attr.alpha, com.velvonor.file.explorer.R.attr.lStar};

    public static final int[] fontFamilyAttrs = {com.velvonor.file.explorer.R.attr.fontProviderAuthority,
            com.velvonor.file.explorer.R.attr.fontProviderCerts,
            com.velvonor.file.explorer.R.attr.fontProviderFetchStrategy,
            com.velvonor.file.explorer.R.attr.fontProviderFetchTimeout,
            com.velvonor.file.explorer.R.attr.fontProviderPackage, com.velvonor.file.explorer.R.attr.fontProviderQuery,
            com.velvonor.file.explorer.R.attr.fontProviderSystemFontFamily};

    public static final int[] fontFamilyFontAttrs = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle,
            android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, com.velvonor.file.explorer.R.attr.font,
            com.velvonor.file.explorer.R.attr.fontStyle, com.velvonor.file.explorer.R.attr.fontVariationSettings,
            com.velvonor.file.explorer.R.attr.fontWeight, com.velvonor.file.explorer.R.attr.ttcIndex};

    public static final int[] gradientColorAttrs = {android.R.attr.startColor, android.R.attr.endColor, android.R.attr.type,
            android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius, android.R.attr.tileMode,
            android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.endX,
            android.R.attr.endY};

    public static final int[] gradientColorItemAttrs = {android.R.attr.color, android.R.attr.offset};

    /**
     * Same lowercase nibble-to-digit table as hexDigits.
     */
    public static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


}
