// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the cast notification's buttons and the screen it opens.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {
    private final List<String> actions;
    private final int[] compatActionIndices;
    private final String targetActivityClassName;

    NotificationOptions(List<String> actions, int[] compatActionIndices, String targetActivityClassName) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
        this.targetActivityClassName = targetActivityClassName;
    }

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return compatActionIndices.clone();
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        /**
         * Starts empty, unlike the library's default of toggle-playback and stop-casting, so {0,
         * 1} index nothing.
         */
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[]{0, 1};
        private String targetActivityClassName;

        /**
         * Unchecked here; the library rejects indices outside the actions with
         * IllegalArgumentException.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices, targetActivityClassName);
        }
    }
}
