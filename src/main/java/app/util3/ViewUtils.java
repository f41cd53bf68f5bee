/*
 * Collects static helpers for querying a documents provider through a ContentResolver, for
 * logging, hashing, binary search, palette lookup and view geometry. It also holds instance
 * methods that build share and view intents, adjust transition alpha through view tags, and reach
 * hidden View members by reflection. The provider queries follow one pattern: open a cursor, read
 * the first or every row, log any failure under TAG, and close the cursor through closeQuietly in
 * a finally block. Reflected members are looked up once and cached in static fields, with boolean
 * flags so that a failed lookup is not retried. The same object also serves as a Glide GIF
 * encoder, a style provider reading colors from AppSettings, and a Gson object constructor.
 */
package app.util3;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.MediaDocumentsProvider;

import com.airbnb.lottie.network.NetworkCache;
import com.airbnb.lottie.network.NetworkFetcher;
import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import model.DocumentInfo;
import model.DocumentOps;
import app.files.FeatureFlags;
import app.helpers.MediaFiles;
import app.fileutil.PermissionList;
import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;
import app.styling.StyleProvider;
import app.ui.DialogFragmentBase;
import app.util.FileUtils;
import app.util.UiUtils;
import app.util2.AppUtils;
import theme.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.Symbol;

/**
 * One class implements three unrelated interfaces, so a single instance can be handed to Glide as
 * a GIF encoder, to the styling code as a StyleProvider, and to Gson as a constructor of
 * ConcurrentHashMap values.
 */
public class ViewUtils implements ResourceEncoder<GifDrawable>, StyleProvider, ObjectConstructor<Object> {

  public ViewUtils() {}

  /**
   * Accepts a ConstructorConstructor but keeps no reference to it, so the object behaves like one
   * made with the no-argument constructor.
   */
  public ViewUtils(ConstructorConstructor owner) {}

  /**
   * Returns true only when the provider reports a non-empty MIME type other than the directory
   * type. A failed query yields the null default, which TextUtils.isEmpty treats as empty, so an
   * unreachable document also counts as not a file.
   */
  public static boolean isFile(Context context, Uri uri) {
    // Check for a directory.
    final String type = queryString(context, uri, Document.COLUMN_MIME_TYPE, null);
    return !Document.MIME_TYPE_DIR.equals(type) && !TextUtils.isEmpty(type);
  }

