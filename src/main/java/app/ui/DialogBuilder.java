/*
 * Fluent holder for dialog settings: the int setters resolve string resources through context at
 * call time, and show() builds the dialog through the subclass's create(), displays it, then
 * applies the app's accent and primary colors.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;

public abstract class DialogBuilder {
    public String title;
    public boolean indeterminate;
    /**
     * Dialogs are cancelable unless a caller clears this.
     */
    public boolean cancelable = true;
    public CharSequence message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public View customView;

    public Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Resource ids are resolved to strings here, so context must be usable whenever a setter is
     * called.
     */
    public DialogBuilder setMessage(int resId) {
        this.message = context.getString(resId);
        return this;
    }

    public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener onClickListener) {
        this.positiveText = context.getString(resId);
        this.positiveListener = onClickListener;
        return this;
    }

    public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener onClickListener) {
        this.negativeText = context.getString(resId);
        this.negativeListener = onClickListener;
        return this;
    }

    public DialogBuilder setTitle(int resId) {
        this.title = context.getString(resId);
        return this;
    }

    public DialogBuilder setView(View view) {
        this.customView = view;
        return this;
    }

    public Dialog show() {
        Dialog dialog = create();
        dialog.show();
        // Colors are applied after show(), once an AlertDialog has created its buttons and content
        // views.
        RecyclerUtils.applyDialogColors(dialog, AppSettings.getAccentColor(), AppSettings.getPrimaryColor());
        return dialog;
    }

    public abstract Dialog create();

}
