/*
 * Robolectric tests that drive the music player end to end. setUp writes a 2 s tone into the Music
 * folder of external storage, then binds the MediaBrowser service component to one MusicService2
 * instance it creates itself. The first test goes from the file chooser to MusicActivity and hands
 * the session a play-from-URI call by reflection. It then checks the player, the session metadata
 * and the foreground notification's buttons. waitFor polls while pumping the main looper, and the
 * second test cycles repeat mode through the service's broadcast.
 */
package com.velvonor.file.explorer.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media3.common.Player;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.media.music.MusicService2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import app.util3.ViewUtils;
import model.DocumentInfo;

/** The music player, opened as a tap on an audio file opens it, on a 2 s WAV tone. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest extends AppHostTest {
    /**
     * Written fresh in each setUp; its absolute path becomes the document URI that the first test
     * opens.
     */
    private File song;
    /**
     * Built before any screen, so the bind below returns this instance's binder and every
     * assertion reads the same player and session the screen talks to.
     */
    private MusicService2 service;

    @Before
    public void setUp() throws Exception {
        // Registers the storage root so that ExternalStorageProvider can turn the song's path into
        // a document URI.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Stored before any screen is built, so screens that read this key find it set.
        PrefStore.putBoolean("agree_privacy_policy", true);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        song = new File(music, "tone.wav");
        // 8000 Hz for 2 s gives 16000 samples, or 32000 data bytes, which is why the player is
        // later expected to report about 2000 ms.
        writeWav(song, 8000, 2);
        // The service a MediaBrowser binds to (Robolectric binds only to a service it is handed).
        service = Robolectric.buildService(MusicService2.class).create().get();
        // Any bind to this component name now gets the binder from service.onBind, so the
        // activity's MediaBrowser connects to the instance held in the field.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService2.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /** A mono 16-bit PCM WAV of a 440 Hz tone. */
    private static void writeWav(File file, int rate, int seconds) throws Exception {
        int samples = rate * seconds;
        // 44 header bytes plus 2 bytes per 16-bit sample, e.g. 44 + 32000 = 32044 for the tone;
        // WAV fields are little-endian.
        ByteBuffer data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size counts everything after the "RIFF" tag and this size field: 36 remaining
        // header bytes plus the data bytes.
        data.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // fmt body of 16 bytes: format 1 (PCM), 1 channel, sample rate, byte rate rate*2 (mono, 2
        // bytes a sample), block align 2, 16 bits per sample.
        data.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate)
                .putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        data.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Amplitude 8000 out of 32767; at 8000 Hz each sample advances the phase by 440/8000
            // of a cycle.
            data.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The buffer was sized to exactly what was put into it, so the whole backing array is
            // the file.
            out.write(data.array());
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 5 ms real sleep plus 10 ms of main-looper time, about 5 s of wall
        // time, before the final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Hands the service's session a call as the system's session server would. */
    private static void deliver(MusicService2 service, String dispatch, Object... args) throws Exception {
        // The compat session wraps a platform MediaSession, and the dispatch methods are called on
        // that platform object.
        MediaSession session = (MediaSession) service.mediaSession.getMediaSession();
        // Matched by name only; the parameter count of the method found sets how many slots the
        // argument array gets.
        for (Method method : MediaSession.class.getDeclaredMethods()) {
            if (method.getName().equals(dispatch)) {
                // The caller first, then the call's values; extras stay null.
                Object[] all = new Object[method.getParameterCount()];
                // The caller is this app's own package with pid and uid 0, always placed in slot
                // 0.
                all[0] = new MediaSessionManager.RemoteUserInfo(service.getPackageName(), 0, 0);
                // Given values fill slots from 1 on, e.g. the URI for dispatchPlayFromUri goes to
                // slot 1.
                System.arraycopy(args, 0, all, 1, args.length);
                method.setAccessible(true);
                method.invoke(session, all);
            }
        }
    }

    /**
     * Reads the metadata last set on the session by reaching into the compat session's
     * implementation. It walks up the superclasses because the mMetadata field may be declared on
     * a parent class, and returns null if no class in the chain has it.
     */
    private static MediaMetadataCompat sessionMetadata(MusicService2 service) throws Exception {
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(service.mediaSession);
        for (Class<?> type = sessionImpl.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals("mMetadata")) {
                    field.setAccessible(true);
                    return (MediaMetadataCompat) field.get(sessionImpl);
                }
            }
        }
        return null;
    }

    private Notification.Action[] actions() {
        // Read fresh on each call, so later checks see the buttons of the most recent
        // notification.
        return shadowOf(service).getLastForegroundNotification().actions;
    }

    @Test
    public void aTapOnAnAudioFilePlaysItInTheMusicServiceWithItsNotification() throws Exception {
        // A bare activity stands in for the page that starts the chooser; the intent it starts is
        // read back from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentInfo doc = DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(song.getAbsolutePath()));
        ViewUtils helper = ViewUtils.instance;
        helper.startFileRunnerChooser(host, doc, helper.createViewIntent(host, doc, null, null), false);
        FileRunnerChooserActivity chooser = Robolectric.buildActivity(FileRunnerChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The app's own player is the only one for audio: it opens at once.
        waitFor(chooser::isFinishing);
        Intent play = shadowOf(chooser).getNextStartedActivity();
        // The player intent may be recorded on the chooser or, if started from the application
        // context, on the application, so both are checked.
        if (play == null) play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), play.getComponent().getClassName());
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, play).setup().visible().get();
        // The screen connects to the service and takes its session.
        waitFor(() -> MediaControllerCompat.getMediaController(activity) != null);
        // Equal tokens show that the screen's controller is attached to this service's session.
        assertEquals(service.getSessionToken(), MediaControllerCompat.getMediaController(activity).getSessionToken());
        // Robolectric has no session server between a controller and its session: the test hands the
        // session what the screen's controller sent, play the opened file.
        deliver(service, "dispatchPlayFromUri", play.getData());

        // Loading is asynchronous; once ready, the duration is checked against 2000 ms with 100 ms
        // slack.
        waitFor(() -> service.currentTrack != null && service.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertEquals("tone.wav", service.currentTrack.getTitle());
        assertEquals(2000L, service.getPlayer().getDuration(), 100L);
        // The session's playing state is published separately from the player's readiness, so it
        // gets its own wait.
        waitFor(() -> service.lastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
        MediaMetadataCompat metadata = sessionMetadata(service);
        assertEquals("tone.wav", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The media ID is the same URI string the screen sent to the session.
        assertEquals(play.getData().toString(), metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertTrue(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).contains("/cover?local_uri="));

        // The foreground notification: repeat, previous, play/pause, next, close.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("tone.wav", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) titles[i] = actions()[i].title.toString();
        assertEquals("Repeat all|Previous|Pause|Next|Close", String.join("|", titles));

        // The play/pause button pauses through the session.
        deliver(service, "dispatchPause");
        // The player stops first; the notification's third button turns to "Play" only after the
        // notification is rebuilt, so each is awaited on its own.
        waitFor(() -> !service.getPlayer().getPlayWhenReady());
        waitFor(() -> "Play".contentEquals(actions()[2].title));
    }

    @Test
    public void theRepeatButtonGoesAllOneNone() throws Exception {
        // The broadcast the notification's repeat button sends, limited to this app's package.
        Intent repeat = new Intent("com.velvonor.file.media.music.repeatMode").setPackage(service.getPackageName());
        // ALL before any tap.
        assertEquals(Player.REPEAT_MODE_ALL, service.getPlayer().getRepeatMode());
        service.sendBroadcast(repeat);
        // Delivers the broadcast to the service's receiver on the main looper before the mode is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Player.REPEAT_MODE_ONE, service.getPlayer().getRepeatMode());
        assertEquals("Repeat one", actions()[0].title.toString());
        service.sendBroadcast(repeat);
        ShadowLooper.idleMainLooper();
        assertEquals(Player.REPEAT_MODE_OFF, service.getPlayer().getRepeatMode());
        assertEquals("Repeat off", actions()[0].title.toString());
        service.sendBroadcast(repeat);
        ShadowLooper.idleMainLooper();
        // A third tap wraps back to ALL.
        assertEquals(Player.REPEAT_MODE_ALL, service.getPlayer().getRepeatMode());
    }
}
