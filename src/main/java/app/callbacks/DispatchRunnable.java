/*
 * Carries out one small follow-up action per instance, picked by kind, on two values captured when
 * it was built; other classes post it to an executor or run it on a UI thread. Several cases chain
 * together: the sign-in profile case posts the finish case, and the app-info and manifest cases
 * build data and pass it to a TaskRunnable on the activity's UI thread. The manifest case rebuilds
 * readable, indented XML text from an installed package's binary manifest. Because first and
 * second are plain objects, each case casts them, so a value of the wrong type fails with
 * ClassCastException when that case runs.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.analysis.FileAnalyzer;
import analytics.Analytics;
import app.analyze2.AnalysisState;
import app.clean.CleanItem;
import jaltetia.JalteTiaUser;
import app.components.TaskRunnable;
import app.concurrent.BackgroundExecutor;
import app.data.EventWrapper;
import app.folder.FileListFragment;
import app.folder.DocumentDetailDialog;
import app.folder.RefreshListener;
import app.folder.StorageCleanFragment;
import app.info2.AppInfoLoader;
import app.model.DirectoryResult;
import model.DocumentInfo;
import app.progress.ProgressDialog;
import app.result.PendingResult;
import app.task.BackgroundTask;
import app.task.TaskNotification;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.adapter.HomeAdapter;
import com.velvonor.file.explorer.cloud.JalteTiaSignInActivity;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.AppsProvider;
import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;
import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.AppSizeListener;
import com.velvonor.lib.appinfo.ManifestActivity;
import com.velvonor.lib.appinfo.SizeLoader;
import com.velvonor.lib.appinfo.SizeTask;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs one of several small actions on two captured values; {@code kind}
 * selects the action. Any kind without its own case runs the analysis update.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * No constant has the value 11, so an instance built with 11, or with any other unlisted
     * number, runs the default analysis case.
     */
    public static final int JOB_FINISHED = 0;
    public static final int PROVIDER_DELIVER = 1;
    public static final int FAILING_TASK = 2;
    public static final int FAILING_CALLBACK = 3;
    public static final int RECYCLER_LAYOUT = 4;
    public static final int CFS_LOGIN_PROFILE_RESULT = 5;
    public static final int CFS_LOGIN_FINISH_RESULT = 6;
    public static final int FILERUNNER_OPEN_WITH = 7;
    public static final int SHOW_RESOLUTION = 8;
    public static final int FILELIST_PREFETCH_COMMIT = 9;
    public static final int STORAGE_CLEAN_PROGRESS_FLUSH = 10;
    public static final int APPSPROVIDER_PACKAGE_CHANGED = 12;
    public static final int TASK_PERSISTENT_NOTIFY = 13;
    public static final int PENDING_RESULT_DELIVER = 14;
    public static final int PATHINDICATOR_OPEN_PATH = 15;
    public static final int PROGRESS_DIALOG_COMPLETE = 16;
    public static final int APPINFO_LOAD_APP_INFO = 17;
    public static final int MANIFEST_LOAD_MANIFEST_INFO = 18;
    public static final int APP_SIZE_RESULT = 19;

    /**
     * All three fields are set once in the constructor; the meaning and type of first and second
     * depend entirely on kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order differs from the field order: the two values come first and the kind
     * comes last.
     */
    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            // JOB_FINISHED and PROVIDER_DELIVER were the transport scheduler's and the component
            // runtime's own work (library code, not posted by the app); they run nothing here.
            case JOB_FINISHED, PROVIDER_DELIVER -> {
            }
            // These targets have no usable work; running them always fails.
            case FAILING_TASK -> throw new NullPointerException();
            case FAILING_CALLBACK -> throw new NullPointerException();
            case RECYCLER_LAYOUT -> {
                HomeAdapter.WidthFixedLinearLayoutManager lm =
                        (HomeAdapter.WidthFixedLinearLayoutManager) first;
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) second;
                lm.applyFixedWidth(params);
                // The fixed width is applied first; a layout pass is requested only when the resulting width is
                // positive.
                if (params.width > 0) lm.requestLayout();
            }
            // Loads the user on whatever thread runs this case, then posts the finish case with
            // the result, which may be null.
            case CFS_LOGIN_PROFILE_RESULT -> {
                JalteTiaSignInActivity.SignInClient listener =
                        (JalteTiaSignInActivity.SignInClient) first;
                String fs = (String) second;
                JalteTiaUser user = listener.activity.jalteTia.loadUser(fs);
                BackgroundExecutor.post(new DispatchRunnable(listener, user, CFS_LOGIN_FINISH_RESULT));
            }
            case CFS_LOGIN_FINISH_RESULT -> {
                JalteTiaSignInActivity.SignInClient listener =
                        (JalteTiaSignInActivity.SignInClient) first;
                JalteTiaUser user = (JalteTiaUser) second;
                // A null user finishes the activity without setting a result, so the caller
                // receives whatever result the activity already had, RESULT_CANCELED by default.
                if (user == null) {
                    listener.activity.finish();
                } else {
                    listener.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("userid", user.userId));
                    listener.activity.finish();
                    // The event name is the prefix plus the user's file system value, so a value
                    // "x" logs "cfs_login_x".
                    Analytics.logEvent("cfs_login_" + user.fileSystem);
                }
            }
            case FILERUNNER_OPEN_WITH -> {
                FileRunnerChooserActivity a = (FileRunnerChooserActivity) first;
                ComponentName cn = (ComponentName) second;
                a.openWithRunner(cn);
            }
            case SHOW_RESOLUTION -> {
                DocumentDetailDialog f = (DocumentDetailDialog) first;
                String resolution = (String) second;
                // A dialog that reports itself invalid is left untouched, so the text view is
                // looked up only while the content view is usable.
                if (!f.isInvalid()) {
                    TextView titleView = f.contentView.findViewById(R.id.resolution);
                    titleView.setText(resolution);
                }
            }
            case FILELIST_PREFETCH_COMMIT -> {
                FileListFragment f = (FileListFragment) first;
                DirectoryResult result = (DirectoryResult) second;
                // A null result is skipped, but the item listener is reattached in both cases.
                if (result != null) {
                    result.handled = true;
                }
                f.adapter.listener = f.itemListener;
            }
            case STORAGE_CLEAN_PROGRESS_FLUSH -> {
                StorageCleanFragment f = (StorageCleanFragment) first;
                CleanItem item = (CleanItem) second;
                // Returning here ends run() and leaves the label unchanged.
                if (f.isStateInvalid())
                    return;
                TextView tv = f.tvCleaning;
                tv.setText(f.getString(R.string.cleaning_template, item.getTypeLabel()));
            }
            case APPSPROVIDER_PACKAGE_CHANGED -> {
                AppsProvider.PackageReceiver watcher = (AppsProvider.PackageReceiver) first;
                String packageName = (String) second;
                PackageInfo pi = null;
                // A package that is not found leaves pi null, so the map keeps whatever entry it
                // held; this case never removes an entry.
                try {
                    PackageManager pm = watcher.provider.packageManager;
                    pi = pm.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException ignore) {
                }
                if (pi != null) {
                    // The packages map is updated while holding its own monitor, and
                    // PackageEntry.create also runs inside that lock.
                    synchronized (watcher.provider.packages) {
                        watcher.provider.packages.put(packageName,
                                AppsProvider.PackageEntry.create(watcher.provider.packageManager, pi));
                    }
                }
            }
            case TASK_PERSISTENT_NOTIFY -> {
                TaskNotification task = (TaskNotification) first;
                Notification n = (Notification) second;
                // Notifying under task.id replaces any notification already shown with the same
                // id.
                androidx.core.app.NotificationManagerCompat.from(com.velvonor.file.explorer.FileApp.instance).notify(task.id, n);
            }
            case PENDING_RESULT_DELIVER -> {
                PendingResult pending = (PendingResult) first;
                // The callback receives the request stored in the pending result together with the
                // result held in second.
                pending.callback.onResult(pending.request, second);
            }
            case PATHINDICATOR_OPEN_PATH -> {
                PathIndicatorView piv = (PathIndicatorView) first;
                DocumentInfo file = (DocumentInfo) second;
                if (file == null) {
                    // A null document, for example one the path job could not build, shows a short
                    // toast and opens nothing.
                    Toast.makeText(piv.getContext(), R.string.cant_open_path, Toast.LENGTH_SHORT).show();
                } else {
                    PathIndicatorView.IndicatorListener listener = piv.indicatorListener;
                    // When no indicator listener is set, a non-null document is dropped without
                    // any feedback.
                    if (listener != null) {
                        // A listener other than the directory page's (the file picker's) opens the
                        // folder itself.
                        if (!(listener instanceof RefreshListener)) {
                            listener.onPathSelected(file);
                            return;
                        }
                        FileListFragment target =
                                ((RefreshListener) listener).owner;
                        // Clearing the selection before opening keeps items chosen in the old
                        // folder from staying selected in the new one.
                        target.selectionHelper.clearSelection();
                        target.openDocument(file);
                    }
                }
            }
            case PROGRESS_DIALOG_COMPLETE -> {
                ProgressDialog d = (ProgressDialog) first;
                BackgroundTask task = (BackgroundTask) second;
                d.close(null, task::cancel);
            }
            case APPINFO_LOAD_APP_INFO -> {
                AppInfoActivity a = (AppInfoActivity) first;
                String pkg = (String) second;
                // App info is loaded on the thread running this case, and only the result is
                // handed to the UI thread, wrapped in a TaskRunnable with code 13.
                EventWrapper w = AppInfoLoader.loadAppInfo(a, pkg);
                a.runOnUiThread(new TaskRunnable(a, w, 13));
            }
            case MANIFEST_LOAD_MANIFEST_INFO -> {
                ManifestActivity a = (ManifestActivity) first;
                String pkg = (String) second;
                PackageManager packageManager = a.getPackageManager();
                // manifest stays empty when the package has no resources, for example when the
                // name is not installed.
                String manifest = "";
                StringBuilder str = new StringBuilder();
                try {
                    Resources resources = null;
                    try {
                        resources = packageManager.getResourcesForApplication(pkg);
                    } catch (PackageManager.NameNotFoundException e) {
                        resources = null;
                    }
                    if (resources != null) {
                        if (resources.getAssets() != null) {
                            XmlResourceParser xmlResourceParser = resources.getAssets()
                                    .openXmlResourceParser("AndroidManifest.xml");
                            try {
                            // Walks every parser event until END_DOCUMENT; only start and end tags
                            // write text, so all other events add nothing to the output.
                            int event = xmlResourceParser.next();
                            while (event != XmlResourceParser.END_DOCUMENT) {
                                if (event == XmlResourceParser.START_TAG) {
                                    str.append("<").append(xmlResourceParser.getName());
                                    for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                                        String attr = xmlResourceParser.getAttributeName(i);
                                        // Values are HTML-encoded before the reference check; the
                                        // encoding leaves '@' unchanged, so references are still
                                        // detected.
                                        String attrValue = TextUtils.htmlEncode(xmlResourceParser.getAttributeValue(i));
                                        // "@<id>" values are resource references; resolve them
                                        if (attrValue.startsWith("@")) {
                                            try {
                                                // The text after '@' must parse as an int: "@42"
                                                // becomes 42 and is resolved, while a non-numeric
                                                // value or a failed lookup is caught and leaves the
                                                // raw "@..." text in place.
                                                int value = Integer.parseInt(attrValue.substring(1));
                                                // theme and resource attributes are shown by
                                                // resource entry name; any other attribute is looked
                                                // up as a string resource.
                                                switch (attr) {
                                                    case "theme":
                                                    case "resource":
                                                        attrValue = TextUtils.htmlEncode(resources.getResourceEntryName(value));
                                                        break;
                                                    default:
                                                        attrValue = TextUtils.htmlEncode(resources.getString(value));
                                                        break;
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                        str.append(" ").append(attr).append("=\"").append(attrValue).append("\"");
                                    }
                                    str.append(">");
                                    String text = xmlResourceParser.getText();
                                    if (text != null) {
                                        str.append(text);
                                    }
                                } else if (event == XmlResourceParser.END_TAG) {
                                    str.append("</").append(xmlResourceParser.getName()).append(">");
                                }
                                event = xmlResourceParser.next();
                            }
                            // manifest is assigned here only once the loop reaches END_DOCUMENT,
                            // and the finally closes the parser whether or not the walk fails.
                            manifest = str.toString();
                            } finally {
                                xmlResourceParser.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // keep what was read before the failure
                    manifest = str.toString();
                }
                // formatted stays empty when the transform fails, for instance on an empty or
                // partial manifest, so the activity then receives an empty string.
                String formatted = "";
                try {
                    // An identity transform re-parses the rebuilt text and writes it back out with
                    // indentation.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // This output property sets the indent to two spaces per level for
                    // transformers that support it.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                    StreamResult result = new StreamResult(new StringWriter());
                    StreamSource source =
                            new StreamSource(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
                    transformer.transform(source, result);
                    formatted = result.getWriter().toString();
                } catch (Exception ignore) {
                }
                // The formatted text, possibly empty, goes to the UI thread in a TaskRunnable with
                // code 14.
                a.runOnUiThread(new TaskRunnable(a, formatted, 14));
            }
            // The listener is cast to AppSizeListener, so any other Listener implementation fails
            // here; it receives the task's code size and data size.
            case APP_SIZE_RESULT -> {
                SizeTask task = (SizeTask) first;
                SizeLoader.Listener callback =
                        (SizeLoader.Listener) second;
                ((AppSizeListener) callback).onSizes(
                        task.codeSize, task.dataSize);
            }
            default -> {
                FileAnalyzer manager = (FileAnalyzer) first;
                AnalysisState state = (AnalysisState) second;
                manager.callback.onResult(state);
            }
        }
    }
}
