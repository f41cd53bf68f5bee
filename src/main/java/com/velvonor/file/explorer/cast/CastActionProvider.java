/*
 * Media-route action provider that gives up quietly instead of throwing. Button creation falls
 * back from the app's button class to the stock MediaRouteButton, and then to null.
 */
package com.velvonor.file.explorer.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import mediaroute.AppMediaRouteButton;

public class CastActionProvider extends MediaRouteActionProvider {
    public CastActionProvider(Context context) {
        super(context);
    }

    @Override
    public boolean isVisible() {
        // Hides the menu item when no button exists, which happens when both constructors in
        // onCreateMediaRouteButton failed.
        if (getMediaRouteButton() == null) return false;
        return super.isVisible();
    }

    @Override
    public View onCreateActionView() {
        try {
            return super.onCreateActionView();
        } catch (Exception ignore) {
            return null;
        }
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        try {
            return new AppMediaRouteButton(getContext());
        } catch (Exception e) {
            try {
                return new MediaRouteButton(getContext());
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
