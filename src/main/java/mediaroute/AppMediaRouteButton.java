package mediaroute;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

import app.prefs.AppSettings;

/** The app's cast button: the media route button in the accent colour. */
public class AppMediaRouteButton extends MediaRouteButton {
    public AppMediaRouteButton(Context context) {
        super(context);
        setBackgroundColor(AppSettings.getAccentColor());
    }
}
