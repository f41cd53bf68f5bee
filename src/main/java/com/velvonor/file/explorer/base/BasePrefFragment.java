package com.velvonor.file.explorer.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.R;

import unnamed.BaseFragment;
import unnamed.PrefRecyclerView;
import unnamed.ScreenUtils;
import unnamed.StyleConstants;
import unnamed.ThemeUtils;
import unnamed.ViewInsetsListener;
import unnamed.ViewStyler;
import unnamed.ViewUtilsCompat;

public abstract class BasePrefFragment extends BaseFragment {

    public Parcelable listState;
    public PrefRecyclerView recyclerView;

    @Override
    public final void onViewStateRestored() {
        // Both may be null: there is no saved state on first creation, and no list before one is
        // created.
        if (listState != null && recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
    }

    @Override
    public final RecyclerView onCreateRecyclerView(
            LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        boolean isTall = ScreenUtils.getSmallestWidthDp(parent.getContext()) >= 7.0;
        PrefRecyclerView tallRecyclerView = new PrefRecyclerView(requireContext(), isTall);
        // Kept so onDestroyView can save its scroll position.
        recyclerView = tallRecyclerView;
        ViewStyler.apply(tallRecyclerView, StyleConstants.DEFAULT_STYLE);
        tallRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        tallRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));
        // Lets items draw into the padding area instead of being clipped at it.
        tallRecyclerView.setClipToPadding(false);
        ViewUtilsCompat.setOnInsets(tallRecyclerView, new ViewInsetsListener(
                9,
                tallRecyclerView
        ));
        return tallRecyclerView;
    }

    @Override
    public final void onDestroyView() {
        // Keep the list scroll state so it can be restored later
        RecyclerView.LayoutManager layoutManager =
                recyclerView != null ? recyclerView.getLayoutManager() : null;
        // Saved here because the fragment outlives its view: onViewStateRestored later applies
        // this to the next list. It stays null when there is no layout manager, so the restore is
        // skipped.
        listState = layoutManager != null ? layoutManager.onSaveInstanceState() : null;
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // getActivity() returns null while the fragment is not attached.
        if (activity != null) {
            activity.setTitle(getString(R.string.menu_settings));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ThemeUtils.resolveColor(
                android.R.attr.colorBackground,
                requireContext()
        ));
    }
}
