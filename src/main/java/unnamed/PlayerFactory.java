package unnamed;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import com.velvonor.file.media.music.MusicService2;

import kotlin.jvm.functions.Function0;

/** Makes the music service's player when it is first asked for: music audio with audio focus, reporting to the service. */
public final class PlayerFactory implements Function0<Object> {
    private final int kind;
    private final MusicService2 service;

    public PlayerFactory(int kind, MusicService2 service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public Object invoke() {
        ExoPlayer player = new ExoPlayer.Builder(service)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
                .build();
        player.addListener(service);
        // The service's repeat values (0 off, 1 one, 2 all) are the player's.
        player.setRepeatMode(service.repeatMode);
        synchronized (PlayerRegistry.INSTANCE) {
            PlayerRegistry.activeType = PlayerType.MUSIC;
        }
        return player;
    }
}
