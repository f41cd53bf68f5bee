/*
 * Receives the music service's control broadcasts and acts on its player directly, matching on the
 * intent's action string; an unknown action does nothing.
 */
package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvonor.file.media.music.MusicService2;

/** The music notification's close and repeat buttons, and volume requests, for the music service. */
public final class ControlReceiver extends BroadcastReceiver {
    private final int kind;
    private final MusicService2 service;

    public ControlReceiver(int kind, MusicService2 service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stops playback before dropping the foreground notification and stopping the service, so
        // no sound outlives the service.
        if ("com.velvonor.file.media.music.close".equals(action)) {
            service.getPlayer().stop();
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
        } else if ("com.velvonor.file.media.music.repeatMode".equals(action)) {
            // Repeat all, then one, then none, then all again.
            service.repeatMode = service.repeatMode == 2 ? 1 : service.repeatMode == 1 ? 0 : 2;
            // The new mode goes to the player and the notification is redrawn, so its repeat icon
            // matches.
            service.getPlayer().setRepeatMode(service.repeatMode);
            service.updateNotification();
        } else if ("com.velvonor.file.media.music.setVolume".equals(action)) {
            // An intent without a volume extra sets full volume, 1.0.
            service.getPlayer().setVolume(intent.getFloatExtra("volume", 1f));
        }
    }
}
