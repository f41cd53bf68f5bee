/*
 * Card that inflates its own layout and fills the group_container LinearLayout with one row per
 * AddressGroup. setGroups rebuilds the rows from scratch on each call and hides the whole card
 * when no row is left.
 */
package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

import java.util.List;

import unnamed.AddressGroup;
import kotlin.text.StringsKt;

public final class MultiAddressCardView extends FrameLayout {
    public final LinearLayout groupContainer;

    public MultiAddressCardView(Context context) {
        super(context);
        View view = LayoutInflater.from(this.getContext()).inflate(
                R.layout.view_multi_address_card, this, true).findViewById(
                R.id.group_container);
        this.groupContainer = (LinearLayout) view;
    }

    public MultiAddressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(this.getContext()).inflate(
                R.layout.view_multi_address_card, this, true).findViewById(
                R.id.group_container);
        this.groupContainer = (LinearLayout) view;
    }

    public final void setGroups(List<AddressGroup> list) {
        // Old rows are removed first, so repeated calls replace the rows rather than append to
        // them.
        this.groupContainer.removeAllViews();
        for (AddressGroup group : list) {
            CharSequence text = group.content;
            // A group counts as blank when its content is null or only whitespace, as
            // StringsKt.isBlank decides.
            boolean blank = text == null || StringsKt.isBlank(text);
            // Blank groups are shown only when they ask for it
            if (blank && !group.showWhenEmpty) {
                continue;
            }
            // The row is inflated with attachToRoot false, so it takes layout params from the
            // container, and it is added only after it has been filled.
            View groupView = LayoutInflater.from(this.getContext()).inflate(
                    R.layout.item_multi_address_group, this.groupContainer, false);
            TextView titleView = (TextView) groupView.findViewById(R.id.group_title);
            TextWithActionsView contentView = (TextWithActionsView) groupView.findViewById(
                    R.id.group_content);
            titleView.setVisibility(group.showTitle ? View.VISIBLE : View.GONE);
            titleView.setText(group.title);
            // Real content can be copied and shared; the placeholder shown for a blank group
            // cannot.
            if (!blank) {
                contentView.setText(group.content.toString());
                contentView.setCopyShareEnable(true);
            } else {
                contentView.setText(group.placeholder.toString());
                contentView.setCopyShareEnable(false);
            }
            this.groupContainer.addView(groupView);
        }
        // 0 is VISIBLE and 8 is GONE, so an empty list, or one whose groups were all skipped,
        // removes the card from layout.
        this.setVisibility(this.groupContainer.getChildCount() > 0 ? 0 : 8);
    }
}
