/*
 * Shows a color swatch preference whose click opens a dialog fragment for picking the app's
 * primary or accent color. onClick adds a ColorPickerDialogFragment under the tag "color_" plus
 * the key and assigns it this preference and colorType directly, and onAttached finds it again by
 * that tag. The dialog fills a base-color row and, for the primary color, a row of shades; OK
 * writes AppSettings, recolors the toolbar and navigation bar, and calls setSelectedColor. That
 * call runs the change listener, persists the value and notifies, and the rebind repaints the
 * swatch in onBindViewHolder.
 */
package com.velvonor.file.explorer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.ui.BaseActivity;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.R;

import app.ui.DialogFragmentBase;

import app.util.Defaults;

import app.info.AppInfoUtils;

import app.util3.ViewUtils;

import app.prefs.AppSettings;

import styles.DimenUtils;

/**
 * A material design color picker preference, can be used to pick a primary or an accent color.
 */
public class MaterialColorPreference extends Preference {

    /**
     * One parsed color per string in the choices array, filled by initAttributes; stays empty when
     * the resolved resource id is not positive.
     */
    public int[] colorChoices = new int[0];
    /**
     * Color the swatch paints; initAttributes sets it from AppSettings, and setSelectedColor
     * replaces it only after the change listener accepts.
     */
    public int color = Color.TRANSPARENT;
    /**
     * Reassigned on every bind, so it holds the swatch of the latest bound row.
     */
    public View colorView;

    public int layoutResId = R.layout.pref_layout_color;
    /**
     * 0 reads the primary color in initAttributes and any other value reads the accent; the dialog
     * builds its rows only for 0 and 1.
     */
    public int colorType;

