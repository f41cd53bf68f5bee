/*
 * Builds one row showing an icon, title and slogan taken from its XML attributes, with padded
 * bounds and the theme's selectable background. The attributes are read before the row layout is
 * inflated into this view, and clicks go to a ViewClickDispatcher given this view and 9.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.actions.ViewClickDispatcher;

import com.velvonor.file.explorer.R;

import styles.DimenUtils;

public class MoreAppsItemView extends ConstraintLayout {
    /**
     * Passed as the default style attribute, so no theme style supplies defaults.
     */
    public static final int DEFAULT_STYLE = 0;
    /**
     * Holds the attribute at index 3, or null when the attribute is absent.
     */
    public String url;

    public MoreAppsItemView(Context context,
                            @Nullable AttributeSet attrs) {
        super(context, attrs, DEFAULT_STYLE);
        // Double padding on the sides, half padding on top and bottom.
        int p = getResources().getDimensionPixelSize(R.dimen.common_content_padding_double);
        int ps = getResources().getDimensionPixelSize(R.dimen.common_content_padding_half);
        setPadding(p, ps, p, ps);
        setFocusable(true);
        setClickable(true);

        Context context1 = getContext();
        // Resolves the theme's selectableItemBackground so the row shows press feedback.
        TypedArray obtainStyledAttributes = context1.obtainStyledAttributes(new int[]{ android.R.attr.selectableItemBackground});
        Drawable drawable = obtainStyledAttributes.getDrawable(0);
        obtainStyledAttributes.recycle();
        setBackground(drawable);
        String launcherTitle;
        String launcherSlogan;
        Drawable launcherIcon;
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, DimenUtils.MORE_APPS_ATTRS);
        launcherTitle = a.getString(2);
        launcherSlogan = a.getString(0);
        url = a.getString(3);
        launcherIcon = a.getDrawable(1);
        a.recycle();

        // Inflated into this view, so the lookups below find its children.
        inflate(getContext(), R.layout.moreapps_item, this);
        ImageView imageView = findViewById(R.id.launcher_icon);
        TextView launcherTitleView = findViewById(R.id.launcher_title);
        TextView launcherSloganView = findViewById(R.id.launcher_slogan);
        imageView.setImageDrawable(launcherIcon);
        launcherTitleView.setText(launcherTitle);
        launcherSloganView.setText(launcherSlogan);
        setOnClickListener(new ViewClickDispatcher(this, 9));

    }

}
