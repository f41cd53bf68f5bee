package com.velvonor.file.explorer.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvonor.file.explorer.R;

import contract.MenuListener;

/**
 * The create button of the main screen. A tap opens the items of the page's create menu as small
 * buttons above it (a menu of one item runs that item at once); a tap on an item goes to the menu
 * listener. Scrolling the list down hides the button, scrolling up shows it again.
 */
public class FloatingActionsMenu extends LinearLayout {
    public final LinearLayout itemsLayout;
    public final FloatingActionButton mainButton;
    public MenuBuilder menu;
    public MenuListener menuListener;
    public boolean expanded;
    public boolean menuVisible = true;
    public int secondaryColor;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setGravity(Gravity.END);
        itemsLayout.setVisibility(GONE);
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mainButton = new FloatingActionButton(context);
        mainButton.setId(R.id.fab_main);
        mainButton.setImageResource(R.drawable.ic_fab_add);
        mainButton.setContentDescription(context.getString(R.string.create));
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu != null && menu.size() == 1) {
                    onItemClick(menu.getItem(0));
                } else {
                    setExpanded(!expanded);
                }
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides the button; a hidden menu also closes its items. animate picks the
     * animated show/hide; force applies it even when the state does not change.
     */
    public void setMenuVisible(boolean visible, boolean animate, boolean force) {
        if (menuVisible == visible && !force) {
            return;
        }
        menuVisible = visible;
        if (!visible) {
            setExpanded(false);
        }
        if (animate) {
            if (visible) {
                mainButton.show();
            } else {
                mainButton.hide();
            }
        } else {
            mainButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setExpanded(boolean expand) {
        expanded = expand && menu != null && menu.size() > 0;
        itemsLayout.setVisibility(expanded ? VISIBLE : GONE);
        mainButton.setRotation(expanded ? 45f : 0f);
    }

    /**
     * Takes the items of a menu resource; 0 clears them.
     */
    public void setMenuItems(int menuRes) {
        menu = new MenuBuilder(getContext());
        if (menuRes != 0) {
            new SupportMenuInflater(getContext()).inflate(menuRes, menu);
        }
        setExpanded(false);
    }

    /**
     * Builds one small button per visible menu item, in menu order from the top.
     */
    public void updateLayout() {
        itemsLayout.removeAllViews();
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            FloatingActionButton button = new FloatingActionButton(getContext());
            button.setSize(FloatingActionButton.SIZE_MINI);
            button.setImageDrawable(item.getIcon());
            button.setContentDescription(item.getTitle());
            if (secondaryColor != 0) {
                button.setBackgroundTintList(ColorStateList.valueOf(secondaryColor));
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            itemsLayout.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void onItemClick(MenuItem item) {
        setExpanded(false);
        if (menuListener != null) {
            menuListener.onMenuItem(item);
        }
    }

    public void setBackgroundTintList(int color) {
        mainButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setSecondaryBackgroundTintList(int color) {
        secondaryColor = color;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Hides the button while the list scrolls down and shows it when it scrolls up.
     */
    public class FabScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                setMenuVisible(false, true, false);
            } else if (dy < 0) {
                setMenuVisible(true, true, false);
            }
        }
    }
}