    public MaterialColorPreference(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public MaterialColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public MaterialColorPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The swatch may be an ImageView or a TextView; null or any other view type is left
        // untouched.
        colorView = holder.itemView.findViewById(R.id.color_view);
        View pro = holder.itemView.findViewById(R.id.pro_flag);
        int defaultValue = Defaults.DEFAULT_VALUE;
        // Hidden on every bind; the layout must contain this view or the call throws
        // NullPointerException.
        pro.setVisibility(View.GONE);
        if (colorView instanceof ImageView) {
            ImageView imageView = (ImageView) colorView;
            Resources resources = imageView.getContext().getResources();
            Drawable drawable = imageView.getDrawable();
            GradientDrawable bg;
            // An existing GradientDrawable is reused and recolored; anything else is replaced by a
            // new oval.
            if (drawable instanceof GradientDrawable) {
                bg = (GradientDrawable) drawable;
            } else {
                bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
            }
            // The ring is the fill darkened to 192/256 of each channel and made opaque, e.g. a red
            // channel of 244 gives 192*244/256 = 183.
            int sc = Color.rgb(
                    192 * Color.red(color) / 0x100,
                    192 * Color.green(color) / 0x100,
                    192 * Color.blue(color) / 0x100);
            bg.setColor(color);
            // Two dp converted to pixels, so 6 pixels at a density of 3.
            int strokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2,
                    resources.getDisplayMetrics());
            bg.setStroke(strokeWidth, sc);
            imageView.setImageDrawable(bg);
        } else if (colorView instanceof TextView) {
            TextView textView = (TextView) colorView;
            // A TextView swatch shows the color as its text color.
            textView.setTextColor(color);
        }
    }

    /**
     * Opens the picker under the tag "color_" plus the key; onAttached looks the fragment up by the same tag.
     */
    @Override
    public void onClick() {
        int defaultValue = Defaults.DEFAULT_VALUE;
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        // These are plain field assignments, not fragment arguments, so an instance recreated by
        // the fragment manager starts without them.
        fragment.preference = this;
        fragment.colorType = colorType;
        // Throws ClassCastException unless the context is a BaseActivity.
        FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
        // commit is asynchronous, so the dialog appears after the transaction runs, not within
        // this call.
        fm.beginTransaction()
                .add(fragment, AppInfoUtils.newBuilderWith("color_").append(getKey()).toString())
                .commit();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default attribute is read as an int, transparent when absent.
        return a.getInt(index, Color.TRANSPARENT);
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        // A non-null default goes through setSelectedColor, so it passes the change listener and
        // is persisted like a picked color.
        if (defaultValue != null) {
            setSelectedColor((int) defaultValue);
        }
    }

    public final void initAttributes(AttributeSet attrs, int defStyle) {
        // Set first and then replaced at the end of this method by the AppSettings color.
        color = Color.RED;
        int defChoices = R.array.default_color_choice_values;

        Context context = getContext();
        // defStyle is passed as both the default style attribute and the default style resource;
        // indices read below are 0 for the choices array, 1 for the color type and 2 for the
        // layout.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, DimenUtils.COLOR_PREFERENCE_ATTRS, defStyle, defStyle);
        try {
                layoutResId = a.getResourceId(2, layoutResId);
                colorType = a.getInt(1, 0);
                // Falls back to the default choices array when the attribute is absent;
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                int choicesResId = a.getResourceId(0, defChoices);
                if (choicesResId > 0) {
                    String[] hexColors = a.getResources().getStringArray(choicesResId);
                    colorChoices = new int[hexColors.length];
                    for (int i = 0; i < hexColors.length; i++) {
                        colorChoices[i] = Color.parseColor(hexColors[i]);
                    }
                }
        } finally {
            // In finally so the array is recycled even when parsing throws.
            a.recycle();
        }

        // Applied after the attribute read, so a layout given as an attribute wins over
        // pref_layout_color.
        setLayoutResource(layoutResId);
        // The starting color comes from AppSettings, not from the persisted preference value.
        if (colorType == 0) {
            color = AppSettings.getPrimaryColor();
        } else {
            color = AppSettings.getAccentColor();
        }
    }

    public void setSelectedColor(int value) {
        // Nothing changes unless the change listener accepts the value, so a rejected color leaves color and the
        // swatch as they were.
        if (callChangeListener(value)) {
            color = value;
            // persistInt stores under this preference's key, and notifyChanged rebinds the row so
            // onBindViewHolder repaints the swatch.
            persistInt(value);
            notifyChanged();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The tag must match the one built in onClick, so a picker already on screen gets this
        // preference and colorType again.
        FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
        // findFragmentByTag returns null when no picker for this key is attached; the cast again
        // requires a BaseActivity context.
        ColorPickerDialogFragment fragment = (ColorPickerDialogFragment) fm.findFragmentByTag(AppInfoUtils.newBuilderWith("color_").append(getKey()).toString());
        if (fragment != null) {
            fragment.preference = this;
            fragment.colorType = colorType;
        }
    }

    /**
     * Dialog holding the two LineColorPicker rows; it writes AppSettings itself and reports back
     * only through preference.
     */
    public static class ColorPickerDialogFragment extends DialogFragmentBase {
        public TextView titleView;
        public LineColorPicker colorPicker;
        public LineColorPicker shadePicker;

        /**
         * Defaults to 0, so an instance never given a type builds the primary-color rows.
         */
        public int colorType;
        /**
         * May be null; OK then still updates AppSettings and the system bars but no preference.
         */
        public MaterialColorPreference preference;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only a restored instance takes this path; one created by onClick has no saved state.
            if (savedInstanceState != null) {
                // A restored instance is rebuilt without the fields onClick assigned, so it is
                // dismissed instead of showing.
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            // Inflated with no parent; the AlertDialog hosts it through setView.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_color_preference, null, false);
            colorPicker = view.findViewById(R.id.color_picker);
            shadePicker = view.findViewById(R.id.shade_picker);
            titleView = view.findViewById(R.id.title);
            // Starts as the primary color; the accent branch replaces it, and the title background
            // uses whichever value ends up here.
            int selectedColor = AppSettings.getPrimaryColor();
            if (colorType == 0) {
                titleView.setText(R.string.primary_color);
                // Nineteen base colors, each a 500 shade.
                colorPicker.setColors(new int[]{
                        ContextCompat.getColor(context, R.color.md_red_500),
                        ContextCompat.getColor(context, R.color.md_pink_500),
                        ContextCompat.getColor(context, R.color.md_purple_500),
                        ContextCompat.getColor(context, R.color.md_deep_purple_500),
                        ContextCompat.getColor(context, R.color.md_indigo_500),
                        ContextCompat.getColor(context, R.color.md_blue_500),
                        ContextCompat.getColor(context, R.color.md_light_blue_500),
                        ContextCompat.getColor(context, R.color.md_cyan_500),
                        ContextCompat.getColor(context, R.color.md_teal_500),
                        ContextCompat.getColor(context, R.color.md_green_500),
                        ContextCompat.getColor(context, R.color.md_light_green_500),
                        ContextCompat.getColor(context, R.color.md_lime_500),
                        ContextCompat.getColor(context, R.color.md_yellow_500),
                        ContextCompat.getColor(context, R.color.md_amber_500),
                        ContextCompat.getColor(context, R.color.md_orange_500),
                        ContextCompat.getColor(context, R.color.md_deep_orange_500),
                        ContextCompat.getColor(context, R.color.md_brown_500),
                        ContextCompat.getColor(context, R.color.md_blue_grey_500),
                        ContextCompat.getColor(context, R.color.md_grey_500)
                });
                // Searches each base color's palette for the current primary; on a match the base
                // and shade are selected and the shade row is filled. break leaves only the inner
                // loop, so if two palettes hold the same value the later base wins, and with no
                // match nothing is selected here.
                for (int color : colorPicker.getColors()) {
                    for (int shade : ViewUtils.getMaterialPalette(context, color)) {
                        if (shade == selectedColor) {
                            colorPicker.setSelectedColor(color);
                            shadePicker.setColors(ViewUtils.getMaterialPalette(context, color));
                            shadePicker.setSelectedColor(shade);
                            break;
                        }
                    }
                }
            } else if (colorType == 1) {
                titleView.setText(R.string.accent_color);
                // Thirteen base colors; the accent is one of these with no shade step.
                colorPicker.setColors(new int[]{
                                ContextCompat.getColor(context, R.color.md_red_500),
                                ContextCompat.getColor(context, R.color.md_purple_500),
                                ContextCompat.getColor(context, R.color.md_deep_purple_500),
                                ContextCompat.getColor(context, R.color.md_blue_500),
                                ContextCompat.getColor(context, R.color.md_light_blue_500),
                                ContextCompat.getColor(context, R.color.md_cyan_500),
                                ContextCompat.getColor(context, R.color.md_teal_500),
                                ContextCompat.getColor(context, R.color.md_green_500),
                                ContextCompat.getColor(context, R.color.md_yellow_500),
                                ContextCompat.getColor(context, R.color.md_orange_500),
                                ContextCompat.getColor(context, R.color.md_deep_orange_500),
                                ContextCompat.getColor(context, R.color.md_brown_500),
                                ContextCompat.getColor(context, R.color.md_blue_grey_500)
                        }
                );
                // Hidden because OK reads the accent from the base row alone.
                shadePicker.setVisibility(View.GONE);
                selectedColor = AppSettings.getAccentColor();
                colorPicker.setSelectedColor(selectedColor);
            }
            // Set once; the change listeners below do not update it.
            titleView.setBackgroundColor(selectedColor);
            // Picking a base refills the shade row: its whole palette for primary, a single entry
            // for accent.
            colorPicker.setOnColorChangedListener(colorItem -> {
                int color = colorPicker.getColor();
                if (colorType == 0) {
                    shadePicker.setColors(
                            ViewUtils.getMaterialPalette(context, color));
                } else if (colorType == 1) {
                    shadePicker.setColors(new int[]{color});
                }
            });
            shadePicker.setOnColorChangedListener(action -> {
                int primaryDark = shadePicker.getColor();
            });
            // Runs only on OK; Cancel and back dismissal leave AppSettings and the preference
            // untouched.
            DialogInterface.OnClickListener mcolorListener = (dialog, which) -> {
                int primary = 0, primaryDark, accent;
                if (colorType == 0) {
                    // The stored primary is the base color, while the chosen shade only feeds
                    // shadeIndex below.
                    primary = colorPicker.getColor();
                    primaryDark = shadePicker.getColor();
                    AppSettings.setPrimaryColor(primary);
                    // Counts entries up to and including the selected shade, starting from 1: a
                    // match at position 0 gives 2, no match gives the row length plus 1, and an
                    // empty row stays 1.
                    int shadeIndex = 1;
                    for (int _primaryDark : shadePicker.getColors()) {
                        ++shadeIndex;
                        if (primaryDark == _primaryDark) {
                            break;
                        }
                    }
                    int accentIndex = 1;
                    // Since shadeIndex is at least 1, the minimum is 1 in every case, e.g. min(1,
                    // 2) = 1.
                    accentIndex = Math.min(accentIndex, shadeIndex);
                    // Index 1 of the base's palette becomes the accent, so the palette must have
                    // at least two entries.
                    accent = ViewUtils.getMaterialPalette(
                            context, primary)[accentIndex];
                    AppSettings.setAccentColor(accent);
                } else if (colorType == 1) {
                    // Read back so the toolbar below is recolored with the unchanged primary.
                    primary = AppSettings.getPrimaryColor();
                    accent = colorPicker.getColor();
                    AppSettings.setAccentColor(accent);
                }
                // getActivity is null once the fragment is detached; the bars are then skipped,
                // while the settings written above stay.
                if (getActivity() != null) {
                    ViewUtils.setToolbarColor(getActivity(), primary);
                    // A light primary gets a light grey navigation bar, a dark one a dark grey
                    // bar.
                    int navigationBarColor = ViewUtils.isColorLight(primary) ?
                            ContextCompat.getColor(context, R.color.md_grey_200) :
                            ContextCompat.getColor(context, R.color.md_grey_800);
                    ViewUtils.setNavigationBarColorSafe(getActivity(), navigationBarColor);
                }
                if (preference != null) {
                    // The base row's color is sent for both types, matching what was just stored
                    // as primary or accent.
                    preference.setSelectedColor(colorPicker.getColor());
                }
            };
            String positiveText = context.getString(android.R.string.ok);
            String negativeText = context.getString(android.R.string.cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(null);
            // Back or an outside touch dismisses without applying anything.
            builder.setCancelable(true);
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, mcolorListener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                // A null listener makes Cancel only dismiss.
                builder.setNegativeButton(negativeText, null);
            }
            if (!TextUtils.isEmpty(null)) {
                builder.setTitle(null);
            }
            builder.setView(view);
            return builder.create();
        }
    }
}
