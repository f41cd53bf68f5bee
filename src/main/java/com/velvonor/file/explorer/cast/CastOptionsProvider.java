/*
 * Supplies the Cast framework's options. It builds the notification buttons, combines them with
 * ExpandedControlsActivity into media options, and returns those with a fixed receiver application
 * ID and flags. getAdditionalSessionProviders returns null, so no extra session providers are
 * declared.
 */
package com.velvonor.file.explorer.cast;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {

        List<String> buttonActions = Arrays.asList(MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD,
                MediaIntentReceiver.ACTION_STOP_CASTING
        );
        // Indices into buttonActions for the compact notification view: 1 is toggle playback and 3
        // is stop casting.
        int[] compatButtonActionsIndices = new int[]{1, 3};

        // Rewind, Play/Pause, Forward and Disconnect buttons in the notification,
        // Play/Pause and Disconnect in its compact view.
        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        // These guards reject a null list, fewer than two actions, or a compact index outside 0 to
        // size-1. With four actions and the indices 1 and 3, every check passes.
        if (buttonActions == null) {
            throw new IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.");
        }
        int size = buttonActions.size();
        if (2 > size) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
                    Integer.valueOf(2), Integer.valueOf(size)));
        }
        for (int i = 0; i < 2; i++) {
            int index = compatButtonActionsIndices[i];
            if (index < 0 || index >= size) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                        "Index %d in compatActionIndices out of range: [0, %d]", Integer.valueOf(index),
                        Integer.valueOf(--size)));
            }
        }
        // Copies both the list and the first two indices, so later changes to buttonActions or the
        // array do not reach the builder.
        builder.setActions(new ArrayList<>(buttonActions), Arrays.copyOf(compatButtonActionsIndices, 2));
                builder.setTargetActivityClassName(ExpandedControlsActivity.class.getName());
        NotificationOptions notificationOptions = builder.build();

        new NotificationOptions.Builder().build();

        String expandedActivityName = ExpandedControlsActivity.class.getName();
        CastMediaOptions mediaOptions = new CastMediaOptions(
                "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                expandedActivityName, null, notificationOptions, false, true);

        LaunchOptions launchOptions = new LaunchOptions();

        List<String> mBuiltInNamespaceList = new ArrayList<>();
        // The framework constructor takes its arguments by position: the receiver application ID,
        // an empty namespace list, default launch options and the media options built above, among
        // fixed flags.
        return new CastOptions(
                "CC1AD845",
                mBuiltInNamespaceList,
                false,
                launchOptions,
                true,
                mediaOptions,
                true,
                0.05f,
                false,
                false,
                false);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
