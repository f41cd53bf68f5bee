package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogBuilder;

/**
 * The app's alert dialog builder (app.ui.AlertDialogBuilder) in the form the file picker uses: the
 * content view, a dismiss listener, and show() answering the AlertDialog so its buttons can be
 * reached.
 */
public class DialogBuilder extends AlertDialogBuilder {
    public DialogInterface.OnDismissListener dismissListener;

    public DialogBuilder(Context context) {
        this(context, false);
    }

    public DialogBuilder(Context context, boolean indeterminate) {
        super(context);
        this.indeterminate = indeterminate;
    }

    public View getContentView() {
        return customView;
    }

    public void setContentView(View view) {
        customView = view;
    }

    @Override
    public Dialog create() {
        Dialog dialog = super.create();
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    @Override
    public AlertDialog show() {
        return (AlertDialog) super.show();
    }
}
