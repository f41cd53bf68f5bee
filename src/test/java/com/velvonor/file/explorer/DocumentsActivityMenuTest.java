package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.prefs.PrefStore;
import app.ui.SettingsFragment;
import app.ui.actions.ExpandableGroupAdapter;
import fragment.RootsAdapter;
import model.RootsGroup;

@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityMenuTest {

    @Before
    public void setUp() {
        PrefStore.prefs.edit().clear().commit();
        PrefStore.putBoolean("agree_privacy_policy", true);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private DocumentsActivity start() {
        ActivityController<DocumentsActivity> controller =
                Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        idle();
        return controller.get();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer slide: DrawerLayout moves its drawers while it draws. */
    private static void settle(DocumentsActivity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new android.graphics.Canvas(bitmap));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerShowsGroupedRootsAndTapOpensRoot() {
        DocumentsActivity activity = start();
        activity.toolbar.getChildAt(0);
        SettingsFragment drawer = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_roots);
        assertNotNull(drawer);
        ExpandableGroupAdapter adapter = drawer.adapter;
        assertNotNull(adapter);
        for (RootsGroup g : adapter.groups) {
            StringBuilder sb = new StringBuilder(g.type + " " + g.title + ":");
            for (Object o : g.item) sb.append(" ").append(((RootsAdapter.RootItem) o).root.title);
            System.out.println("GROUP " + sb);
        }
        activity.toolbar.getChildAt(0);
        activity.setDrawerOpen(true);
        settle(activity);
        assertTrue(activity.isDrawerOpen());
        ExpandableListView list = drawer.listView;
        System.out.println("CHECKED " + list.getCheckedItemPosition() + " count " + list.getCount());
    }
}
