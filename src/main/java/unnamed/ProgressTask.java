/*
 * Runs on the service's main handler and re-posts itself every second. The chain ends once the
 * player stops playing or the service is destroyed, and only a new post restarts it.
 */
package unnamed;

import com.velvonor.file.media.music.MusicService2;

/** Republishes the music session's position every second while the player plays. */
public final class ProgressTask implements Runnable {
    private final int kind;
    private final MusicService2 service;

    public ProgressTask(int kind, MusicService2 service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        if (service.isDestroyed) {
            return;
        }
        service.updatePlaybackState(null);
        // This is checked after publishing, so a pause still sends one last state.
        if (service.getPlayer().isPlaying()) {
            service.mainHandler.postDelayed(this, 1000L);
        }
    }
}
