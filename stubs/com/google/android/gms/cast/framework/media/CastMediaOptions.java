// Stand-in for Google Play services Cast (play-services-cast-framework), which no public registry
// serves: the media parts of a cast (notification, expanded controls screen).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final String mediaIntentReceiverClassName;
    private final String expandedControllerActivityClassName;
    private final NotificationOptions notificationOptions;

    /**
     * The image picker and both flags are dropped here, unlike the library, whose CastMediaOptions
     * returns the picker through getImagePicker.
     */
    public CastMediaOptions(String mediaIntentReceiverClassName, String expandedControllerActivityClassName,
            Object imagePicker, NotificationOptions notificationOptions, boolean disableRemoteControlNotification,
            boolean mediaSessionEnabled) {
        this.mediaIntentReceiverClassName = mediaIntentReceiverClassName;
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
        this.notificationOptions = notificationOptions;
    }

    public String getMediaIntentReceiverClassName() {
        return mediaIntentReceiverClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }
}
