/*
 * Preference screen base whose list, once created by the library, gets its edge-effect (overscroll
 * glow) color from the app's primary color.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppSettings;
import app.recycler.RecyclerUtils;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, container, savedInstanceState);
        // The color is read each time the list is created, so a new view picks up the current
        // setting.
        RecyclerUtils.setEdgeEffectColor(recyclerView, AppSettings.getPrimaryColor());
        return recyclerView;
    }
}
