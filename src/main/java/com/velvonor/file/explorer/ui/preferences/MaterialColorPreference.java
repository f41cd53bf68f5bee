/*
 * Shows a theme color as a settings row and lets the user change it in a dialog. The row displays
 * `selectedColor`, either as an outlined oval in an `ImageView` or as the text color of a
 * `TextView`. `readAttributes` first sets that value from the static `ThemeColors` fields, picking
 * primary or accent by `colorType`. A click adds a `ColorPickerDialogFragment` tagged "color_"
 * plus the key, and `onAttached` looks up that tag to reconnect a surviving fragment. The dialog's
 * OK button writes the pick into `ThemeColors` and returns it through `selectColor`.
 */
package com.velvonor.file.explorer.ui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.ui.BaseActivity;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.LineColorPicker;

import dialog.BaseDialogFragment;
import dialog.DialogBuilder;

import palette.MaterialPalette;

import pro.ProStatus;

import styleable.Styleables;

import theme.ThemeColors;

public class MaterialColorPreference extends Preference {

    /**
     * Filled from a string array of color strings such as "#FF0000"; it stays empty if no array
     * resource id is found.
     */
    public int[] colorChoices = new int[0];

    public int selectedColor = 0;

    public int layoutResId = R.layout.pref_layout_color;
    public View colorView;
    /**
     * 0 means primary; `readAttributes` treats every other value as accent, while the dialog
     * handles only 0 and 1.
     */
    public int colorType;

    public MaterialColorPreference(Context context) {
        // Each constructor calls `readAttributes` after super, so `getContext()` is usable there.
        super(context, null);
        readAttributes(null, 0);
    }

