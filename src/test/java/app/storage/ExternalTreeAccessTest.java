/*
 * Tests folder access through the system tree picker: the apps page asks for Android/data, the
 * result is stored as a persisted grant and the tree is then listed through a documents provider.
 * setUp creates two package folders under Android/data on the primary volume, sets consent and the
 * external dir, runs init() and builds the main activity. The first test taps a row, answers the
 * captured picker request with a tree URI and grant flags, then registers the app's
 * ExternalStorageProvider under the system authority to read the tree. The other tests check that
 * a grant for another folder does not cover Android/data, that a cancelled picker grants nothing
 * and that a missing picker shows a toast.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.folder.AppsFragment;
import app.prefs.PrefStore;
import app.saf.AppDocumentFile;
import app.saf.DocumentFileAdapter;
import app.saf.SafDocumentFile;
import model.RootInfo;
import model.ScreenEntry;

/**
 * Folder access through the system's tree picker (DocumentsUI is the host): the apps page asks for
 * Android/data, the grant is kept, and the granted tree is read through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalTreeAccessTest extends AppHostTest {
    /**
     * Authority used to build the tree URIs the picker would return.
     */
    private static final String SYSTEM_STORAGE = "com.android.externalstorage.documents";
    private ActivityController<DocumentsActivity> controller;
    /**
     * Points at the primary volume; the two folders created in it give the listing a known
     * content.
     */
    private String dataPath;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        dataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data";
        new File(dataPath, "com.example.one").mkdirs();
        new File(dataPath, "com.example.two").mkdirs();
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
        // One activity per test, destroyed in tearDown.
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The apps page of the first apps root, as a page of the main screen. */
    private AppsFragment openAppsPage() {
        DocumentsActivity activity = controller.get();
        // The first root registered under the apps authority; its RootInfo goes in the entry args
        // as "root".
        RootInfo apps = FileApp.app.contentNotifier.getRoots(RootInfo.AUTHORITY_APPS).get(0);
        ScreenEntry entry = new ScreenEntry(AppsFragment.class.getName(), apps.title, true);
        entry.args.putParcelable("root", apps);
        activity.openScreen(entry);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The page that openScreen added is the pager's current item.
        AppsFragment page = (AppsFragment) activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
        assertNotNull(page);
        return page;
    }

    private static void tapRow(AppsFragment page, int position) {
        // Uses the list with the recyclerview id if present, otherwise the first RecyclerView
        // found in the page's views.
        RecyclerView list = page.getView().findViewById(R.id.recyclerview) != null
                ? page.getView().findViewById(R.id.recyclerview) : findList(page.getView());
        // Measured and laid out at 1080×1600 so view holders are bound before one is clicked.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Depth-first in child order; returns the first RecyclerView found, or null when none exists.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void grantFromTheAppsPageIsKeptAndReadThrough() {
        AppsFragment page = openAppsPage();
        // Without a stored grant the page needs one before it can read Android/data.
        assertTrue(page.needsGrant);

        tapRow(page, 1);
        // The picker is not launched; the shadow keeps the intent and request code so a result can
        // be delivered below.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        Uri initial = request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // It starts at the app's storage root, on the primary volume.
        assertTrue(DocumentsContract.getDocumentId(initial).startsWith("primary:"));

        // The user picks Android/data in the system picker, which grants the tree.
        Uri tree = DocumentsContract.buildTreeDocumentUri(SYSTEM_STORAGE, "primary:Android/data");
        // Delivers the result as the system picker would: the chosen tree plus read, write and
        // persistable grant flags.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        ShadowLooper.idleMainLooper();
        // The grant is now stored for the Android/data path and the page no longer asks for one.
        assertTrue(ExternalTreeAccess.Companion.hasPersistedPermission(FileApp.instance, dataPath));
        assertFalse(page.needsGrant);

        // The granted tree is read through the system's storage provider (here the app's own, which
        // has the same document ids, stands in for it).
        ProviderInfo info = new ProviderInfo();
        info.authority = SYSTEM_STORAGE;
        info.exported = true;
        info.grantUriPermissions = true;
        // Reading and writing need MANAGE_DOCUMENTS, as for the system's storage provider.
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        // Resolves the stored grant to a DocumentFile for the tree root; null would mean no grant
        // covers the path.
        DocumentFile data = new ExternalTreeAccess(FileApp.instance, dataPath).getDocumentFile(dataPath);
        assertNotNull(data);
        AppDocumentFile listing = SafDocumentFile.Companion.fromCursor(FileApp.instance, new DocumentFileAdapter(data), null);
        List<String> names = new ArrayList<>();
        for (AppDocumentFile child : listing.listFiles()) names.add(child.getName());
        // Sorted because the provider's order is not fixed.
        names.sort(null);
        assertEquals(List.of("com.example.one", "com.example.two"), names);
        // Both children are folders, so index 0 holds a directory whatever order the listing has.
        assertTrue(listing.listFiles()[0].isDirectory());
    }

    @Test
    public void aGrantForAnotherFolderIsNotTaken() {
        Uri other = DocumentsContract.buildTreeDocumentUri(SYSTEM_STORAGE, "primary:Download");
        // Parsing a successful result with a Download tree stores a grant for that folder alone.
        new OpenTreeContract(FileApp.instance).parseResult(Activity.RESULT_OK, new Intent().setData(other));
        assertTrue(ExternalTreeAccess.Companion.hasPersistedPermission(FileApp.instance,
                Environment.getExternalStorageDirectory().getPath() + "/Download"));
        assertFalse(ExternalTreeAccess.Companion.hasPersistedPermission(FileApp.instance, dataPath));
        // No stored grant covers Android/data, so a path under it resolves to null.
        assertNull(new ExternalTreeAccess(FileApp.instance, dataPath).getDocumentFile(dataPath + "/com.example.one"));
        // A cancelled picker grants nothing.
        assertFalse(new OpenTreeContract(FileApp.instance).parseResult(Activity.RESULT_CANCELED, null));
    }

    @Test
    public void withoutTheSystemPickerTheUserIsTold() {
        // With activity checking on, starting an intent that nothing resolves fails, as on a
        // device with no picker.
        shadowOf(FileApp.instance).checkActivities(true);
        AppsFragment page = openAppsPage();
        tapRow(page, 1);
        // The tap shows a toast instead of a picker, and the page still needs a grant.
        assertEquals(FileApp.instance.getString(R.string.sys_documents_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(page.needsGrant);
    }
}
