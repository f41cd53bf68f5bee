/*
 * Computes the MD5 and SHA-1 of one document for a dialog. onCreateDialog reads the document from
 * the arguments, shows placeholder text and starts computeChecksums, which reads the stream once
 * on a background thread, feeds both digests, then posts the hex strings back to store them in
 * md5Value and sha1Value and show them in the two views. SaveChecksumTask is a separate background
 * task: it creates a file in a given folder, writes a string into it as UTF-8 and toasts the
 * outcome, holding only its own activity reference.
 */
package app.folder;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.concurrent.BackgroundExecutor;
import app.fileutil.BaseAsyncTask;
import app.listener.DialogClickListener;
import app.ui.DialogFragmentBase;
import model.DocumentInfo;
import model.DocumentOps;

/**
 * Shows the MD5 and SHA-1 of the document in the "extra_doc" argument, worked out in the
 * background; "save" writes them to a ".checksum" file in the current folder.
 */
public class CheckSumFragment extends DialogFragmentBase {
    /**
     * Set from the arguments in onCreateDialog; its derivedUri is the stream that is hashed and
     * its displayName is the dialog title.
     */
    public DocumentInfo docInfo;
    /**
     * Null until the posted result runs, and still null afterwards when the read failed.
     */
    public String md5Value;
    public String sha1Value;
    public TextView md5View;
    public TextView sha1View;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the dialog was created without
        // arguments.
        docInfo = requireArguments().getParcelable("extra_doc");
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_checksum, null);
        md5View = view.findViewById(R.id.md5);
        sha1View = view.findViewById(R.id.sha1);
        md5View.setText(R.string.calulating);
        sha1View.setText(R.string.calulating);
        // Hashing starts before the dialog exists. The result callback checks md5View and isAdded,
        // so a result that arrives after the dialog has closed only stores the values.
        computeChecksums(requireContext().getContentResolver(), docInfo.derivedUri);
        return new AlertDialog.Builder(requireContext())
                .setTitle(docInfo.displayName)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogClickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void computeChecksums(ContentResolver resolver, Uri uri) {
        BackgroundExecutor.execute(() -> {
            String md5 = null;
            String sha1 = null;
            // try-with-resources closes the stream. An open failure, a null stream or a read error
            // all land in the catch with both results null.
            try (InputStream in = resolver.openInputStream(uri)) {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
                // Both digests get the same bytes in a single pass, so the document is read only
                // once, in 8 KB chunks.
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    md5Digest.update(buffer, 0, read);
                    sha1Digest.update(buffer, 0, read);
                }
                md5 = toHex(md5Digest.digest());
                sha1 = toHex(sha1Digest.digest());
            } catch (Exception ignored) {
                // Unreadable: both stay null and show as failed.
            }
            // Effectively final copies, so the posted lambda can capture them.
            String md5Result = md5;
            String sha1Result = sha1;
            BackgroundExecutor.post(() -> {
                md5Value = md5Result;
                sha1Value = sha1Result;
                // isAdded guards getString, which needs the fragment attached to a context.
                if (md5View != null && isAdded()) {
                    md5View.setText(md5Result != null ? md5Result : getString(R.string.failed));
                    sha1View.setText(sha1Result != null ? sha1Result : getString(R.string.failed));
                }
            });
        });
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, so negative bytes print as two
            // hex digits: byte -1 gives 255, which gives "ff", and byte 10 gives "0a". A 16-byte
            // MD5 becomes 32 characters and a 20-byte SHA-1 becomes 40.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Writes text into a new file named displayName in folder; mimeType "" means plain text.
     * Toasts whether it worked.
     */
    public static class SaveChecksumTask extends BaseAsyncTask<String, Void, Uri> {
        private final Activity activity;
        private final DocumentInfo folder;
        private final String mimeType;
        private final String displayName;
        private final String text;

        public SaveChecksumTask(Activity activity, DocumentInfo folder, String mimeType, String displayName,
                                String text) {
            this.activity = activity;
            this.folder = folder;
            // TextUtils.isEmpty is also true for null, so a null mimeType falls back to text/plain
            // too.
            this.mimeType = TextUtils.isEmpty(mimeType) ? "text/plain" : mimeType;
            this.displayName = displayName;
            this.text = text;
        }

        @Override
        protected Uri doInBackground(String... params) {
            ContentResolver resolver = activity.getContentResolver();
            // A null result from createDocument skips the write and leads to the failure toast.
            Uri file = DocumentOps.createDocument(resolver, folder.derivedUri, mimeType, displayName);
            if (file == null) return null;
            try (OutputStream out = resolver.openOutputStream(file)) {
                // The whole text is written at once as UTF-8 bytes. Any open or write error
                // returns null instead of the uri.
                out.write(text.getBytes(StandardCharsets.UTF_8));
                return file;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri result) {
            // Once the activity is finishing, no toast is shown.
            if (activity.isFinishing()) return;
            // displayName is the format argument of both messages, so the toast names the file.
            Toast.makeText(activity, activity.getString(result != null ? R.string.create_some_successful
                    : R.string.create_some_failed, displayName), Toast.LENGTH_SHORT).show();
        }
    }
}
