/*
 * Gives settings pages a base whose subclasses build their preferences in onCreatePrefs. The list
 * made in onCreateRecyclerView is kept in recyclerView. onDestroyView saves that list's layout
 * manager state into listState, and onViewStateRestored applies it again, so the scroll position
 * carries over when the view is rebuilt on the same fragment instance. Each resume sets the
 * activity title to the settings label, and each new view gets the theme's background color.
 */
package com.velvonor.file.explorer.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.base.theme.ThemedSwitchPreferenceCompat;

import app.ui.BasePreferenceFragment;
import app.util.AttrUtils;

/**
 * A settings sub-page: fills itself in onCreatePrefs and keeps its list position while another
 * page covers it.
 */
public abstract class BasePrefFragment extends BasePreferenceFragment {

    /**
     * Written in onDestroyView and read in onViewStateRestored; null means there is no position to
     * restore.
     */
    public Parcelable listState;
    public RecyclerView recyclerView;

    public abstract void onCreatePrefs();

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePrefs();
    }

    /** The switch under key takes the color. */
    public void applyThemeColor(int color, String key) {
        // A missing key or any preference type other than the themed switch leaves everything
        // unchanged.
        Preference preference = findPreference(key);
        if (preference instanceof ThemedSwitchPreferenceCompat) {
            ((ThemedSwitchPreferenceCompat) preference).themeColor = color;
        }
    }

    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Both checks are needed: on the first creation nothing has been saved yet, and the list
        // may not exist.
        if (listState != null && recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
    }

    @Override
    public final RecyclerView onCreateRecyclerView(LayoutInflater inflater, @NonNull ViewGroup parent,
                                                   Bundle savedInstanceState) {
        RecyclerView list = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        recyclerView = list;
        // With clipping off, items can scroll into the list's padding instead of being cut off at
        // its edge.
        list.setClipToPadding(false);
        return list;
    }

    @Override
    public final void onDestroyView() {
        // Keep the list scroll state so it can be restored later
        RecyclerView.LayoutManager layoutManager =
                recyclerView != null ? recyclerView.getLayoutManager() : null;
        // The state is saved before the base class tears the view down, while the list still has
        // its layout manager.
        listState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.menu_settings));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(AttrUtils.getColor(requireContext(), android.R.attr.colorBackground));
    }
}
