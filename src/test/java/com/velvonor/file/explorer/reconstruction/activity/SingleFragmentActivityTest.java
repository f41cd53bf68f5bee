/*
 * Drives the single-fragment host screen through Robolectric. One test builds it from an intent
 * that names a fragment class and carries an arguments bundle, then checks the hosted fragment's
 * type and arguments. The other builds it from a bare intent and expects it to finish.
 */
package com.velvonor.file.explorer.reconstruction.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.tasks.TaskListFragment;

/** The screen that hosts the one fragment its intent names, with that fragment's arguments. */
@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest extends AppHostTest {

    @Test
    public void hostsTheNamedFragmentWithItsArguments() {
        Bundle args = new Bundle();
        args.putString("title", "Tasks");
        // The fragment class travels as its name string under fragment_class and the bundle under
        // fragment_args. The activity is expected to instantiate that class and hand it this same
        // title.
        Intent intent = new Intent(FileApp.instance, SingleFragmentActivity.class)
                .putExtra("fragment_class", TaskListFragment.class.getName())
                .putExtra("fragment_args", args);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        // Runs queued main-thread work, so a fragment transaction posted during setup is committed
        // before the lookup below.
        ShadowLooper.idleMainLooper();

        // The fragment is looked up in the window's content container, not in a layout of the
        // activity's own.
        Fragment hosted = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(hosted instanceof TaskListFragment);
        assertEquals("Tasks", hosted.requireArguments().getString("title"));
    }

    @Test
    public void withoutAFragmentItCloses() {
        // This intent has no fragment_class extra, so setup alone is expected to leave the
        // activity finishing.
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class,
                new Intent(FileApp.instance, SingleFragmentActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