  /**
   * Lists every child of a directory document as a document URI under the same authority, building
   * each one from the child's document ID. A failed query is logged, and whatever was collected
   * before the failure is returned, so the result may be empty but is never null.
   */
  public static Uri[] listChildUris(Context context, Uri inUri) {
    final ContentResolver contentResolver = context.getContentResolver();
    String docId = DocumentsContract.getDocumentId(inUri);
    final Uri childContentUri =
        DocumentOps.buildChildDocumentsUri(inUri.getAuthority(), docId);
    List<Uri> uris = new ArrayList<>();

    Cursor c = null;
    final String[] projection = {
      Document.COLUMN_DOCUMENT_ID,
    };

    try {
      c = contentResolver.query(childContentUri, projection, null, null, null);
      // c is null when the provider returns no cursor; the NullPointerException thrown here lands
      // in the catch below.
      while (c.moveToNext()) {
        final String childId = c.getString(0);
        // Each child is addressed as a document of its own rather than as a child-listing URI, so
        // it can be passed straight to queryString or queryLong.
        Uri childUri =
            DocumentOps.buildDocumentUri(inUri.getAuthority(), childId);
        uris.add(childUri);
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed query: " + e);
    } finally {
      closeQuietly(c);
    }
    Uri[] out = new Uri[uris.size()];
    uris.toArray(out);
    return out;
  }

  /**
   * Routes to logMessage at debug level, with no tag and no exception.
   */
  public static void logDebug(String message) {
    logMessage(null, message, Log.DEBUG, null);
  }

  public static void logMessage(String tag, String message, int level, Exception exc) {
    // Logging output is disabled; only the message check remains.
    if (message != null) {
      message.equals("");
    }
  }

  /**
   * Adds a breadcrumb line to the Crashlytics log that is sent along with the next reported crash
   * or non-fatal.
   */
  public static void logFirebaseMessage(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void recordFirebaseException(Throwable throwable) {
    // A null throwable is logged and dropped by Crashlytics.
    FirebaseCrashlytics.getInstance().recordException(throwable);
  }

  /**
   * Emits only when the FIAM.Display tag is loggable at DEBUG. The callers below still build their
   * strings before this check runs.
   */
  public static void logDisplayDebug(String message) {
    if (android.util.Log.isLoggable("FIAM.Display", Log.DEBUG)) {
      android.util.Log.d("FIAM.Display", message);
    }
  }

  public static void logDisplaySection(String message) {
    // For example, logDisplaySection("Layout") writes "============ Layout ============".
    logDisplayDebug("============ " + message + " ============");
  }

  /**
   * Formats the value as name, colon, value, for example "width: 12.5".
   */
  public static void logDisplayFloat(String parameterName, float paramValue) {
    logDisplayDebug(parameterName + ": " + paramValue);
  }

  /**
   * Formats the pair in parentheses, for example "offset: (1.0, 2.0)".
   */
  public static void logDisplayFloatPair(String parameterName, float paramValue1, float paramValue2) {
    logDisplayDebug(parameterName + ": (" + paramValue1 + ", " + paramValue2 + ")");
  }

  /**
   * Uses the same gate as logDisplayDebug, but at INFO level.
   */
  public static void logDisplayInfo(String message) {
    if (android.util.Log.isLoggable("FIAM.Display", Log.INFO)) {
      android.util.Log.i("FIAM.Display", message);
    }
  }

/**
 * Hashes the bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
public static String md5Hex(final byte[] in) {

    MessageDigest digest = null;
    try {
      try {
        digest = MessageDigest.getInstance("Md5");
      } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException(e.getMessage());
      }
      digest.update(in);
      byte[] messageDigest = digest.digest();
      // Signum 1 makes the digest read as a non-negative number, so a first byte of 0x80 or above
      // is not taken as a sign bit.
      BigInteger number = new BigInteger(1, messageDigest);
      // %032x left-pads with zeros; without the padding, a digest whose first byte is 0x00 would
      // print fewer than 32 digits.
      return String.format("%032x", number);
    } catch (RuntimeException e) {
      // Any RuntimeException, including the rethrown missing-algorithm error, becomes an empty
      // string instead of propagating.
      return "";
    }
  }

  public static final Drawable tintDrawable(Drawable drawable, int color) {
    Intrinsics.checkNotNullParameter(drawable, "<this>");
    // mutate() gives the drawable its own state first, so the tint does not spread to other
    // drawables loaded from the same resource.
    Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
    DrawableCompat.setTint(wrapped, color);
    return wrapped;
  }

  /**
   * Treats every method except exactly GET and HEAD as mutating. The comparison is case-sensitive,
   * so both "get" and "POST" return true.
   */
  public static final boolean isMutatingMethod(final String method) {
    Intrinsics.checkNotNullParameter(method, "method");
    return (Intrinsics.areEqual(method, "GET") || Intrinsics.areEqual(method, "HEAD"))
            ? false : true;
  }

  /**
   * Query a {@link Long} from a {@link DocumentsContract} provider.
   *
   * @param context Context whose content resolver is used.
   * @param documentUri URI to a document or a directory of documents.
   * @param column To extract.
   * @param defaultValue To return when problem querying the provider.
   */
  public static long queryLong( Context context, Uri documentUri, String column, long defaultValue) {
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = null;
    try {
        cursor =
        resolver.query(
            documentUri, new String[] {column}, null, null, null);
      // moveToFirst fails on an empty result and isNull catches a NULL value; both fall through to
      // defaultValue. A null cursor throws here and is caught below.
      if (cursor.moveToFirst() && !cursor.isNull(0)) {
        return cursor.getLong(0);
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed query: " + e);
    } finally {
      // Runs on every path, including the early return, so the cursor is closed after the value
      // has been read but before it reaches the caller.
      closeQuietly(cursor);
    }
    return defaultValue;
  }



  /**
   * Query a {@link String} from a {@link DocumentsContract} provider.
   *
   * @param context Context whose content resolver is used.
   * @param documentUri URI to a document or a directory of documents.
   * @param column To extract.
   * @param defaultValue To return when problem querying the provider.
   */

  public static String queryString(
      Context context, Uri documentUri, String column, String defaultValue) {
    final ContentResolver resolver = context.getContentResolver();
    Cursor cursor = null;
    try {
      cursor =
          resolver.query(
              documentUri, new String[] {column}, null, null, null);
      // Follows the same row and NULL checks as queryLong; a NULL cell returns defaultValue rather
      // than null.
      if (cursor.moveToFirst() && !cursor.isNull(0)) {
        return cursor.getString(0);
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed query: " + e);
    } finally {
      closeQuietly(cursor);
    }
    return defaultValue;
  }

  /**
   * Resumes the continuation with the given result, dispatching it when its dispatcher requires
   * that and running it on the current event loop otherwise.
   */
  public static final void resumeWithTransform(
      Continuation cont, Object result, Function1 onCancellation) {
    DispatchedContinuationKt.resumeCancellableWith(cont, result, onCancellation);
  }

  /**
   * Passes straight through to resumeWithTransform; mask plays no part in the call.
   */
  public static void resumeWithTransformDefault(
      Continuation cont, Object result, Function1 onCancellation, int mask) {
    resumeWithTransform(cont, result, onCancellation);
  }

  /**
   * Util method for getting the searched item from the array
   *
   * @param array  the searched array
   * @param length the array length that should be searched
   * @param key    the key to search for
   * @return index of the searched key, if it was found, its bitwise complement otherwise
   **/
  public static int binarySearchInts(int[] array, int length, int key) {
    // Searches only indices 0 to length - 1, and that prefix must be sorted ascending. When the
    // key appears more than once, any one of the matching indices may be returned.
    int low = 0;
    int high = length - 1;

    while (low <= high) {
      // The unsigned shift halves the sum without going negative, even when low + high exceeds
      // Integer.MAX_VALUE.
      int mid = (low + high) >>> 1;
      int midVal = array[mid];

      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid; // key found
      }
    }
    // Example with array {2, 5, 9}, length 3, key 6: mid 1 (5 < 6) sets low to 2, then mid 2 (9 >
    // 6) sets high to 1. The loop ends and returns ~2 = -3, and ~(-3) recovers insertion point 2.
    // A length of 0 returns ~0 = -1.
    return ~low; // key not found.
  }

  /**
   * Util method for getting the searched item from the array
   *
   * @param array  the searched array
   * @param length the array length that should be searched
   * @param key    the key to search for
   * @return index of the searched key, if it was found, its bitwise complement otherwise
   **/
  public static int binarySearchLongs(long[] array, int length, long key) {
    // Uses the same algorithm as binarySearchInts over long values; a negative result is decoded
    // with ~ in the same way.
    int low = 0;
    int high = length - 1;

    while (low <= high) {
      int mid = (low + high) >>> 1;
      long midVal = array[mid];

      if (midVal < key) {
        low = mid + 1;
      } else if (midVal > key) {
        high = mid - 1;
      } else {
        return mid; // key found
      }
    }
    return ~low; // key not found.
  }

  /**
   * Throws an IllegalArgumentException with no message when cond is false.
   */
  public static void checkArgument(boolean cond) {
    if (!cond) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * TextUtils.equals treats two nulls as equal. The format receives actual first and expected
   * second, for example "got %s, want %s".
   */
  public static void checkEquals(String actual, String expected, String format) {
    if (!TextUtils.equals(actual, expected)) {
      throw new IllegalArgumentException(
          String.format(format, actual, expected));
    }
  }

  /**
   * The thrown exception's message is just paramName.
   */
  public static void checkNotNull(Object reference, String paramName) {
    if (reference == null) {
      throw new IllegalArgumentException(paramName);
    }
  }

  /**
   * Closes a non-null resource and drops checked exceptions from close, but lets runtime
   * exceptions propagate. Callers in finally blocks therefore only need to handle unchecked
   * failures.
   */
  public static void closeQuietly(AutoCloseable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Delegates to DocumentOps.createDocument with the context's resolver and returns whatever URI
   * that call produces for the new document.
   */
  public static Uri updateDocumentUri(Context context, Uri documentUri, String mimeType, String displayName) {
    return DocumentOps.createDocument(context.getContentResolver(), documentUri, mimeType, displayName);
  }

  /**
   * Lowers pendingCount by one, never letting it drop below zero; label is not read.
   */
  public static float decrementPending(String label) {
    if (pendingCount > 0) {
      pendingCount--;
    }
    return 0;
  }

  /**
   * Null-safe equality: two nulls are equal, and a null a with a non-null b is not, without ever
   * calling equals on null.
   */
  public static boolean objectsEqual(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }

  /**
   * Counts any row returned for the URI as existence. A failed or null query is logged and
   * reported as false.
   */
  public static boolean documentExists(Context context, Uri uri) {
    ContentResolver res = context.getContentResolver();
    Cursor c = null;
    try {
      c =
          res.query(
              uri,
              new String[] {Document.COLUMN_DOCUMENT_ID},
              null,
              null,
              null);
      return c.getCount() > 0;
    } catch (Exception e) {
      Log.w(TAG, "Failed query: " + e);
    } finally {
      closeQuietly(c);
    }
    return false;
  }

  /**
   * Picks a palette by comparing colorPrimary against each family's 500 shade in turn, and returns
   * that family's shades from light to dark. Most families give eight shades (200 to 900); yellow
   * gives six (400 to 900), and grey gives six plus black. Any unmatched color falls back to seven
   * blue grey shades (300 to 900). Matching is exact, so a color one bit off a 500 shade gets the
   * blue grey palette.
   */
  public static int[] getMaterialPalette(Context context, int colorPrimary) {
    if (colorPrimary == ContextCompat.getColor(context, R.color.md_red_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_red_200),
        ContextCompat.getColor(context, R.color.md_red_300),
        ContextCompat.getColor(context, R.color.md_red_400),
        ContextCompat.getColor(context, R.color.md_red_500),
        ContextCompat.getColor(context, R.color.md_red_600),
        ContextCompat.getColor(context, R.color.md_red_700),
        ContextCompat.getColor(context, R.color.md_red_800),
        ContextCompat.getColor(context, R.color.md_red_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_pink_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_pink_200),
        ContextCompat.getColor(context, R.color.md_pink_300),
        ContextCompat.getColor(context, R.color.md_pink_400),
        ContextCompat.getColor(context, R.color.md_pink_500),
        ContextCompat.getColor(context, R.color.md_pink_600),
        ContextCompat.getColor(context, R.color.md_pink_700),
        ContextCompat.getColor(context, R.color.md_pink_800),
        ContextCompat.getColor(context, R.color.md_pink_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_purple_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_purple_200),
        ContextCompat.getColor(context, R.color.md_purple_300),
        ContextCompat.getColor(context, R.color.md_purple_400),
        ContextCompat.getColor(context, R.color.md_purple_500),
        ContextCompat.getColor(context, R.color.md_purple_600),
        ContextCompat.getColor(context, R.color.md_purple_700),
        ContextCompat.getColor(context, R.color.md_purple_800),
        ContextCompat.getColor(context, R.color.md_purple_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_deep_purple_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_deep_purple_200),
        ContextCompat.getColor(context, R.color.md_deep_purple_300),
        ContextCompat.getColor(context, R.color.md_deep_purple_400),
        ContextCompat.getColor(context, R.color.md_deep_purple_500),
        ContextCompat.getColor(context, R.color.md_deep_purple_600),
        ContextCompat.getColor(context, R.color.md_deep_purple_700),
        ContextCompat.getColor(context, R.color.md_deep_purple_800),
        ContextCompat.getColor(context, R.color.md_deep_purple_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_indigo_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_indigo_200),
        ContextCompat.getColor(context, R.color.md_indigo_300),
        ContextCompat.getColor(context, R.color.md_indigo_400),
        ContextCompat.getColor(context, R.color.md_indigo_500),
        ContextCompat.getColor(context, R.color.md_indigo_600),
        ContextCompat.getColor(context, R.color.md_indigo_700),
        ContextCompat.getColor(context, R.color.md_indigo_800),
        ContextCompat.getColor(context, R.color.md_indigo_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_blue_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_blue_200),
        ContextCompat.getColor(context, R.color.md_blue_300),
        ContextCompat.getColor(context, R.color.md_blue_400),
        ContextCompat.getColor(context, R.color.md_blue_500),
        ContextCompat.getColor(context, R.color.md_blue_600),
        ContextCompat.getColor(context, R.color.md_blue_700),
        ContextCompat.getColor(context, R.color.md_blue_800),
        ContextCompat.getColor(context, R.color.md_blue_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_light_blue_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_light_blue_200),
        ContextCompat.getColor(context, R.color.md_light_blue_300),
        ContextCompat.getColor(context, R.color.md_light_blue_400),
        ContextCompat.getColor(context, R.color.md_light_blue_500),
        ContextCompat.getColor(context, R.color.md_light_blue_600),
        ContextCompat.getColor(context, R.color.md_light_blue_700),
        ContextCompat.getColor(context, R.color.md_light_blue_800),
        ContextCompat.getColor(context, R.color.md_light_blue_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_cyan_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_cyan_200),
        ContextCompat.getColor(context, R.color.md_cyan_300),
        ContextCompat.getColor(context, R.color.md_cyan_400),
        ContextCompat.getColor(context, R.color.md_cyan_500),
        ContextCompat.getColor(context, R.color.md_cyan_600),
        ContextCompat.getColor(context, R.color.md_cyan_700),
        ContextCompat.getColor(context, R.color.md_cyan_800),
        ContextCompat.getColor(context, R.color.md_cyan_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_teal_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_teal_200),
        ContextCompat.getColor(context, R.color.md_teal_300),
        ContextCompat.getColor(context, R.color.md_teal_400),
        ContextCompat.getColor(context, R.color.md_teal_500),
        ContextCompat.getColor(context, R.color.md_teal_600),
        ContextCompat.getColor(context, R.color.md_teal_700),
        ContextCompat.getColor(context, R.color.md_teal_800),
        ContextCompat.getColor(context, R.color.md_teal_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_green_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_green_200),
        ContextCompat.getColor(context, R.color.md_green_300),
        ContextCompat.getColor(context, R.color.md_green_400),
        ContextCompat.getColor(context, R.color.md_green_500),
        ContextCompat.getColor(context, R.color.md_green_600),
        ContextCompat.getColor(context, R.color.md_green_700),
        ContextCompat.getColor(context, R.color.md_green_800),
        ContextCompat.getColor(context, R.color.md_green_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_light_green_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_light_green_200),
        ContextCompat.getColor(context, R.color.md_light_green_300),
        ContextCompat.getColor(context, R.color.md_light_green_400),
        ContextCompat.getColor(context, R.color.md_light_green_500),
        ContextCompat.getColor(context, R.color.md_light_green_600),
        ContextCompat.getColor(context, R.color.md_light_green_700),
        ContextCompat.getColor(context, R.color.md_light_green_800),
        ContextCompat.getColor(context, R.color.md_light_green_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_lime_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_lime_200),
        ContextCompat.getColor(context, R.color.md_lime_300),
        ContextCompat.getColor(context, R.color.md_lime_400),
        ContextCompat.getColor(context, R.color.md_lime_500),
        ContextCompat.getColor(context, R.color.md_lime_600),
        ContextCompat.getColor(context, R.color.md_lime_700),
        ContextCompat.getColor(context, R.color.md_lime_800),
        ContextCompat.getColor(context, R.color.md_lime_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_yellow_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_yellow_400),
        ContextCompat.getColor(context, R.color.md_yellow_500),
        ContextCompat.getColor(context, R.color.md_yellow_600),
        ContextCompat.getColor(context, R.color.md_yellow_700),
        ContextCompat.getColor(context, R.color.md_yellow_800),
        ContextCompat.getColor(context, R.color.md_yellow_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_amber_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_amber_200),
        ContextCompat.getColor(context, R.color.md_amber_300),
        ContextCompat.getColor(context, R.color.md_amber_400),
        ContextCompat.getColor(context, R.color.md_amber_500),
        ContextCompat.getColor(context, R.color.md_amber_600),
        ContextCompat.getColor(context, R.color.md_amber_700),
        ContextCompat.getColor(context, R.color.md_amber_800),
        ContextCompat.getColor(context, R.color.md_amber_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_orange_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_orange_200),
        ContextCompat.getColor(context, R.color.md_orange_300),
        ContextCompat.getColor(context, R.color.md_orange_400),
        ContextCompat.getColor(context, R.color.md_orange_500),
        ContextCompat.getColor(context, R.color.md_orange_600),
        ContextCompat.getColor(context, R.color.md_orange_700),
        ContextCompat.getColor(context, R.color.md_orange_800),
        ContextCompat.getColor(context, R.color.md_orange_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_deep_orange_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_deep_orange_200),
        ContextCompat.getColor(context, R.color.md_deep_orange_300),
        ContextCompat.getColor(context, R.color.md_deep_orange_400),
        ContextCompat.getColor(context, R.color.md_deep_orange_500),
        ContextCompat.getColor(context, R.color.md_deep_orange_600),
        ContextCompat.getColor(context, R.color.md_deep_orange_700),
        ContextCompat.getColor(context, R.color.md_deep_orange_800),
        ContextCompat.getColor(context, R.color.md_deep_orange_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_brown_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_brown_200),
        ContextCompat.getColor(context, R.color.md_brown_300),
        ContextCompat.getColor(context, R.color.md_brown_400),
        ContextCompat.getColor(context, R.color.md_brown_500),
        ContextCompat.getColor(context, R.color.md_brown_600),
        ContextCompat.getColor(context, R.color.md_brown_700),
        ContextCompat.getColor(context, R.color.md_brown_800),
        ContextCompat.getColor(context, R.color.md_brown_900)
      };
    else if (colorPrimary == ContextCompat.getColor(context, R.color.md_grey_500))
      return new int[] {
        ContextCompat.getColor(context, R.color.md_grey_400),
        ContextCompat.getColor(context, R.color.md_grey_500),
        ContextCompat.getColor(context, R.color.md_grey_600),
        ContextCompat.getColor(context, R.color.md_grey_700),
        ContextCompat.getColor(context, R.color.md_grey_800),
        ContextCompat.getColor(context, R.color.md_grey_900),
        Color.parseColor("#000000")
      };
    else
      return new int[] {
        ContextCompat.getColor(context, R.color.md_blue_grey_300),
        ContextCompat.getColor(context, R.color.md_blue_grey_400),
        ContextCompat.getColor(context, R.color.md_blue_grey_500),
        ContextCompat.getColor(context, R.color.md_blue_grey_600),
        ContextCompat.getColor(context, R.color.md_blue_grey_700),
        ContextCompat.getColor(context, R.color.md_blue_grey_800),
        ContextCompat.getColor(context, R.color.md_blue_grey_900)
      };
  }

  /**
   * Returns null when the cursor has no column named key. Otherwise it calls getColumnFunction
   * with the cursor to obtain a reader, then calls that reader with the column index to get the
   * value.
   */
  public static final Object getColumnValue(final Cursor cursor, final String key,
                                            final Function1 getColumnFunction) {
    int columnIndex = cursor.getColumnIndex(key);
    if (columnIndex < 0) {
      return null;
    } else {
      Function1 columnValueFunction = (Function1) getColumnFunction.invoke(cursor);
      return columnValueFunction.invoke(columnIndex);
    }
  }

  /**
   * Converts an element count to bytes at four per int, rounds up to the next capacity of the form
   * 2^i - 12, and converts back. For example, 5 ints are 20 bytes, which fits 20 exactly, so 5
   * comes back; 6 ints (24 bytes) round to 52 bytes, which is 13 ints.
   */
  public static int roundUpIntCapacity(int hashTableSize) {
    return nextPowerOfTwoCapacity(hashTableSize * Integer.BYTES) / Integer.BYTES;
  }

  /**
   * Applies the same rounding at eight bytes per long: 3 longs are 24 bytes, which round to 52,
   * and 52 / 8 truncates to 6.
   */
  public static int roundUpLongCapacity(int hashTableSize) {
    return nextPowerOfTwoCapacity(hashTableSize * Long.BYTES) / Long.BYTES;
  }

  /**
   * Calculates the next power of 2 - 12 value used as the capacity for the arrays.
   *
   * @param capacity the initial capacity for the array
   */
  public static int nextPowerOfTwoCapacity(int capacity) {
    // Tries 16 - 12 = 4, 32 - 12 = 20, 64 - 12 = 52 and so on, returning the first value at least
    // as large as capacity; for example, 10 gives 20. At i = 31 the shift wraps to
    // Integer.MIN_VALUE and subtracting 12 wraps to 2147483636, so only larger capacities fall
    // through and come back unchanged.
    for (int i = 4; i < 32; i++) {
      int powerOfTwo = 1 << i;
      int arrayInitializationCapacity_ = powerOfTwo - 12;
      if (capacity <= arrayInitializationCapacity_) {
        return arrayInitializationCapacity_;
      }
    }
    return capacity;
  }

  /**
   * Records the view's current alpha under a tag only the first time, so repeated transitions keep
   * the value from before the first one.
   */
  public void saveTransitionAlpha(View view) {
    if (view.getTag(R.id.save_non_transition_alpha) == null) {
      view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
    }
  }

  /**
   * Calls the hidden View.setFrame through reflection when the lookup succeeded, and does nothing
   * otherwise. An exception thrown by setFrame itself is rethrown as a RuntimeException carrying
   * the original cause.
   */
  public void invokeSetFrame(View view, int left, int top, int right, int bottom) {
    initSetFrameMethod();
    if (setFrameMethod != null) {
      try {
        setFrameMethod.invoke(view, left, top, right, bottom);
      } catch (IllegalAccessException ignored) {
        // Nothing to do.
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e.getCause());
      }
    }
  }

  /**
   * Example: a saved alpha of 0.8 and an alpha of 0.5 give 0.4. Without a saved value, the view
   * simply takes the given alpha.
   */
  public void restoreTransitionAlpha(View view, float alpha) {
    Float savedAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
    if (savedAlpha != null) {
      // Use stored value as the "total" alpha and multiply by the given alpha
      view.setAlpha(savedAlpha * alpha);
    } else {
      view.setAlpha(alpha);
    }
  }

  /**
   * Looks up the hidden mViewFlags field once, marking the lookup done even when it fails so it is
   * never retried. It then writes the new bits straight into that field on the given view.
   */
  public void setViewFlagsBits(View view, int bits) {
    if (!viewFlagsLookedUp) {
      final String fieldName = "mViewFlags";
      try {
        mViewFlagsField = View.class.getDeclaredField(fieldName);
        mViewFlagsField.setAccessible(true);
      } catch (NoSuchFieldException e) {
        Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
      }
      viewFlagsLookedUp = true;
    }
    if (mViewFlagsField != null) {
      try {
        // Because & binds tighter than |, any bits in the argument outside 0xC are OR-ed in as
        // well rather than masked out.
        int oldViewFlags = mViewFlagsField.getInt(view);
        // Replace the visibility bits (0xC) with the given ones.
        mViewFlagsField.setInt(view, oldViewFlags & ~0xC | bits);
      } catch (IllegalAccessException ignored) {}
    }
  }

  /**
   * Sets the type, grants read access to the shared URIs, and wraps the intent in a system chooser
   * titled with the share_via string. When no activity can handle the chooser, nothing happens; if
   * the launch fails, a short failure toast is shown instead.
   */
  public void startShareChooser(Activity activity, Intent shareIntent, String shareType) {
    shareIntent.setType(shareType);
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.addCategory(Intent.CATEGORY_DEFAULT);

    final Intent chooser =
        Intent.createChooser(shareIntent, activity.getText(R.string.share_via));
    if (PermissionList.isIntentAvailable(activity, chooser)) {
      try {
        activity.startActivity(chooser);
      } catch (Exception e) {
        Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Builds ACTION_SEND for one document or ACTION_SEND_MULTIPLE for several, then hands the intent
   * to startShareChooser. It returns early on a null or empty list or when the activity is gone.
   */
  public void shareFiles(Activity activity, List<DocumentInfo> files) {
    if (files == null || files.isEmpty()) return;
    if (UiUtils.isActivityGone(activity)) return;

    Intent intent;
    String allMimes;

    if (files.size() == 1) {
      DocumentInfo file = files.get(0);
      allMimes = file.mimeType;
      intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, file.derivedUri);
    } else if (files.size() > 1) {
      intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      ArrayList<String> mimes = new ArrayList<>();
      ArrayList<Uri> uris = new ArrayList<>();

      // Directories are left out of a multi-file share. If that leaves nothing, a toast says so
      // and no chooser opens.
      for (DocumentInfo file : files) {
        if (!file.isDirectory()) {
          mimes.add(file.mimeType);
          uris.add(file.derivedUri);
        }
      }

      if (uris.isEmpty()) {
        Toast.makeText(activity, R.string.nothing_to_share, Toast.LENGTH_SHORT).show();
        return;
      }

      // Find the most specific MIME type that covers all shared files.
      String[] commonParts = mimes.get(0).split("/");
      if (commonParts.length != 2 || commonParts[0].isEmpty() || commonParts[1].isEmpty()) {
        commonParts = null;
      }
      if (commonParts != null) {
        for (int i = 1; i < mimes.size(); i++) {
          String[] parts = mimes.get(i).split("/");
          if (parts.length == 2) {
            if (!commonParts[1].equals(parts[1])) {
              commonParts[1] = "*";
            }
            if (!commonParts[0].equals(parts[0])) {
              commonParts[0] = "*";
              commonParts[1] = "*";
              break;
            }
          }
        }
        allMimes = commonParts[0] + "/" + commonParts[1];
      } else {
        allMimes = "*/*";
      }
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    } else {
      return;
    }

    startShareChooser(activity, intent, allMimes);
  }

  /**
   * Returns the accent color stored in AppSettings; context is only null-checked.
   */
  @Override
  public int getAccentColor(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    return AppSettings.getAccentColor();
  }

  /**
   * Composes onto matrix the transform from this view's local coordinates to those of its topmost
   * View ancestor. Each step is pre-concatenated after recursing to the top. As a result, a point
   * is mapped first by the view's own matrix, then moved by its left and top, then shifted by
   * minus the parent's scroll, and so on up the chain.
   */
  public void preConcatViewMatrices(View view, Matrix matrix) {
    ViewParent parent = view.getParent();
    if (parent instanceof View) {
      View parentView = (View) parent;
      preConcatViewMatrices(parentView, matrix);
      matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
    }
    matrix.preTranslate(view.getLeft(), view.getTop());
    Matrix m = view.getMatrix();
    // An identity matrix is skipped, since concatenating it would change nothing.
    if (!m.isIdentity()) {
      matrix.preConcat(m);
    }
  }

  /**
   * Tints the check box button with a color state list built from the accent color in AppSettings.
   */
  @Override
  public void tintCheckBox(CheckBox checkBox) {
    Intrinsics.checkNotNullParameter(checkBox, "checkBox");
    Context context = checkBox.getContext();
    ThemeManager themeManager = ThemeManager.INSTANCE;
    checkBox.setButtonTintList(RecyclerUtils.tintListOf(context, AppSettings.getAccentColor()));
  }

  /**
   * Builds the inverse of preConcatViewMatrices, mapping ancestor coordinates into this view's
   * local coordinates. Post-concatenating after recursion undoes the outermost parent first. Each
   * level adds back the parent's scroll, then subtracts left and top, then applies the inverted
   * view matrix.
   */
  public void postConcatViewMatrices(View view, Matrix matrix) {
    ViewParent parent = view.getParent();
    if (parent instanceof View) {
      View parentView = (View) parent;
      postConcatViewMatrices(parentView, matrix);
      matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
    }
    matrix.postTranslate(-view.getLeft(), -view.getTop());

    Matrix m = view.getMatrix();
    if (!m.isIdentity()) {
      Matrix inv = new Matrix();
      // A view matrix that cannot be inverted, such as one scaled to zero, is left out, so the
      // result then ignores that view's own transform.
      if (m.invert(inv)) {
        matrix.postConcat(inv);
      }
    }
  }

  /**
   * Returns the primary color from AppSettings as the secondary color.
   */
  @Override
  public int getSecondaryColor(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    return AppSettings.getPrimaryColor();
  }

  /**
   * Applies the shared dialog style from DialogFragmentBase.
   */
  @Override
  public void setupDialog(Dialog dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
    DialogFragmentBase.applyDialogStyle(dialog);
  }

  /**
   * Reverses restoreTransitionAlpha: a view at 0.4 with a saved alpha of 0.8 reports 0.5. With no
   * saved value, the raw alpha is returned.
   */
  public float getTransitionAlphaRatio(View view) {
    Float savedAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
    if (savedAlpha != null) {
      return view.getAlpha() / savedAlpha;
    } else {
      return view.getAlpha();
    }
  }

  /**
   * SOURCE tells Glide to cache the original GIF bytes, which encode writes, rather than a
   * transformed result.
   */
  @Override
  public EncodeStrategy getEncodeStrategy(Options options) {
    return EncodeStrategy.SOURCE;
  }

  /**
   * Copies the drawable's backing buffer to file. On an I/O error it returns false, logging the
   * error only when the GifEncoder tag is loggable at WARN.
   */
  @Override
  public boolean encode(Resource<GifDrawable> data, File file, Options options) {
    GifDrawable drawable = data.get();
    try {
      ByteBufferUtil.toFile(drawable.getBuffer(), file);
    } catch (IOException e) {
    if (android.util.Log.isLoggable("GifEncoder", android.util.Log.WARN)) android.util.Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
      return false;
    }
    return true;
  }

  public void clearTransitionAlpha(View view) {
    // Forget the saved alpha once the view is visible
    if (view.getVisibility() == View.VISIBLE) {
      view.setTag(R.id.save_non_transition_alpha, null);
    }
  }

  /**
   * Gives Gson a new, empty ConcurrentHashMap on each call.
   */
  @Override
  public Object construct() {
    return new ConcurrentHashMap<>();
  }

  /**
   * Looks up the hidden four-int setFrame once and caches it in a static field. The flag is set
   * even after a failed lookup, so later calls skip straight past.
   */
  public void initSetFrameMethod() {
    if (!setFrameLookedUp) {
      try {
        setFrameMethod = View.class.getDeclaredMethod("setFrame", int.class, int.class, int.class, int.class);
        setFrameMethod.setAccessible(true);
      } catch (NoSuchMethodException e) {
        Log.i("ViewUtilsBase", "Failed to retrieve setFrame method", e);
      }
      setFrameLookedUp = true;
    }
  }

  /**
   * Builds an ACTION_VIEW intent for the document with read and write grants. The data URI is
   * chosen in this order: the app's media provider URI for that authority, then the derived URI
   * (or mSpecialUri when given) for documents that prefer it. Otherwise it uses a MediaStore
   * content URI found by path, or failing that the derived URI.
   */
  public Intent createViewIntent(Context context, DocumentInfo doc, Uri mSpecialUri, String newMimeType) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(
        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    // An empty or null newMimeType falls back to the document's own type.
    if (TextUtils.isEmpty(newMimeType)) newMimeType = doc.mimeType;
    if ("application/octet-stream".equals(newMimeType)) {
      // Treat a generic binary type as any type
      newMimeType = "*/*";
    }
    if ("com.velvonor.file.explorer.media.documents".equals(doc.authority)) {
      Uri uri =
          MediaDocumentsProvider.uriForDocumentId(doc.documentId);
      intent.setDataAndType(uri, newMimeType);
    } else if (doc.prefersDerivedUri()) {
      if (mSpecialUri == null) {
        intent.setDataAndType(doc.derivedUri, newMimeType);
      } else {
        intent.setDataAndType(mSpecialUri, newMimeType);
      }
    } else {
      Uri mediaUri = null;
      // Look up the media store entry for the file's path.
      if ((doc.isMediaDocument() || AppUtils.matchesAnyMimeType(AppUtils.mediaMimeTypes, doc.mimeType))
          && !TextUtils.isEmpty(doc.path)) {
        // The absolute path is the value matched against the _data column, so a relative path is
        // resolved before the lookup.
        String absolutePath = new File(doc.path).getAbsolutePath();
        Cursor cursor = null;
        try {
          Uri contentUri = MediaFiles.contentUriForPath(absolutePath);
          if (contentUri != null) {
            cursor = context.getContentResolver()
                .query(contentUri, null, "_data= ?", new String[] {absolutePath}, null);
            // Only the first matching row is used; its _id is appended to contentUri.
            if (cursor != null && cursor.moveToFirst()) {
              mediaUri = Uri.withAppendedPath(contentUri,
                  String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            }
          }
        } catch (Exception e) {
          // Any failure is reported to Crashlytics as a non-fatal, mediaUri stays null, and the
          // derived URI is used below.
          recordFirebaseException(e);
        } finally {
          if (cursor != null) {
            try {
              cursor.close();
            } catch (Throwable ignored) {
            }
          }
        }
      }
      Uri uri = mediaUri != null ? mediaUri : doc.derivedUri;
      intent.setDataAndType(uri, newMimeType);
    }

    // For archive types, or when no app can handle the intent as built, the data is replaced with
    // a file URI for the path unless FeatureFlags.restrictFileUris is set. If building that URI
    // throws, for example on a null path, the derived URI is used instead.
    if ((AppUtils.matchesAnyMimeType(AppUtils.archiveMimeTypes, newMimeType)
            || !PermissionList.isIntentAvailable(context, intent))
        && !FeatureFlags.restrictFileUris) {
      try {
        Uri uri = Uri.fromFile(new File(doc.path));
        intent.setDataAndType(uri, newMimeType);
      } catch (Exception e) {
        intent.setDataAndType(doc.derivedUri, newMimeType);
      }
    }
    return intent;
  }

  public String mimeTypeForCategory(int category) {
    switch (category) {
      case CATEGORY_IMAGE:
        return "image/*";
      case CATEGORY_VIDEO:
        return "video/*";
      case CATEGORY_AUDIO:
        return "audio/*";
      case CATEGORY_TEXT:
        return "text/*";
      default:
        return "*/*";
    }
  }

  /**
   * Opens FileRunnerChooserActivity with three extras under fixed keys: the original intent, the
   * path's extension and the forceMimeType flag. The receiving side must read them under the same
   * names.
   */
  public void startFileRunnerChooser(Context context, DocumentInfo doc, Intent starter, boolean forceMimeType) {
    final Intent chooser =
        new Intent(context, FileRunnerChooserActivity.class);
    chooser.putExtra("key_starter", starter);
    chooser.putExtra("key_extension", FileUtils.getExtension(doc.path));
    chooser.putExtra("key_force_mime_type", forceMimeType);
    context.startActivity(chooser);
  }

  /** Closes the soft keyboard that is open for the view's window. */
  public static void hideSoftInput(View view) {
    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // getSystemService may return null, in which case nothing is done.
    if (imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /** Colors the activity's action bar (the toolbar set as support action bar) with the primary color. */
  public static void setToolbarColor(Activity activity, int color) {
    // Activities that are not AppCompat, and ones without a support action bar, are left
    // unchanged.
    if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
      androidx.appcompat.app.ActionBar actionBar =
          ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
      if (actionBar != null) {
        actionBar.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(color));
      }
    }
  }

  /**
   * Luminance above the midpoint counts as light: white (1.0) is light, while black (0.0) and
   * #808080 (about 0.22) are not.
   */
  public static boolean isColorLight(int color) {
    return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
  }

  /** Sets the navigation bar color; a window that refuses it is left as it is. */
  public static void setNavigationBarColorSafe(Activity activity, int color) {
    // A null activity or window returns at once; any exception from the window is logged under TAG
    // instead of thrown.
    if (activity == null || activity.getWindow() == null) return;
    try {
      activity.getWindow().setNavigationBarColor(color);
    } catch (Exception e) {
      Log.w(TAG, "setNavigationBarColor failed: " + e);
    }
  }

  /**
   * Category codes used by mimeTypeForCategory; together with the others they cover the values 0
   * to 3.
   */
  private static final int CATEGORY_AUDIO = 1;

  /**
   * Tag for the warnings logged by the provider query helpers.
   */
  private static final String TAG = "DocumentsContractCompat";

  /**
   * Shared instance for callers that need the interface methods or the instance methods.
   */
  public static final ViewUtils instance = new ViewUtils();

  private static final int CATEGORY_VIDEO = 2;

  private static final int CATEGORY_IMAGE = 3;

  private static final int CATEGORY_TEXT = 0;

  /**
   * Holds the reflected View.mViewFlags, null until found. Being static, it is shared by all
   * instances.
   */
  public static Field mViewFlagsField;

  /**
   * Set after the first lookup attempt, whatever its outcome.
   */
  public static boolean viewFlagsLookedUp;

  /**
   * Holds the reflected View.setFrame, null until found; it is filled by initSetFrameMethod.
   */
  public static Method setFrameMethod;

  /**
   * Set after the first setFrame lookup attempt, whether or not the method was found.
   */
  public static boolean setFrameLookedUp;

  public static Context appContext;

  /**
   * Attribute IDs in a fixed order. When passed to obtainStyledAttributes, each attribute's index
   * in the returned TypedArray is its position here.
   */
  public static final int[] imageViewAttributes = {
      R.attr.failureImage,
      R.attr.failureImageInitScaleType,
      R.attr.initScaleType,
      R.attr.optimizeDisplay,
      R.attr.tapToRetry,
      R.attr.thumbnailScaleType
  };

  /**
   * volatile makes a value written by one thread visible to readers on other threads.
   */
  public static volatile NetworkFetcher sharedState;

  public static volatile NetworkCache sharedTarget;

  /**
   * Attribute IDs that mix platform attributes with app ones; as with the other attribute arrays,
   * an entry's position here is its index in a TypedArray obtained with this array.
   */
  public static final int[] pieProgressAttributes = {
      android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text,
      R.attr.ppvBackgroundColor,
      R.attr.ppvCounterclockwise,
      R.attr.ppvImage,
      R.attr.ppvInverted,
      R.attr.ppvMax,
      R.attr.ppvProgress,
      R.attr.ppvProgressColor,
      R.attr.ppvProgressFillType,
      R.attr.ppvShowStroke,
      R.attr.ppvShowText,
      R.attr.ppvStartAngle,
      R.attr.ppvStrokeColor,
      R.attr.ppvStrokeWidth,
      R.attr.ppvTypeface,};

  public static final int[] recyclerViewAttributes = {
      android.R.attr.orientation,
      android.R.attr.clipToPadding,
      android.R.attr.descendantFocusability,
      R.attr.fastScrollEnabled,
      R.attr.fastScrollHorizontalThumbDrawable,
      R.attr.fastScrollHorizontalTrackDrawable,
      R.attr.fastScrollVerticalThumbDrawable,
      R.attr.fastScrollVerticalTrackDrawable,
      R.attr.layoutManager,
      R.attr.reverseLayout,
      R.attr.spanCount,
      R.attr.stackFromEnd,};

  /**
   * Marker objects whose meaning comes from identity, not content.
   */
  public static final Symbol undefinedState = new Symbol("UNDEFINED");
  public static final Symbol reusableClaimedState = new Symbol("REUSABLE_CLAIMED");
  /**
   * Indexed by a 4-bit value: lowerHexDigits[11] is 'b', and upperHexDigits[11] is 'B'.
   */
  public static final char[] lowerHexDigits = new char[] {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', };
  public static final char[] upperHexDigits = new char[] {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };

  /**
   * Shared zero-length arrays; being empty they cannot be changed, so one copy can serve every
   * caller.
   */
  public static final int[] EMPTY_INTS = new int[0];
  public static final long[] EMPTY_LONGS = new long[0];
  public static final Object[] EMPTY_OBJECTS = new Object[0];

/**
 * Counter lowered by decrementPending, which keeps it at zero or above.
 */
public static int pendingCount;
}
