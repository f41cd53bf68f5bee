/*
 * Opens the settings screen the way a user does, from the main screen's toolbar menu. It then
 * drives the preference pages by tapping rows, pressing back and pressing dialog buttons, and
 * checks what lands in the preference store and on screen. Setup stores the privacy agreement flag
 * and makes the framework's preference cache hand out the app's static store, so the preference
 * screens and PrefStore read and write the same values. Each test keeps its activity controllers
 * in fields, so tearDown can destroy whichever screens are still alive, including ones that a
 * theme or colour change recreated.
 */
package com.velvonor.file.explorer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Environment;
import android.os.UserHandle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.RunnerDatabase;
import com.velvonor.file.explorer.ui.LineColorPicker;
import com.velvonor.file.explorer.ui.MaterialColorPreference;
import com.velvonor.file.explorer.ui.preferences.SwitchPreferenceWithPro;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.billing.BillingManager;
import app.fileutil.PermissionList;
import app.prefs.AppSettings;
import app.prefs.PrefStore;
import app.util.AttrUtils;
import app.util3.ViewUtils;
import settings.SettingsFragment;

/** Settings, reached from the main screen's menu: its pages, the theme and colours, the app lock switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppHostTest {
    /**
     * Controller of the main screen. After a recreate, its get() returns the new instance, which
     * the theme test compares against the one it held before.
     */
    private ActivityController<DocumentsActivity> main;
    /**
     * Controller of the settings screen, built from the intent the main screen started. page() and
     * tap() reach the current activity through it.
     */
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() {
        // Makes the host's primary external storage folder a known volume before any screen
        // starts.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        shareThePreferenceStore();
    }

    /**
     * The app's store (PrefStore.prefs) is static, so it is the one of the first test's application;
     * Robolectric gives each test a new application with an empty cache of stores. The preference
     * screens get this test's store from that cache: put the app's one there, as a device's single
     * process has it.
     */
    @SuppressWarnings("unchecked")
    private static void shareThePreferenceStore() {
        // The base context's class holds the static cache that getSharedPreferences consults.
        android.content.Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // This is the default preference file name, the package name plus _preferences.
        String name = base.getPackageName() + "_preferences";
        // getSharedPreferencesPath is not public, so reflection resolves the File that the cache
        // uses as its key.
        java.io.File file = ReflectionHelpers.callInstanceMethod(base, "getSharedPreferencesPath",
                ReflectionHelpers.ClassParameter.from(String.class, name));
        Class<?> contextImpl = base.getClass();
        // sSharedPrefsCache maps a package name to a map from preference file to loaded store.
        android.util.ArrayMap<String, android.util.ArrayMap<java.io.File, Object>> cache =
                ReflectionHelpers.getStaticField(contextImpl, "sSharedPrefsCache");
        // In a fresh application the cache may not exist yet. Creating it here lets later lookups
        // find the entry put in below.
        if (cache == null) {
            cache = new android.util.ArrayMap<>();
            ReflectionHelpers.setStaticField(contextImpl, "sSharedPrefsCache", cache);
        }
        if (cache.get(base.getPackageName()) == null) {
            cache.put(base.getPackageName(), new android.util.ArrayMap<>());
        }
        // Puts the app's store under this test's default file, so a switch on any page writes into
        // PrefStore.prefs.
        cache.get(base.getPackageName()).put(file, PrefStore.prefs);
    }

    @After
    public void tearDown() {
        // Only screens still alive are torn down. A test may never open settings, and recreated
        // screens leave the controller pointing at their replacement.
        if (settings != null && !settings.get().isDestroyed()) settings.pause().stop().destroy();
        if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
        // Flushes work posted by the teardown, so it doesn't run inside the next test.
        ShadowLooper.idleMainLooper();
    }

    /** The main screen, then its menu's Settings, as a user opens them. */
    private SettingsActivity openSettings() {
        // visible() attaches the activity's window, as it would be for a screen the user is
        // looking at.
        main = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        Menu menu = main.get().toolbar.getMenu();
        // Under Robolectric, selecting the menu item only records the started intent. The settings
        // screen is then built from that same intent.
        main.get().onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return settings.get();
    }

    /**
     * The settings screen shows one page at a time in the content container, and sub-pages replace
     * it there, so this returns whichever page is current.
     */
    private PreferenceFragmentCompat page() {
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference under key on the page shown. */
    private void tap(String key) {
        RecyclerView list = page().getListView();
        // Asks the adapter for the key's row position. A negative position means the key is not on
        // this page, and the assertion fails naming the key.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        assertTrue(key, position >= 0);
        // A row off screen has no view holder, so the list is scrolled to it, then measured and
        // laid out at 1080 by 1920 so the holder is created.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Clicks the row view itself, so the tap takes the same path as a user's, including any
        // dialog or confirmation it opens.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets fragment transactions and posted work finish before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // Goes through the back dispatcher, so an open sub-page is popped and the top page comes
        // back.
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cast fails for any preference that is not a two-state one.
     */
    private static boolean checked(PreferenceFragmentCompat page, String key) {
        return ((TwoStatePreference) page.findPreference(key)).isChecked();
    }

    @Test
    public void settingsShowItsPreferencesAndTheRootModeSwitchStoresItsValue() {
        SettingsActivity activity = openSettings();
        // The top page is SettingsFragment, and the loop below requires each listed key to be
        // present on it.
        assertTrue(page() instanceof SettingsFragment);
        for (String key : new String[]{"theme_style", "primary_color", "accent_color", "pref_display",
                "pref_files_task", "pref_media_player", "clear_default_file_runner_open", "root_mode"}) {
            assertNotNull(key, page().findPreference(key));
        }
        // A device without a screen lock has no app lock to offer.
        assertNull(page().findPreference("pref_security"));

        // Root mode is on until the user turns it off; the main screen reads it as it starts.
        assertTrue(checked(page(), "root_mode"));
        // One tap turns the switch off. The default of true passed to getBoolean would show
        // through only if nothing had been stored.
        tap("root_mode");
        assertFalse(PrefStore.getBoolean("root_mode", true));
        // A fresh main screen shows that the value is read when that screen starts.
        ActivityController<DocumentsActivity> next = Robolectric.buildActivity(DocumentsActivity.class).setup();
        assertFalse(next.get().displayState.rootMode);
        next.pause().stop().destroy();
        // The settings screen titles itself with the label of the Settings menu item.
        assertEquals(activity.getString(R.string.menu_settings), activity.getTitle().toString());
    }

    @Test
    public void aTvOffersNoThemeStyleAndARestrictedBuildNoRootMode() {
        // Both flags are static, so the finally block resets them and they can't leak into later
        // tests.
        FileApp.tvMode = true;
        PermissionList.restrictedMode = true;
        try {
            openSettings();
            assertNull(page().findPreference("theme_style"));
            assertNotNull(page().findPreference("primary_color"));
            assertNull(page().findPreference("root_mode"));
            // Under these flags the advanced category is gone too.
            assertNull(page().findPreference("category_advanced"));
        } finally {
            FileApp.tvMode = false;
            PermissionList.restrictedMode = false;
        }
    }

    @Test
    public void subPagesOpenInPlaceAndStoreTheirs() {
        SettingsActivity activity = openSettings();
        // Opening a sub-page replaces the page in place and retitles the screen, as the next two
        // checks show.
        tap("pref_display");
        assertTrue(page() instanceof DisplayPrefFragment);
        assertEquals(activity.getString(R.string.settings_display), activity.getTitle().toString());
        // file_hidden starts false, and one tap makes AppSettings.isFileHidden report true, so the
        // page writes to the same store that AppSettings reads.
        assertFalse(AppSettings.isFileHidden());
        tap("file_hidden");
        assertTrue(AppSettings.isFileHidden());
        tap("display_video_file_progress");
        // display_video_file_progress defaults to on, so one tap stores false.
        assertFalse(PrefStore.getBoolean("display_video_file_progress", true));
        // Back pops the sub-page, and the top page returns.
        back();
        assertTrue(page() instanceof SettingsFragment);

        tap("pref_media_player");
        assertTrue(page() instanceof MediaPlayerPrefFragment);
        assertEquals(activity.getString(R.string.media_player), activity.getTitle().toString());
        tap("music_player_floating_window");
        // music_player_floating_window defaults to off, so one tap stores true.
        assertTrue(PrefStore.getBoolean("music_player_floating_window", false));
        back();

        tap("pref_files_task");
        assertTrue(page() instanceof FilesTaskSettingsFragment);
        assertEquals(activity.getString(R.string.pref_title_files_task), activity.getTitle().toString());
        back();
        assertTrue(page() instanceof SettingsFragment);
    }

    @Test
    public void clearDefaultRunnerForgetsTheAppsTheChooserSaved() {
        // Seeds the runner database. After the clear, its default_runner table must hold no rows,
        // whatever these two calls stored.
        RunnerDatabase.setDefaultRunner("txt", new ComponentName("com.editor", "com.editor.Edit"));
        RunnerDatabase.setDefaultRunner("jpg", null);
        openSettings();
        tap("clear_default_file_runner_open");
        // acquire and release bracket direct use of RunnerDatabase.database. release sits in
        // finally, so it pairs with acquire even when the count check throws.
        RunnerDatabase.acquire();
        try (Cursor cursor = RunnerDatabase.database.query("default_runner", null, null, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        } finally {
            RunnerDatabase.release();
        }
        // The tap also confirms the clear with a toast.
        assertEquals(settings.get().getString(R.string.default_runner_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeStyleSetsNightModeAndRecreatesTheOpenScreens() {
        SettingsActivity before = openSettings();
        DocumentsActivity mainBefore = main.get();
        // The default theme starts light. The test tells light from dark by the colorBackground
        // attribute.
        assertTrue(ViewUtils.isColorLight(AttrUtils.getColor(before, android.R.attr.colorBackground)));
        // This row opens a single-choice dialog of theme styles.
        tap("theme_style");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Entries: follow the system, light, dark.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // Picking index 2 stores the string "2" and switches the default night mode to always
        // dark.
        ShadowLooper.idleMainLooper();
        assertEquals("2", PrefStore.prefs.getString("theme_style", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Both open screens are made anew, now dark.
        assertNotSame(before, settings.get());
        assertNotSame(mainBefore, main.get());
        // The new settings screen's configuration carries the night flag, read by masking uiMode
        // with UI_MODE_NIGHT_MASK.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                settings.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The new screen's background is now dark as well.
        assertFalse(ViewUtils.isColorLight(AttrUtils.getColor(settings.get(), android.R.attr.colorBackground)));
    }

    @Test
    public void primaryColorPickerStoresThePrimaryAndItsAccentTintsTheBarsAndRecreates() {
        SettingsActivity activity = openSettings();
        // The colour row shows its picker as a dialog fragment, tagged color_ plus the preference
        // key.
        tap("primary_color");
        MaterialColorPreference.ColorPickerDialogFragment picker = (MaterialColorPreference.ColorPickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("color_primary_color");
        assertNotNull(picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        assertEquals(activity.getString(R.string.primary_color), picker.titleView.getText().toString());

        // A tap on the green cell of the base row: the shade row shows green's palette.
        int green = ContextCompat.getColor(activity, R.color.md_green_500);
        LineColorPicker base = picker.colorPicker;
        // indexOf throws if the base row has no cell of that colour, so a palette change fails
        // here and names the missing colour in hex.
        int index = indexOf(base.getColors(), green);
        // tapCell works out the touch position from the cell index, and the base row then reports
        // green as chosen.
        tapCell(base, index);
        assertEquals(green, base.getColor());
        // The shade row is expected to hold exactly as many colours as the palette derived from
        // the chosen colour.
        int[] shades = ViewUtils.getMaterialPalette(activity, green);
        assertEquals(shades.length, picker.shadePicker.getColors().length);

        // OK stores the base colour as primary and the palette's second shade as accent, tints the
        // bars of the screen, and the open screens are made anew.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Recreating the screens runs on the main looper, so the looper is drained before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals(green, AppSettings.getPrimaryColor());
        assertEquals(shades[1], AppSettings.getAccentColor());
        // The old screen's navigation bar holds md_grey_800 after the change, not the primary
        // colour.
        assertEquals(ContextCompat.getColor(activity, R.color.md_grey_800), activity.getWindow().getNavigationBarColor());
        assertNotSame(activity, settings.get());
        // The top page of the recreated screen shows the stored green on its preference.
        MaterialColorPreference preference = page().findPreference("primary_color");
        assertEquals(green, preference.color);
    }

    @Test
    public void accentColorPickerOffersTheBaseRowOnlyAndCancelKeepsTheColours() {
        SettingsActivity activity = openSettings();
        int primary = AppSettings.getPrimaryColor();
        int accent = AppSettings.getAccentColor();
        tap("accent_color");
        MaterialColorPreference.ColorPickerDialogFragment picker = (MaterialColorPreference.ColorPickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("color_accent_color");
        // The accent picker hides the shade row, so only base colours can be chosen.
        assertEquals(View.GONE, picker.shadePicker.getVisibility());
        int orange = ContextCompat.getColor(activity, R.color.md_orange_500);
        tapCell(picker.colorPicker, indexOf(picker.colorPicker.getColors(), orange));
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel leaves the stored accent as it was, and the settings screen is not recreated.
        ShadowLooper.idleMainLooper();
        assertEquals(accent, AppSettings.getAccentColor());
        assertSame(activity, settings.get());

        // A second tap opens the picker again, and it is looked up again by its tag.
        tap("accent_color");
        picker = (MaterialColorPreference.ColorPickerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("color_accent_color");
        tapCell(picker.colorPicker, indexOf(picker.colorPicker.getColors(), orange));
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK stores orange as the accent and leaves the primary colour untouched.
        assertEquals(orange, AppSettings.getAccentColor());
        assertEquals(primary, AppSettings.getPrimaryColor());
    }

    /**
     * A local overload taking activities, used to check that cancel kept the same settings
     * instance.
     */
    private static void assertSame(Activity expected, Activity actual) {
        org.junit.Assert.assertSame(expected, actual);
    }

    /**
     * A linear search for an exact ARGB match. It throws an AssertionError naming the colour in
     * hex when there is none.
     */
    private static int indexOf(int[] colors, int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) return i;
        }
        throw new AssertionError("no colour " + Integer.toHexString(color));
    }

    /** A finger lifted over cell index of the row. */
    private static void tapCell(LineColorPicker row, int index) {
        // Lays the row out 950 pixels wide and 60 high, so its width can be divided among its
        // cells.
        row.measure(View.MeasureSpec.makeMeasureSpec(950, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 950, 60);
        // Aims at the centre of the cell. With 950 pixels and, say, 19 colours, each cell is 50
        // wide, so index 3 gives x = 3.5 * 950 / 19 = 175.
        float x = (index + 0.5f) * row.getWidth() / row.getColors().length;
        // Only an ACTION_UP is sent, at the row's vertical middle of 30, so the row must choose
        // the cell on the lift alone.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0);
        row.dispatchTouchEvent(up);
        // Returns the event to the pool once it has been dispatched.
        up.recycle();
    }

    @Test
    public void appLockSwitchFlipsOnlyOnceTheCredentialIsConfirmed() {
        ShadowKeyguardManager keyguard = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.app.KeyguardManager.class));
        // Sets both the device-wide and the per-user secure flags, so whichever one the app asks
        // reports a screen lock.
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsDeviceSecure(UserHandle.myUserId(), true);
        SettingsActivity activity = openSettings();
        // With a screen lock present, the security category appears.
        assertNotNull(page().findPreference("pref_security"));

        // Refused: the switch stays off.
        tap("security_enable");
        // The tap starts the confirm-credential screen instead of flipping the switch.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.getAction());
        assertFalse(checked(page(), "security_enable"));
        // A cancelled result comes back through the activity's result path, and both the switch
        // and the store stay off.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertFalse(checked(page(), "security_enable"));
        assertFalse(PrefStore.getBoolean("security_enable", false));

        // Confirmed: it turns on and is stored.
        tap("security_enable");
        confirm = shadowOf(activity).getNextStartedActivity();
        // RESULT_OK turns the switch on and stores true.
        shadowOf(activity).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(checked(page(), "security_enable"));
        assertTrue(PrefStore.getBoolean("security_enable", false));
    }

    @Test
    public void proSwitchTellsAUserWhoIsNotProAndTurnsOnlyForPro() {
        SettingsActivity activity = openSettings();
        // Builds the switch with its proMessage attribute from an attribute set, so the dialog's
        // message can be checked.
        SwitchPreferenceWithPro pro = new SwitchPreferenceWithPro(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.proMessage, "Only with Pro").build());
        pro.setKey("pro_switch");
        // Adding the switch to the live screen gives it a row that tap can find by key.
        page().getPreferenceScreen().addPreference(pro);
        ShadowLooper.idleMainLooper();

        // Billing answers unpaid: the message shows and the switch stays off.
        tap("pro_switch");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Only with Pro", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(pro.isChecked());
        assertFalse(PrefStore.contains("pro_switch"));
        dialog.dismiss();

        // Writes is_pro_user into the billing store to mark the user as paying. commit writes
        // synchronously, so the value is in place before the tap.
        BillingManager.INSTANCE.prefs.edit().putBoolean("is_pro_user", true).commit();
        try {
            tap("pro_switch");
            assertTrue(pro.isChecked());
            assertTrue(PrefStore.getBoolean("pro_switch", false));
        } finally {
            // Clears the whole billing store, so later tests start unpaid.
            BillingManager.INSTANCE.prefs.edit().clear().commit();
        }
    }
}
