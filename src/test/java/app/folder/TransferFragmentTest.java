/*
 * Tests the transfer list page by opening the transfer root in the main activity and feeding it
 * TransferStatus broadcasts. Each broadcast carries an id, device, state and progress, and the
 * looper is idled after it so the receiver runs before the rows are read. Rows are keyed by id: a
 * second status with a known id replaces its row, and a direct swipe callback removes one. A
 * second test sends the options-menu ids straight to the fragment and checks the started device
 * activity and the help dialog.
 */
package app.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ShareDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.prefs.PrefStore;
import app.transfer.TransferStatus;

/** The transfer list: the statuses the transfers broadcast, a swipe to remove, devices and help. */
@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;

    @After
    public void tearDown() {
        // Each test opens the page, so the controller is normally set; the null check covers a
        // failure inside openTransferPage.
        if (controller != null) controller.pause().stop().destroy();
    }

    private TransferFragment openTransferPage() {
        PrefStore.putBoolean("agree_privacy_policy", true);
        // Consent and the external dir are set before init() and before the activity is built;
        // visible() attaches the window so the list lays out its rows.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        FileApp.instance.init();
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        DocumentsActivity activity = controller.get();
        // Opening the transfer root makes it the current fragment, which is read straight from
        // tabManager.
        activity.openRoot(activity.roots.transferRoot, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return (TransferFragment) activity.tabManager.fragment;
    }

    private static void broadcast(String id, String device, int state, int progress) {
        // The id is set after construction; it is what the page matches to replace an existing
        // row.
        TransferStatus status = new TransferStatus(device, TransferStatus.SEND, state);
        status.id = id;
        status.progress = progress;
        // setPackage limits delivery to this app's receivers.
        FileApp.instance.sendBroadcast(new Intent("EXTRA_TRANSFER_UPDATED")
                .setPackage(FileApp.instance.getPackageName()).putExtra("EXTRA_STATUS", status));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the title of an already laid-out row; a position without a bound holder gives null and
     * the call throws.
     */
    private static String row(TransferFragment page, int position) {
        RecyclerView.ViewHolder holder = page.recyclerView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listShowsEachTransferAsItsUpdatesArriveAndASwipeRemovesIt() {
        TransferFragment page = openTransferPage();
        // Before any broadcast the page holds the empty-list text.
        assertEquals(page.getString(R.string.activity_transfer_empty_text), page.emptyText);
        broadcast("t1", "Tablet", TransferStatus.CONNECTING, 0);
        broadcast("t2", "Laptop", TransferStatus.TRANSFERRING, 10);
        // A newer status of a transfer replaces its row in place.
        broadcast("t1", "Tablet", TransferStatus.SUCCEEDED, 100);
        // Three broadcasts but only two ids, so t1's success replaced its connecting row.
        assertEquals(2, page.adapter3.items.size());
        // Transfer rows start at adapter position 1. The title reads device, direction, percentage
        // and state, with t1 still first after its update.
        assertEquals("Tablet: Send 100% Succeeded", row(page, 1));
        assertEquals("Laptop: Send 10% Transferring", row(page, 2));

        RecyclerView.ViewHolder first = page.recyclerView.findViewHolderForAdapterPosition(1);
        // onSwiped is called directly instead of dragging, so the removal path is tested without
        // touch input.
        new TransferSwipeCallback(page, TransferFragment.DEFAULT_FLAG, 48).onSwiped(first, ItemTouchHelper.START);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, page.adapter3.items.size());
        // The remaining transfer moves up into position 1.
        assertEquals("Laptop: Send 10% Transferring", row(page, 1));
    }

    @Test
    public void menuOpensTheDeviceScreenAndTheHelp() {
        TransferFragment page = openTransferPage();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_devices));
        // The shadow activity records the started intent instead of launching it.
        Intent devices = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareDeviceActivity.class.getName(), devices.getComponent().getClassName());

        MenuItem help = new RoboMenuItem(R.id.action_transfer_help);
        page.onOptionsItemSelected(help);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The help is a dialog with a standard message view whose text is the help string.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(page.getString(R.string.transfer_help_description), message.getText().toString());
    }
}
