/*
 * Robolectric tests of the video player on a 35 s MP4 clip. setUp copies the clip from test
 * resources into the Movies folder. The helpers open it either through the file chooser, as a tap
 * in a directory does, or straight from an ACTION_VIEW intent, and then wait until the player has
 * loaded the item. The tests act on the control view through clicks and direct listener calls.
 * They check the player, the loop state, positions remembered by SourceStateCacheHelper, the side
 * panels, picture-in-picture and audio focus. waitFor polls while advancing the main looper,
 * because loading and storing happen off it.
 */
package com.velvonor.file.explorer.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.media3.common.C;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.module.player.video.VideoPlayerController;
import com.velvonor.module.player.video.panels.SubtitleTrackSelectPanel;
import com.velvonor.module.player.video.view.CustomSeekBar;
import com.velvonor.module.player.video.view.SpeedPanelSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import app.util3.ViewUtils;
import lt.LoopMode;
import lt.PlayerFragment;
import lt.SourceState;
import lt.SourceStateCacheHelper;
import model.DocumentInfo;
import views.PlayerViewBinding;

/** The video player, opened as a tap on a video file opens it, on a 35 s clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest extends AppHostTest {
    /**
     * Recopied in each setUp; the tests build its URI from this path.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        clip = new File(movies, "clip.mp4");
        // If the resource is not on the test classpath, in is null and transferTo throws, failing
        // setUp.
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4");
             FileOutputStream out = new FileOutputStream(clip)) {
            in.transferTo(out);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 5 ms sleep plus 10 ms of main-looper time before the final assert
        // fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the clip the way the directory page does: through "open with". */
    private VideoPlayerActivity openFromDirectory() throws Exception {
        // A bare activity stands in for the directory page; the chooser is built from the intent
        // it records.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentInfo doc = DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(clip.getAbsolutePath()));
        ViewUtils helper = ViewUtils.instance;
        helper.startFileRunnerChooser(host, doc, helper.createViewIntent(host, doc, null, null), false);
        FileRunnerChooserActivity chooser = Robolectric.buildActivity(FileRunnerChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The app's own player is the only one for video: it opens at once.
        waitFor(chooser::isFinishing);
        Intent play = shadowOf(chooser).getNextStartedActivity();
        // The player intent may be recorded on the chooser or on the application, depending on
        // which context started it, so both are checked.
        if (play == null) play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        return open(play);
    }

    private VideoPlayerActivity open(Intent play) throws Exception {
        // setup runs the screen up to resumed and visible() shows its window. The wait for index 0
        // and a positive duration lets callers read position and duration at once.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().visible().get();
        PlayerFragment fragment = fragment(activity);
        waitFor(() -> fragment.getVideoController().getState().getCurrentIndex() == 0
                && fragment.getVideoController().getVideoPlayer().getDuration() > 0);
        return activity;
    }

    private static PlayerFragment fragment(VideoPlayerActivity activity) {
        // The player fragment is placed in the activity's content view, so it is found by that id.
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View control(PlayerFragment fragment, int id) {
        // Control ids are looked up inside the control view rather than the whole activity.
        return fragment.getViewBinding().controlView.findViewById(id);
    }

    @Test
    public void aTapOnAVideoPlaysItWithItsControls() throws Exception {
        VideoPlayerActivity activity = openFromDirectory();
        PlayerFragment fragment = fragment(activity);
        VideoPlayerController controller = fragment.getVideoController();
        PlayerViewBinding binding = fragment.getViewBinding();
        // The clip is 35 s long, checked with 100 ms slack; the duration label shows it as mm:ss.
        assertEquals(35_000L, controller.getVideoPlayer().getDuration(), 100L);
        assertEquals("clip.mp4", ((TextView) control(fragment, R.id.title)).getText().toString());
        assertEquals("00:35", ((TextView) control(fragment, R.id.duration)).getText().toString());
        assertTrue(controller.getVideoPlayer().getPlayWhenReady());
        // One item: no playlist, next or previous.
        assertEquals(View.GONE, control(fragment, R.id.playlist_btn).getVisibility());
        assertEquals(View.GONE, control(fragment, R.id.next).getVisibility());

        // Each click flips playWhenReady at once, so no wait is needed between clicks.
        control(fragment, R.id.play_pause).performClick();
        assertFalse(controller.getVideoPlayer().getPlayWhenReady());
        control(fragment, R.id.play_pause).performClick();
        assertTrue(controller.getVideoPlayer().getPlayWhenReady());

        // Dragging the bar shows the time it points at; letting go seeks there.
        CustomSeekBar bar = (CustomSeekBar) control(fragment, R.id.seek_bar);
        // setProgress alone is not a user change, so onProgressChanged is called with fromUser
        // true to act as a drag. Half of 35 s is 17.5 s, shown as 00:17 with the seconds
        // truncated.
        bar.setProgress(bar.getMax() / 2);
        binding.controlView.onProgressChanged(bar, bar.getMax() / 2, true);
        assertEquals(View.VISIBLE, binding.seekTip.getVisibility());
        assertEquals("00:17", binding.seekTip.getText().toString());
        binding.controlView.onStopTrackingTouch(bar);
        assertEquals(View.GONE, binding.seekTip.getVisibility());
        // Releasing the bar seeks to 17,500 ms, and the position is accepted within 1 s of that.
        waitFor(() -> Math.abs(controller.getVideoPlayer().getPosition() - 17_500L) < 1_000L);

        // The controls hide themselves 3 s after the last touch while playing.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(binding.controlView.controllerViewVisible());
        // A tap on the root shows the controls again.
        binding.root.performClick();
        assertTrue(binding.controlView.controllerViewVisible());

        // Lock: only the lock buttons stay; the other half of the screen's orientation on request.
        control(fragment, R.id.lock_btn_left).performClick();
        assertTrue(binding.controlView.isLocked());
        assertEquals(View.GONE, binding.controlView.getControllerContainer().getVisibility());
        control(fragment, R.id.lock_btn_right).performClick();
        assertEquals(View.VISIBLE, binding.controlView.getControllerContainer().getVisibility());
        control(fragment, R.id.orientation_lock_btn).performClick();
        // The orientation button asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The close button finishes the screen.
        control(fragment, R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumesOnlyPastTenSecondsOfAnItemLongerThanThirtySeconds() throws Exception {
        Uri uri = ExternalStorageProvider.getUriForPath(clip.getAbsolutePath());
        // The cache key for the item is its URI string.
        String id = uri.toString();
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);

        // A stored position of 15 s in a 35 s item is past 10 s and the item is longer than 30 s,
        // so opening seeks there and shows the resume tip.
        SourceStateCacheHelper.persist(uri, new SourceState(id, "", 15_000L, 35_000L), id);
        PlayerFragment resumed = fragment(open(play));
        // 500 ms slack for where the seek lands.
        assertEquals(15_000L, resumed.getVideoController().getVideoPlayer().getPosition(), 500L);
        assertEquals(View.VISIBLE, resumed.getViewBinding().stateCacheTipView.findViewById(R.id.state_cache_tip).getVisibility());

        // 9 s is under the 10 s mark, so the next opening starts from the beginning, below 1 s.
        SourceStateCacheHelper.persist(uri, new SourceState(id, "", 9_000L, 35_000L), id);
        PlayerFragment early = fragment(open(play));
        assertTrue(early.getVideoController().getVideoPlayer().getPosition() < 1_000L);
    }

    @Test
    public void pausingRemembersThePositionForTheNextOpening() throws Exception {
        Uri uri = ExternalStorageProvider.getUriForPath(clip.getAbsolutePath());
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .setClass(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        // The controller is kept so the test can pause the screen later.
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> screen =
                Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        PlayerFragment fragment = fragment(screen.get());
        waitFor(() -> fragment.getVideoController().getVideoPlayer().getDuration() > 0);
        // Seek and idle first, so the new position is applied before pause stores it.
        fragment.getVideoController().getVideoPlayer().seekTo(20_000L);
        ShadowLooper.idleMainLooper();
        // Pausing the screen triggers the store.
        screen.pause();
        // The position is stored off the main thread.
        waitFor(() -> new SourceStateCacheHelper().getCache().get(uri.toString()) != null);
        // A new helper instance reads back what was stored.
        assertEquals(20_000L, new SourceStateCacheHelper().getCache().get(uri.toString()).getPosition(), 500L);
    }

    @Test
    public void repeatGoesAllOneNoneAndTheEndOfTheItemFollowsIt() throws Exception {
        PlayerFragment fragment = fragment(openFromDirectory());
        VideoPlayerController controller = fragment.getVideoController();
        // All before any tap; each tap moves to the next mode.
        assertEquals(LoopMode.All, controller.getState().getLoopMode());
        View repeat = control(fragment, R.id.repeat_mode_btn);
        repeat.performClick();
        assertEquals(LoopMode.Single, controller.getState().getLoopMode());
        repeat.performClick();
        assertEquals(LoopMode.None, controller.getState().getLoopMode());

        // None: the end of the item is the end.
        controller.getVideoPlayer().seekTo(34_900L);
        waitFor(() -> controller.getState().isCompleted());
        // A tap from None wraps round to All.
        repeat.performClick();
        assertEquals(LoopMode.All, controller.getState().getLoopMode());

        // All, one item: it starts again.
        controller.getVideoPlayer().prepare();
        waitFor(() -> controller.getVideoPlayer().getDuration() > 0 && !controller.getState().isCompleted());
        controller.getVideoPlayer().seekTo(34_900L);
        // Under All with one item, the end wraps back to the start: the position drops below 5 s
        // while still playing and not completed.
        waitFor(() -> controller.getVideoPlayer().getPosition() < 5_000L && controller.getVideoPlayer().getPlayWhenReady()
                && !controller.getState().isCompleted());
    }

    @Test
    public void panelsSetSpeedSubtitlesAndScale() throws Exception {
        VideoPlayerActivity activity = openFromDirectory();
        PlayerFragment fragment = fragment(activity);
        VideoPlayerController controller = fragment.getVideoController();

        // The panel opens with an animation, and a 1 s looper advance lets it settle before its
        // views are read.
        control(fragment, R.id.speed_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SpeedPanelSeekBar speed = fragment.getViewBinding().panelContainer.findViewById(R.id.speed_seek_bar);
        // Let go close to the fourth mark: it snaps there, 1.5x.
        speed.setProgress(speed.getMax() * 3 / 4 + speed.getMax() / 50);
        speed.onStopTrackingTouch(speed);
        assertEquals(speed.getMax() * 3 / 4, speed.getProgress());
        assertEquals(1.5f, controller.getVideoPlayer().getSpeed(), 0.001f);

        control(fragment, R.id.track_select_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SubtitleTrackSelectPanel panel = (SubtitleTrackSelectPanel) fragment.getViewBinding().panelContainer.getCurrentPanel();
        SwitchCompat onOff = panel.findViewById(R.id.subtitle_switch);
        // Subtitles start out enabled.
        assertTrue(onOff.isChecked());
        onOff.setChecked(false);
        // Turning the switch off updates the state at once; the text track becomes disabled in the
        // track selection only after the looper runs.
        assertFalse(controller.getState().isSubtitleEnabled());
        ShadowLooper.idleMainLooper();
        assertTrue(controller.getVideoPlayer().exoPlayer.getTrackSelectionParameters()
                .disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));

        // A local subtitle file: the system's picker, then the file goes to the playing item.
        File srt = new File(clip.getParentFile(), "clip.srt");
        // One cue from 0 to 30 s.
        java.nio.file.Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:30,000\nHello\n".getBytes(StandardCharsets.UTF_8));
        panel.findViewById(R.id.select_subtitle_local).performClick();
        // The local button starts an ACTION_OPEN_DOCUMENT picker for a result, which the test
        // answers with the file's URI.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(srt)));
        ShadowLooper.idleMainLooper();
        // The picked file becomes the first subtitle configuration of the current media item, and
        // subtitles are enabled again.
        assertTrue(controller.getState().isSubtitleEnabled());
        assertEquals(Uri.fromFile(srt), controller.getVideoPlayer().exoPlayer.getCurrentMediaItem()
                .localConfiguration.subtitleConfigurations.get(0).uri);

        // The panel is hidden, and its animation is allowed to finish before the scale button is
        // tapped.
        fragment.getViewBinding().panelContainer.hide();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        control(fragment, R.id.content_scale_switch_btn).performClick();
        // The message view names the new scale, "Fill".
        assertEquals(View.VISIBLE, fragment.getViewBinding().msgView.getVisibility());
        assertEquals("Fill", fragment.getViewBinding().msgView.getText().toString());
    }

    @Test
    public void pictureInPictureButtonsAndAudioFocusDriveThePlayer() throws Exception {
        VideoPlayerActivity activity = openFromDirectory();
        PlayerFragment fragment = fragment(activity);
        VideoPlayerController controller = fragment.getVideoController();

        // Robolectric reports picture-in-picture support only once this feature is set.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);
        control(fragment, R.id.picture_in_picture).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        // One item: play/pause only, no previous or next.
        assertEquals(1, fragment.getPipHelper().pictureInPictureParamsBuilder.build().getActions().size());
        // action_type 1 toggles playback: the first broadcast pauses and the second plays again.
        activity.sendBroadcast(new Intent("action_video_control").putExtra("action_type", 1)
                .setPackage(activity.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(controller.getVideoPlayer().getPlayWhenReady());
        activity.sendBroadcast(new Intent("action_video_control").putExtra("action_type", 1)
                .setPackage(activity.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.getVideoPlayer().getPlayWhenReady());

        // Another app takes the sound: the player pauses, and plays on when the sound comes back.
        java.lang.reflect.Field field = VideoPlayerController.class.getDeclaredField("audioFocusManager");
        field.setAccessible(true);
        AudioManager.OnAudioFocusChangeListener focus = (AudioManager.OnAudioFocusChangeListener) field.get(controller);
        // Wait until the player is actually playing before a focus loss is simulated.
        waitFor(() -> controller.getVideoPlayer().exoPlayer.isPlaying());
        // A transient loss pauses the player; a gain sets it playing again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(controller.getVideoPlayer().getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(controller.getVideoPlayer().getPlayWhenReady());
    }
}
