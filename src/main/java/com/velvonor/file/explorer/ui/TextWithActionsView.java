/*
 * Shows a text line with share, copy and QR-code buttons, and each button acts on the text the
 * inner TextView holds at the moment of the click. Both constructors inflate the same binding into
 * this frame and wire the same three click handlers. Share and QR are static helpers that take the
 * view, while copy runs inline in the listener. setCopyShareEnable switches all three buttons on
 * or off together, and both setText overloads write the shown text.
 */
package com.velvonor.file.explorer.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

import java.util.LinkedHashMap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import app.ui.AlertDialogBuilder;
import app.ui.DialogBuilder;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import unnamed.TextWithActionsBinding;
import kotlin.Pair;

public final class TextWithActionsView extends FrameLayout {
    /**
     * Holds the inflated children; root is cast to LinearLayout and used only as the source of a
     * Context.
     */
    public final TextWithActionsBinding binding;

    public TextWithActionsView(Context context) {
        super(context);
        // Passing this as parent attaches the inflated views as children of this frame; binding is
        // assigned before the listeners below read it.
        binding = TextWithActionsBinding.inflate(LayoutInflater.from(getContext()), this);

        ((ImageView) binding.shareButton).setOnClickListener(view -> shareText(TextWithActionsView.this));

        ((ImageView) binding.copyButton).setOnClickListener(view -> {
            // Text is read at click time, so a later setText call is reflected in what gets
            // copied.
            Context viewContext = ((LinearLayout) binding.root).getContext();
            String text = ((TextView) binding.textView).getText().toString();
            ClipboardManager cm = (ClipboardManager) viewContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // If the system returns no clipboard manager, nothing is copied and no toast appears.
            if (cm != null) {
                ClipData clip = ClipData.newPlainText("", text);
                cm.setPrimaryClip(clip);
                Toast.makeText(viewContext, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        ((ImageView) binding.qrCodeButton).setOnClickListener(view -> showQrCode(TextWithActionsView.this));
    }

    /**
     * Repeats the first constructor's wiring; a change to any handler must be made in both
     * constructors.
     */
    public TextWithActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = TextWithActionsBinding.inflate(LayoutInflater.from(getContext()), this);

        ((ImageView) binding.shareButton).setOnClickListener(view -> shareText(TextWithActionsView.this));

        ((ImageView) binding.copyButton).setOnClickListener(view -> {
            Context viewContext = ((LinearLayout) binding.root).getContext();
            String text = ((TextView) binding.textView).getText().toString();
            ClipboardManager cm = (ClipboardManager) viewContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = ClipData.newPlainText("", text);
                cm.setPrimaryClip(clip);
                Toast.makeText(viewContext, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        ((ImageView) binding.qrCodeButton).setOnClickListener(view -> showQrCode(TextWithActionsView.this));
    }

    /**
     * Builds a plain-text ACTION_SEND carrying the current text and wraps it in a chooser titled
     * with the share_to string.
     */
    public static final void shareText(TextWithActionsView view) {
        Context context = ((LinearLayout) view.binding.root).getContext();
        String text = ((TextView) view.binding.textView).getText().toString();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_to));
        if (shareIntent != null) {
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                // If starting the chooser throws, the bare send intent is tried; a failure there
                // is swallowed, so the click has no visible effect.
                try {
                    context.startActivity(sendIntent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Null text is treated as empty, and empty or whitespace-only text shows no dialog.
     */
    public static final void showQrCode(TextWithActionsView view) {
        String s;
        CharSequence text = ((TextView) view.binding.textView).getText();
        if (text != null) {
            s = text.toString();
        } else {
            s = null;
        }
        String text2Create = s != null ? s : "";
        if (!StringsKt.isBlank(text2Create)) {
            Bitmap bitmap = null;
            try {
                // Encode the text as a 480x480 QR code bitmap
                Pair[] hints = new Pair[3];
                // UTF-8 lets non-ASCII text be encoded; margin 2 and error correction level M are
                // passed to ZXing unchanged.
                hints[0] = new Pair(EncodeHintType.CHARACTER_SET, "utf-8");
                hints[1] = new Pair(EncodeHintType.MARGIN, 2);
                hints[2] = new Pair(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
                LinkedHashMap hintMap = MapsKt.linkedMapOf(hints);
                BitMatrix matrix = new MultiFormatWriter().encode(text2Create, BarcodeFormat.QR_CODE, 480, 480, hintMap);
                // Pixels are row-major: the module at x=10, y=2 lands at index 2*480+10 = 970.
                int[] pixels = new int[480 * 480];
                for (int x = 0; x < 480; x++) {
                    for (int y = 0; y < 480; y++) {
                        pixels[y * 480 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                // Only opaque black and white are written, so RGB_565 without an alpha channel
                // holds them.
                bitmap = Bitmap.createBitmap(pixels, 480, 480, Bitmap.Config.RGB_565);
            } catch (Exception e) {
            }
            // Any encoding exception leaves bitmap null, so no dialog is shown.
            if (bitmap != null) {
                ImageView imageView = new ImageView(((LinearLayout) view.binding.root).getContext());
                imageView.setImageBitmap(bitmap);
                imageView.setAdjustViewBounds(true);
                DialogBuilder builder = new AlertDialogBuilder(((LinearLayout) view.binding.root).getContext());
                builder.setTitle(R.string.string_qr_code);
                builder.setView(imageView);
                // The confirm button has a null listener of its own.
                builder.setPositiveButton(R.string.confirm, null);
                builder.show();
            }
        }
    }

    /**
     * Covers the QR-code button as well as copy and share.
     */
    public final void setCopyShareEnable(boolean enable) {
        ((ImageView) binding.copyButton).setEnabled(enable);
        ((ImageView) binding.shareButton).setEnabled(enable);
        ((ImageView) binding.qrCodeButton).setEnabled(enable);
    }

    /**
     * Takes a string resource id; the String overload below takes literal text.
     */
    public final void setText(int resid) {
        ((TextView) binding.textView).setText(resid);
    }

    public final void setText(String s) {
        ((TextView) binding.textView).setText(s);
    }
}
