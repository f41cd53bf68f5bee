/*
 * Shows a detail dialog for one DocumentInfo passed as a Parcelable. show refuses to run once the
 * FragmentManager has saved its state, and packs the document and an openable flag. onCreateDialog
 * fills the text fields at once, hands path, checksum, location and open clicks to numbered
 * listeners, and then starts loadPreview. loadPreview reads the thumbnail and the image bounds on
 * a background thread and posts each result back through DispatchCallback and DispatchRunnable.
 * isFinishing and isInvalid tell whether the dialog can still take such late results.
 */
package app.folder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.velvonor.file.explorer.R;

import java.io.InputStream;

import app.callbacks.DispatchCallback;
import app.callbacks.DispatchRunnable;
import app.concurrent.BackgroundExecutor;
import app.listener.DialogClickListener;
import app.ui.DialogFragmentBase;
import app.ui.actions.ViewActionClickListener;
import app.ui.actions.ViewClickDispatcher;
import model.DocumentInfo;

/**
 * The details of one document: its thumbnail or icon, name, path (a tap copies it), size, date and
 * type, and for pictures the resolution. The buttons open the file with another app, show its
 * checksums, or go to the folder that holds it.
 */
public class DocumentDetailDialog extends DialogFragmentBase {
    public static final int DEFAULT_MODE = 0;
    private static final String TAG = "DocumentDetailDialog";

    public DocumentInfo doc;
    public View contentView;
    public ImageView thumbnailView;
    public ImageView iconView;
    public View placeholderView;

    /** openable adds the "open with" button. */
    public static void show(FragmentManager fm, DocumentInfo doc, boolean openable) {
        // Showing commits a fragment transaction, and committing after the state is saved throws
        // IllegalStateException, so the request is dropped instead.
        if (fm.isStateSaved()) return;
        DocumentDetailDialog dialog = new DocumentDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("doc", doc);
        args.putBoolean("openable", openable);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    /** True once the dialog is going away, so late results are dropped. */
    public boolean isFinishing() {
        // The getActivity null check comes first, because requireActivity would throw when the
        // fragment is detached.
        return isRemoving() || getActivity() == null || requireActivity().isFinishing();
    }

    public boolean isInvalid() {
        // contentView is null until onCreateDialog has run, so results that arrive before the view
        // exists are also invalid.
        return isFinishing() || !isAdded() || contentView == null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        doc = requireArguments().getParcelable("doc");
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_document_detail, null);
        thumbnailView = contentView.findViewById(R.id.thumbnail);
        iconView = contentView.findViewById(R.id.icon);
        placeholderView = contentView.findViewById(R.id.icon_placeholder);
        // A folder or generic icon is shown until a thumbnail arrives; if none arrives, it stays.
        iconView.setImageResource(doc.isDirectory() ? R.drawable.ic_root_folder : R.drawable.ic_doc_generic);
        ((TextView) contentView.findViewById(R.id.name)).setText(doc.displayName);
        TextView path = contentView.findViewById(R.id.path);
        // displayPath is preferred over path, and the same text is what the click listener
        // receives.
        String pathText = doc.displayPath != null ? doc.displayPath : doc.path;
        path.setText(pathText);
        path.setOnClickListener(new ViewClickDispatcher(pathText, 4));
        ((TextView) contentView.findViewById(R.id.size)).setText(doc.isDirectory() || doc.size < 0 ? ""
                : Formatter.formatFileSize(context, doc.size) + " (" + doc.size + " B)");
        ((TextView) contentView.findViewById(R.id.modified)).setText(doc.lastModified > 0
                ? DateUtils.formatDateTime(context, doc.lastModified,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR) : "");
        ((TextView) contentView.findViewById(R.id.type)).setText(doc.mimeType);
        View checksum = contentView.findViewById(R.id.checksum);
        // Folders have no checksum button.
        checksum.setVisibility(doc.isDirectory() ? View.GONE : View.VISIBLE);
        checksum.setOnClickListener(new ViewClickDispatcher(this, 5));
        contentView.findViewById(R.id.location).setOnClickListener(new ViewActionClickListener(this, 3));
        // Gets the application context, which outlives the dialog, for the background work.
        loadPreview(context.getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.details)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null);
        // The open-with button is added only when the caller asked for it and the document is a
        // file.
        if (requireArguments().getBoolean("openable") && !doc.isDirectory()) {
            builder.setPositiveButton(R.string.menu_open_with, new DialogClickListener(this, 3));
        }
        return builder.create();
    }

    /** Loads the thumbnail and, for pictures, the resolution off the main thread. */
    private void loadPreview(Context context) {
        // Folders and documents without a uri get no preview, so the icon stays.
        if (doc.isDirectory() || doc.derivedUri == null) return;
        // A local copy, so the background task works on the document that was current when it
        // started.
        DocumentInfo target = doc;
        BackgroundExecutor.execute(() -> {
            Bitmap thumbnail = null;
            try {
                // ContentResolver.loadThumbnail needs API 29. 256×256 is the requested size; any
                // failure leaves the result null.
                thumbnail = context.getContentResolver().loadThumbnail(target.derivedUri, new Size(256, 256), null);
            } catch (Exception ignored) {
                // No thumbnail: the icon stays.
            }
            Bitmap result = thumbnail;
            // The thumbnail result is posted even when it is null.
            BackgroundExecutor.post(() -> new DispatchCallback(this, 0).d(result));
            // The resolution is read only for image/ MIME types.
            if (target.mimeType != null && target.mimeType.startsWith("image/")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only the header is decoded: outWidth and outHeight
                // are filled, no pixel memory is allocated, and decodeStream returns null.
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(target.derivedUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (Exception ignored) {
                    // A read failure ends the task without a resolution; the thumbnail has already
                    // been posted.
                    return;
                }
                // BitmapFactory leaves the sizes at -1 when it cannot read the format. A 4000×3000
                // photo posts "4000 × 3000".
                if (options.outWidth > 0 && options.outHeight > 0) {
                    BackgroundExecutor.post(new DispatchRunnable(this,
                            options.outWidth + " × " + options.outHeight, DispatchRunnable.SHOW_RESOLUTION));
                }
            }
        });
    }
}
