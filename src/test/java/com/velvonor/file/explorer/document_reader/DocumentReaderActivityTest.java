/*
 * Starts DocumentReaderActivity from VIEW intents under Robolectric and checks where each start
 * ends: the document's reader, the privacy step, or closing with a toast. pdf writes a tiny file
 * starting with a PDF header into external storage and returns its ExternalStorageProvider
 * document URI. Tests that skip the privacy step set agree_privacy_policy first. The test that
 * leaves it unset sees SplashActivity started for a result and answers it by hand. Loading is
 * asynchronous, so checks go through waitFor.
 */
package com.velvonor.file.explorer.document_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.prefs.PrefStore;

/** The document reader as a VIEW of a document reaches it: privacy first, then the document's page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentReaderActivityTest extends AppHostTest {

    /**
     * Adds the storage directory to the external dirs before writing, so the provider can resolve
     * the primary:manual.pdf id to this file. Only a PDF header is written, not a whole document.
     */
    private static Uri pdf() throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File file = new File(Environment.getExternalStorageDirectory(), "manual.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:manual.pdf");
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms and running the main looper's due tasks. The
     * assert then fails a load still stuck after about 5 s.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void viewingADocumentShowsItsPage() throws Exception {
        PrefStore.putBoolean("agree_privacy_policy", true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(pdf(), "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Resolving through the package manager checks that the manifest routes PDF views to this
        // reader.
        ResolveInfo handler = FileApp.instance.getPackageManager().resolveActivity(view, 0);
        assertEquals(DocumentReaderActivity.class.getName(), handler.activityInfo.name);

        ActivityController<DocumentReaderActivity> controller =
                Robolectric.buildActivity(DocumentReaderActivity.class, view).setup();
        DocumentReaderActivity reader = controller.get();
        // reader is set only after the document has loaded, which happens after setup returns.
        waitFor(() -> reader.reader != null);
        assertEquals("manual.pdf", reader.reader.getTitle());
        // The loading dialog is gone once the page shows.
        assertEquals(null, reader.getSupportFragmentManager().findFragmentByTag("CommonLoadingDialog"));
        // This test holds its own controller, so it tears the activity down here.
        controller.pause().stop().destroy();
    }

    @Test
    public void privacyStepComesFirstAndADocumentlessStartCloses() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(FileApp.instance, DocumentReaderActivity.class);
        DocumentReaderActivity reader = Robolectric.buildActivity(DocumentReaderActivity.class, view).setup().get();
        // With the policy not agreed, the first thing the reader starts is the splash screen, for
        // a result.
        Intent privacy = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), privacy.getComponent().getClassName());

        // Answering RESULT_OK lets the reader go on to its intent, which carries no data.
        shadowOf(reader).receiveResult(privacy, Activity.RESULT_OK, null);
        // No document in the intent: the message, and the reader closes.
        assertEquals(FileApp.instance.getString(R.string.document_reader_no_document), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anUnreadableDocumentClosesTheReader() throws Exception {
        PrefStore.putBoolean("agree_privacy_policy", true);
        // gone.pdf is never written. pdf() registers the storage and writes a different file, so
        // the provider's volume exists but this document does not.
        Uri missing = DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:gone.pdf");
        pdf();
        DocumentReaderActivity reader = Robolectric.buildActivity(DocumentReaderActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(missing, "application/pdf")
                        .setClass(FileApp.instance, DocumentReaderActivity.class)).setup().get();
        // The failure to open surfaces asynchronously, so the test waits for finishing before it
        // reads the toast.
        waitFor(reader::isFinishing);
        assertEquals(FileApp.instance.getString(R.string.document_reader_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