    public MaterialColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public MaterialColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        readAttributes(attrs, defStyleAttr);
    }

    public MaterialColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs, defStyleAttr);
    }

    public final void readAttributes(AttributeSet attrs, int defStyle) {
        selectedColor = Color.RED;
        TypedArray attributes = getContext().getTheme()
                .obtainStyledAttributes(attrs, Styleables.colorPreference, defStyle, defStyle);
        try {
            // attribute indices: 2 widget layout, 1 color type (0 primary, 1 accent), 0 color choices
            layoutResId = attributes.getResourceId(2, layoutResId);
            colorType = attributes.getInt(1, 0);
            // The default array id applies when the attribute is absent, so the `choices > 0`
            // guard only skips a resource id of zero.
            int choices = attributes.getResourceId(0, R.array.default_color_choice_values);
            if (choices > 0) {
                String[] color_choices = attributes.getResources().getStringArray(choices);
                colorChoices = new int[color_choices.length];
                for (int i = 0; i < color_choices.length; i++) {
                    // `Color.parseColor` throws `IllegalArgumentException` on an unparseable
                    // entry; the finally block still recycles the `TypedArray`.
                    colorChoices[i] = Color.parseColor(color_choices[i]);
                }
            }
        } finally {
            attributes.recycle();
        }

        setWidgetLayoutResource(layoutResId);
        // Whatever the attributes gave, the shown color ends up as the current theme color of the
        // chosen type.
        if (colorType == 0) {
            selectedColor = ThemeColors.primaryColor;
        } else {
            selectedColor = ThemeColors.accentColor;
        }
    }

    public final void selectColor(int selectedColor) {
        // A change listener can veto the new value; only an accepted color is stored and passed
        // on.
        if (callChangeListener(selectedColor)) {
            this.selectedColor = selectedColor;
            t(selectedColor);
            h();
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Read as a plain int color; 0 is returned when the attribute holds no value.
        return a.getInt(index, 0);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        if (defaultValue != null) {
            // A null default leaves the color from `readAttributes`; otherwise it goes through
            // `selectColor`, so listeners see it too.
            selectColor((Integer) defaultValue);
        }
    }

    @Override
    public final void onClick() {
        ColorPickerDialogFragment f = new ColorPickerDialogFragment();
        f.preference = this;
        f.colorType = colorType;
        // The context must be a `BaseActivity`, or the cast throws `ClassCastException`.
        FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
        BackStackRecord ft = new BackStackRecord(fm);

        // The tag "color_" plus the key must match the lookup in `onAttached`.
        ft.doAddOp(0, f, "color_" + getKey(), 1);

        ft.f();
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        ColorPickerDialogFragment f = (ColorPickerDialogFragment) (
                (BaseActivity) getContext()).getSupportFragmentManager().D("color_" + getKey());
        if (f != null) {
            f.preference = this;
            f.colorType = colorType;
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        colorView = (View) holder.itemView.findViewById(R.id.color_view);
        View view = holder.itemView.findViewById(R.id.pro_flag);
        // the pro state is read, but the flag is shown either way
        boolean isPro = ProStatus.isPro;
        view.setVisibility(View.VISIBLE);

        View childAt = colorView;
        // An existing `GradientDrawable` is reused, so repeated binds recolor the same oval
        // instead of creating a new one.
        if (childAt != null && childAt instanceof ImageView) {
            ImageView colorView = (ImageView) childAt;

            Resources res = colorView.getContext().getResources();

            Drawable currentDrawable = colorView.getDrawable();
            GradientDrawable colorSquare;
            if (currentDrawable instanceof GradientDrawable) {
                colorSquare = (GradientDrawable) currentDrawable;
            } else {
                colorSquare = new GradientDrawable();
                colorSquare.setShape(GradientDrawable.OVAL);
            }

            // Each channel is scaled by 192/256 with integer division: 255 gives 191 and 200 gives
            // 150, so the outline is a darker, opaque version of the fill.
            int colorAlpha = Color
                    .rgb((Color.red(selectedColor) * 192) / 256, (Color.green(selectedColor) * 192) / 256, (Color.blue(selectedColor) * 192) / 256);

            colorSquare.setColor(selectedColor);
            // Converts 2dp to pixels, e.g. 6 at density 3.0, truncated by the cast.
            colorSquare.setStroke((int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics()), colorAlpha);

            colorView.setImageDrawable(colorSquare);
        } else if (childAt != null && childAt instanceof TextView) {
            TextView textView = (TextView) childAt;
            textView.setTextColor(selectedColor);
        }
    }

    public static class ColorPickerDialogFragment extends BaseDialogFragment {

        /**
         * Set by the preference, not saved in arguments; the OK handler calls it, so it must be
         * non-null by then.
         */
        public MaterialColorPreference preference;
        public LineColorPicker colorPicker;
        public LineColorPicker shadePicker;
        public TextView titleView;
        public int colorType;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            DialogBuilder builder = new DialogBuilder(activity);
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View body = layoutInflater.inflate(R.layout.layout_color_preference, null, false);

            colorPicker = (LineColorPicker) body.findViewById(R.id.color_picker);
            shadePicker = (LineColorPicker) body.findViewById(R.id.shade_picker);
            titleView = (TextView) body.findViewById(R.id.title);

            // The title starts with the current primary color unless the accent branch replaces
            // it.
            int newColor = ThemeColors.primaryColor;
            if (colorType == 0) {

                titleView.setText(R.string.primary_color);

                colorPicker.setColors(MaterialPalette.primaryColors);
                // Searches every shade of every palette color for an exact match with the current
                // primary. `break` leaves only the shade loop, so the outer loop still checks the
                // remaining palette colors. With no match, the shade picker gets no colors.
                for (int materialColor : colorPicker.getColors()) {
                    for (int shade : MaterialPalette.getShades(activity, materialColor)) {
                        if (shade == newColor) {
                            colorPicker.setSelectedColor(materialColor);

                            shadePicker.setColors(MaterialPalette.getShades(activity, materialColor));
                            shadePicker.setSelectedColor(shade);
                            break;
                        }

                    }

                }
            } else if (colorType == 1) {
                titleView.setText(R.string.accent_color);

                int[] primaryColors = MaterialPalette.primaryColors;
                // Accent choices are a fixed list of thirteen 500-weight colors; accents have no
                // shade step, so the shade picker is hidden.
                colorPicker.setColors(
                        new int[]{
                                activity.getColor(R.color.md_red_500),
                                activity.getColor(R.color.md_purple_500),
                                activity.getColor(R.color.md_deep_purple_500),
                                activity.getColor(R.color.md_blue_500),
                                activity.getColor(R.color.md_light_blue_500),
                                activity.getColor(R.color.md_cyan_500),
                                activity.getColor(R.color.md_teal_500),
                                activity.getColor(R.color.md_green_500),
                                activity.getColor(R.color.md_yellow_500),
                                activity.getColor(R.color.md_orange_500),
                                activity.getColor(R.color.md_deep_orange_500),
                                activity.getColor(R.color.md_brown_500),
                                activity.getColor(R.color.md_blue_grey_500),
                        }
                );
                shadePicker.setVisibility(View.GONE);

                newColor = ThemeColors.accentColor;
                colorPicker.setSelectedColor(newColor);
            }
            // The title background doubles as the live preview and as the value the OK handler
            // reads back.
            titleView.setBackgroundColor(newColor);

            // The value received is used directly as a color: the shade row is refilled with that
            // color's shades and the title shows the base color.
            colorPicker.setOnColorChangedListener(colorResId -> {
                shadePicker.setColors(MaterialPalette.getShades(activity, colorResId));
                titleView.setBackgroundColor(colorResId);
            });
            shadePicker.setOnColorChangedListener(colorResId -> titleView.setBackgroundColor(colorResId));

            builder.view = body;

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                if (colorType == 0) {
                    // Primary takes the shade picker's pick and accent takes the palette pick.
                    ThemeColors.primaryColor = shadePicker.getSelectedColor();
                } else if (colorType == 1) {
                    ThemeColors.accentColor = colorPicker.getSelectedColor();
                }
                // `setBackgroundColor` leaves a `ColorDrawable` as the background, so this cast
                // holds once the title's background has been set above.
                preference.selectColor(((ColorDrawable) titleView.getBackground()).getColor());
            });

            // Cancel has no listener, so neither `ThemeColors` nor the preference changes.
            builder.setNegativeButton(android.R.string.cancel, null);

            return builder.create();
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // a restored dialog has lost its preference, so it is closed
            if (savedInstanceState != null) {
                r(false, false);
            }
        }
    }

}
