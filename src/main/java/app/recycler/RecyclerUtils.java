/*
 * Applies theme colors to standard widgets: over-scroll glow, progress bars, checked-state tints,
 * text inputs and dialog buttons. setEdgeEffectColor is the shared step. applyTheme and the dialog
 * walk both end in it, and the dialog walk finds scrolling views by visiting the whole view tree.
 */
package app.recycler;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.styling.StyleProvider;

/** Tints lists, scroll views, dialogs and inputs with the theme colors. */
public class RecyclerUtils {

    /** Colors the over-scroll glow of a list, scroll view or pager. */
    public static void setEdgeEffectColor(View view, final int color) {
        // ViewPager2 scrolls through an inner RecyclerView, its first child, so the glow is set on
        // that list. A pager with no child yet is left as is.
        if (view instanceof ViewPager2 && ((ViewPager2) view).getChildCount() > 0) {
            view = ((ViewPager2) view).getChildAt(0);
        }
        // A RecyclerView makes its edge effects through a factory, so every effect it creates
        // later also gets the color.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @Override
                protected EdgeEffect createEdgeEffect(RecyclerView list, int direction) {
                    EdgeEffect effect = new EdgeEffect(list.getContext());
                    effect.setColor(color);
                    return effect;
                }
            });
        } else if (Build.VERSION.SDK_INT >= 29) {
            // Framework scroll views only gained setEdgeEffectColor at API 29, so on older
            // versions these views keep their default glow.
            if (view instanceof ScrollView) {
                ((ScrollView) view).setEdgeEffectColor(color);
            } else if (view instanceof HorizontalScrollView) {
                ((HorizontalScrollView) view).setEdgeEffectColor(color);
            } else if (view instanceof AbsListView) {
                ((AbsListView) view).setEdgeEffectColor(color);
            }
        }
    }

    /** Tints a list or scroll view of an embedded screen with the host's color. */
    public static void applyTheme(View view, StyleProvider provider) {
        setEdgeEffectColor(view, provider.getSecondaryColor(view.getContext()));
    }

    public static void tintProgressBar(ProgressBar progressBar, StyleProvider provider) {
        ColorStateList tint = ColorStateList.valueOf(provider.getAccentColor(progressBar.getContext()));
        progressBar.setIndeterminateTintList(tint);
        progressBar.setProgressTintList(tint);
    }

    /** Checked states take the color, the others the theme's secondary text color. */
    public static ColorStateList tintListOf(Context context, int color) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        int normal = a.getColor(0, Color.GRAY);
        a.recycle();
        // Specs are matched in order and the empty spec matches every state, so it must stay last
        // or checked views would never get the color.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{color, normal});
    }

    /** Underline, cursor highlight and handles of an input in the given color. */
    public static void applyTint(int color, EditText editText) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color));
        // The highlight reuses the color's RGB at alpha 0x66 (102 of 255, about 40%), e.g.
        // 0xFF2196F3 becomes 0x662196F3.
        editText.setHighlightColor(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /** Buttons of a shown dialog in the accent color; its list or scroll glow in the primary color. */
    public static void applyDialogColors(Dialog dialog, int accentColor, int primaryColor) {
        for (int which : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
            // getButton returns null for a button the dialog lacks, and a dialog of neither
            // AlertDialog type also leaves button null. Both cases are skipped.
            Button button = null;
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                button = ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
            } else if (dialog instanceof android.app.AlertDialog) {
                button = ((android.app.AlertDialog) dialog).getButton(which);
            }
            if (button != null) button.setTextColor(accentColor);
        }
        if (dialog.getWindow() != null) {
            tintScrollables(dialog.getWindow().getDecorView(), primaryColor);
        }
    }

    /**
     * Walks the tree depth first. RecyclerView and AbsListView are ViewGroups, so lists nested
     * inside them are reached as well. HorizontalScrollView is not in the check, so its glow is
     * left unchanged here.
     */
    private static void tintScrollables(View view, int color) {
        if (view instanceof RecyclerView || view instanceof ScrollView || view instanceof AbsListView) {
            setEdgeEffectColor(view, color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tintScrollables(group.getChildAt(i), color);
        }
    }
}
