/*
 * Resolves the analyzer's text and accent colours from fixed values, falling back to the context's
 * theme attributes when a value is 0. The accent colour is then applied to a RecyclerView's
 * over-scroll glow and to an AlertDialog's buttons.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Colours of the analyzer screens. A colour of 0 means "take it from the context's theme".
 */
public class ChartTheme {
    /**
     * Both colours are 0, so both come from the theme.
     */
    public static final ChartTheme DEFAULT = new ChartTheme(0, 0);

    public final int textColor;
    public final int accentColor;

    public ChartTheme(int textColor, int accentColor) {
        this.textColor = textColor;
        this.accentColor = accentColor;
    }

    public int getTextColor(Context context) {
        // Because 0 means "use the theme", fully transparent black cannot be chosen as a fixed
        // colour.
        return textColor != 0 ? textColor : themeColor(context, android.R.attr.textColorPrimary);
    }

    public int getAccentColor(Context context) {
        return accentColor != 0 ? accentColor : themeColor(context, android.R.attr.colorAccent);
    }

    /** Tints the list's over-scroll glow with the accent colour. */
    public void applyTo(RecyclerView recyclerView) {
        // The colour is resolved once, here, and every edge effect the factory creates later uses
        // it.
        final int color = getAccentColor(recyclerView.getContext());
        recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                EdgeEffect effect = new EdgeEffect(view.getContext());
                effect.setColor(color);
                return effect;
            }
        });
    }

    /** Shows the buttons of an AlertDialog in the accent colour. */
    public void applyTo(android.app.Dialog dialog) {
        // Dialogs that are not an AndroidX AlertDialog are left as they are.
        if (!(dialog instanceof androidx.appcompat.app.AlertDialog)) return;
        int color = getAccentColor(dialog.getContext());
        // Only the positive and negative buttons are tinted; the neutral button keeps its colour.
        for (int which : new int[]{android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            android.widget.Button button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
            // getButton returns null for a button the dialog lacks or before the dialog is
            // created, and such buttons are skipped.
            if (button != null) button.setTextColor(color);
        }
    }

    private static int themeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // An attribute the theme does not define resolves to 0.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
