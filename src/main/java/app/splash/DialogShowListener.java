/*
 * Styles an alert dialog when it appears: its positive and negative buttons take the app's primary
 * colour, and its message text is made to respond to taps on link spans. The button and message
 * views are looked up here, when the dialog is on screen, and each is null-checked because a
 * dialog may lack that button or message.
 */
package app.splash;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.splash.SplashActivity;

import java.util.Objects;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public final SplashActivity activity;

    public DialogShowListener(SplashActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        SplashActivity activity = this.activity;
        AlertDialog dialog = this.dialog;
        Objects.requireNonNull(activity);
        Button p = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        int primaryColor = ContextCompat.getColor(activity, R.color.primaryColor);
        if (p != null)
            p.setTextColor(primaryColor);
        if (neg != null)
            neg.setTextColor(primaryColor);

        // Without LinkMovementMethod, clickable spans in the message would draw but ignore taps.
        TextView tx = dialog.findViewById(android.R.id.message);
        if (tx != null)
            tx.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
