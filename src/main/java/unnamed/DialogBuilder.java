/*
 * Builds an AlertDialog through chained calls that each set one part and return this, then creates
 * and shows it. The title, view, buttons and choice list all go through one AlertDialog.Builder,
 * so a later call of the same setter replaces the earlier one.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

/** The editor's dialogs: an AlertDialog built in steps and shown. */
public final class DialogBuilder {
    public final Context context;
    public final AlertDialog.Builder builder;

    public DialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public DialogBuilder title(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public DialogBuilder view(View view) {
        builder.setView(view);
        return this;
    }

    public DialogBuilder positiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public DialogBuilder negativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * checkedItem -1 checks no row; the listener gets the index of the tapped row.
     */
    public DialogBuilder singleChoiceItemsFromArray(int arrayId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(arrayId, checkedItem, listener);
        return this;
    }

    public DialogBuilder singleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    /** Compose content in the dialog finds the activity as its lifecycle owner. */
    public AlertDialog show() {
        // create() gives the dialog its window and decor view, which need the owners set before
        // show() attaches them.
        AlertDialog dialog = builder.create();
        // With any other context, such as an application context, no owners are set and the dialog
        // is only shown.
        if (context instanceof ComponentActivity) {
            ComponentActivity activity = (ComponentActivity) context;
            View decor = dialog.getWindow().getDecorView();
            ViewTreeLifecycleOwner.set(decor, activity);
            ViewTreeViewModelStoreOwner.set(decor, activity);
            ViewTreeSavedStateRegistryOwner.set(decor, activity);
        }
        dialog.show();
        return dialog;
    }
}
