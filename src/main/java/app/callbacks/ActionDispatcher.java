package app.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.s0_2;

import app.analyze2.AnalysisState;
import app.analyze2.CategoryItem;
import app.analyze2.DuplicateFinder;
import app.analyze.AnalyzeHost;
import app.files.FileUtils;
import preview.PreviewLoader;
import analyzer.ui.OrderedComparator;
import analyzer.ui.TwoLevelComparator;
import thumbnail.ThumbnailLoader;
import app.toolbar.BottomToolsController;
import app.util3.ViewUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.ui.LineColorPicker;
import com.velvonor.file.explorer.ui.MaterialColorPreference;
import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import eb.w;

import f9.i0_2;

import fh.r;

import h1.d0_2;

import ha.a0_2;
import ha.c0_2;
import ha.e0_2;
import ha.j0_2;
import ha.o0_2;
import ha.p0_2;
import ha.q0_2;
import ha.r0_2;
import ha.s_2;
import ha.u_2;
import ha.x_2;
import ha.y;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * One class serves many callback interfaces. `mode` picks the branch in the methods that switch on
 * it. The types of `primary` and `secondary` depend on that branch, and a mismatch fails with
 * ClassCastException at the cast.
 */
public final class ActionDispatcher implements t5.b_2.a_2, th.a_2, th.c_2, LineColorPicker.OnColorChangedListener, Toolbar.f_2, fe.b_2, CategoryItem.ItemProvider, s0_2.a_2 {
    public final int mode;
    public final Object primary;
    public final Object secondary;

    public ActionDispatcher(Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Mode 2 stores the current campaigns with the impression added. Mode 4 may filter the
     * response through the limiter. Every other mode performs the blocking fetch.
     */
    @Override
    public Object apply(Object obj) {
        try {
            switch (this.mode) {
                case 2: {
                    u_2 storage = (u_2) this.primary;
                    db.a_2 impression = (db.a_2) this.secondary;
                    db.b_2 current = (db.b_2) obj;
                    db.b_2 empty = u_2.c;
                    Objects.requireNonNull(storage);
                    w.a_2 builder = db.b_2.B(current);
                    builder.m();
                    db.b_2.x((db.b_2) builder.p, impression);
                    db.b_2 updated = (db.b_2) builder.k();
                    // The updated value is written first, and `d0_2` runs only after that write
                    // completes.
                    return storage.a.b(updated).d(new d0_2(storage, updated, 10));
                }
                case 4: {
                    a0_2 client = (a0_2) this.primary;
                    String trigger = (String) this.secondary;
                    cb.c_2 campaignsResponse = (cb.c_2) obj;
                    Objects.requireNonNull(client);
                    oh.h_2 result;
                    // The limiter chain is built only for an `ON_FOREGROUND` trigger when `A()` is
                    // false. Otherwise the response is passed on as is.
                    if (!campaignsResponse.A() && trigger.equals("ON_FOREGROUND")) {
                        r0_2 limiter = client.h;
                        la.m_2 limit = client.i;
                        oh.h_2 source = limiter.a().j(oh.h_2.g(o0_2.y()));
                        p0_2 first = new p0_2(limiter, limit);
                        Objects.requireNonNull(source);
                        ai.n_2 mapped = new ai.n_2<>(source, first);
                        q0_2 second = new q0_2(limiter, limit);
                        ai.e peeked = new ai.e<>(mapped, second);
                        ai.l_2 single = new ai.l_2<>(peeked);
                        x_2 mapper = x_2.r;
                        ci.b_2 mappedSingle = new ci.b_2<>(single, mapper);
                        Boolean fallbackValue = Boolean.FALSE;
                        Objects.requireNonNull(fallbackValue, "value is null");
                        ci.c_2 fallback = new ci.c_2<>(fallbackValue);
                        vh.a_2.g_2 fallbackFunction = new vh.a_2.g_2<>(fallback);
                        ci.d_2 withFallback = new ci.d_2<>(mappedSingle, fallbackFunction);
                        j5.b_2 predicate = j5.b_2.H;
                        ai.f_2 filtered = new ai.f_2<>(withFallback, predicate);
                        y toResponse = new y(campaignsResponse, 1);
                        result = new ai.n_2<>(filtered, toResponse);
                    } else {
                        result = new ai.m_2<>(campaignsResponse);
                    }
                    return result;
                }
                default: {
                    a0_2 client = (a0_2) this.primary;
                    db.b_2 campaigns = (db.b_2) this.secondary;
                    c0_2 installation = (c0_2) obj;
                    ha.c_2 fetcher = client.e_3;
                    Objects.requireNonNull(fetcher);
                    q6.a_2.P("Fetching campaigns from service.");
                    j0_2 installer = fetcher.e;
                    Objects.requireNonNull(installer);
                    // Both exception types from this call are printed and ignored, and the fetch
                    // goes on.
                    try {
                        f7.a_2.a(installer.a);
                    } catch (h6.g_2 e) {
                        e.printStackTrace();
                    } catch (h6.h_2 e) {
                        e.printStackTrace();
                    }
                    s_2 stub = fetcher.a.get();
                    w.a_2 request = db.d_2.C();
                    u8.c_2 app = fetcher.b;
                    app.a();
                    String projectValue = app.c.e;
                    // Each field write on a builder comes right after `m()` on that builder. Keep
                    // this pairing for any added field.
                    request.m();
                    db.d_2.x((db.d_2) request.p, projectValue);
                    List<db.a_2> impressions = campaigns.y();
                    request.m();
                    db.d_2.y((db.d_2) request.p, impressions);
                    w.a_2 clientInfo = t8.b_2.B();
                    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                    clientInfo.m();
                    t8.b_2.z((t8.b_2) clientInfo.p, sdkVersion);
                    String locale = Locale.getDefault().toString();
                    clientInfo.m();
                    t8.b_2.A((t8.b_2) clientInfo.p, locale);
                    String timeZoneId = TimeZone.getDefault().getID();
                    clientInfo.m();
                    t8.b_2.y((t8.b_2) clientInfo.p, timeZoneId);
                    String versionName;
                    try {
                        versionName = fetcher.c.getPackageManager().getPackageInfo(fetcher.c.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("FIAM.Headless", ag.b_2.t("Error finding versionName : ").append(e.getMessage()).toString());
                        // A missing package leaves `versionName` null. Null or empty values are
                        // never written to the client info.
                        versionName = null;
                    }
                    if (!TextUtils.isEmpty(versionName)) {
                        clientInfo.m();
                        t8.b_2.x((t8.b_2) clientInfo.p, versionName);
                    }
                    t8.b_2 builtClientInfo = (t8.b_2) clientInfo.k();
                    request.m();
                    db.d_2.z((db.d_2) request.p, builtClientInfo);
                    w.a_2 requesterInfo = db.c_2.A();
                    u8.c_2 appForRequester = fetcher.b;
                    appForRequester.a();
                    String applicationValue = appForRequester.c.b;
                    requesterInfo.m();
                    db.c_2.x((db.c_2) requesterInfo.p, applicationValue);
                    String installationId = installation.a();
                    requesterInfo.m();
                    db.c_2.y((db.c_2) requesterInfo.p, installationId);
                    String installationToken = installation.b().a();
                    requesterInfo.m();
                    db.c_2.z((db.c_2) requesterInfo.p, installationToken);
                    db.c_2 builtRequesterInfo = (db.c_2) requesterInfo.k();
                    request.m();
                    db.d_2.A((db.d_2) request.p, builtRequesterInfo);
                    db.d_2 builtRequest = (db.d_2) request.k();
                    lh.b_2 blockingStub = stub.a;
                    // The deadline is 30,000 ms, converted to nanoseconds.
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    fh.d_2 channel = blockingStub.a;
                    fh.c_2 callOptions = blockingStub.b;
                    Objects.requireNonNull(callOptions);
                    r.b_2 ticker = r.r;
                    Objects.requireNonNull(unit, "units");
                    // 30 second deadline for the call
                    r deadline = new r(ticker, unit.toNanos(30000L), true);
                    fh.c_2 optionsWithDeadline = new fh.c_2(callOptions);
                    optionsWithDeadline.a = deadline;
                    z5.f_2.m(channel, "channel");
                    fh.q0_2<db.d_2, db.e> method = db.f_2.a;
                    // Lazy creation under the class lock. The field is read again inside the lock
                    // so that only one descriptor is ever stored, even when threads race.
                    if (method == null) {
                        synchronized (db.f_2.class) {
                            method = db.f_2.a;
                            if (method == null) {
                                fh.q0_2.c_2 methodType = fh.q0_2.c_2.UNARY;
                                String fullName = fh.q0_2.a("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns");
                                db.d_2 requestDefault = db.d_2.B();
                                eb.o registry = kh.b_2.a;
                                kh.b_2.a_2 requestMarshaller = new kh.b_2.a_2<>(requestDefault);
                                db.e responseDefault = db.e.y();
                                kh.b_2.a_2 responseMarshaller = new kh.b_2.a_2<>(responseDefault);
                                method = new fh.q0_2<>(methodType, fullName, requestMarshaller, responseMarshaller, null, false, false, true, null);
                                db.f_2.a = method;
                            }
                        }
                    }
                    Logger logger = lh.c_2.a;
                    lh.c_2.e callExecutor = new lh.c_2.e();
                    fh.c_2 blockingOptions = optionsWithDeadline.e(lh.c_2.b, lh.c_2.d_2.BLOCKING);
                    fh.c_2 executorOptions = new fh.c_2(blockingOptions);
                    executorOptions.b = callExecutor;
                    fh.f_2 call = channel.h(method, executorOptions);
                    // Blocking call: drain the executor until the response is done,
                    // cancel the call on failure and restore the interrupt flag afterwards.
                    boolean interrupted = false;
                    Object responseObject;
                    try {
                        r8.c_2 future = lh.c_2.b(call, builtRequest);
                        while (!((r8.a_2) future).isDone()) {
                            try {
                                callExecutor.a();
                            } catch (InterruptedException e) {
                                // An interrupt cancels the call but does not leave the loop.
                                // Draining continues until the future is done, and the flag is set
                                // again in `finally`.
                                interrupted = true;
                                call.a("Thread interrupted", e);
                            }
                        }
                        responseObject = lh.c_2.c(future);
                    } catch (RuntimeException e) {
                        // cancels the call and rethrows
                        lh.c_2.a(call, e);
                        throw null;
                    } catch (Error e) {
                        // cancels the call and rethrows
                        lh.c_2.a(call, e);
                        throw null;
                    } finally {
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    db.e response = (db.e) responseObject;
                    long expiration = response.z();
                    long now = fetcher.d.a();
                    // The server expiration is kept only if it lies between now + 1 minute and now
                    // + 3 days. Anything outside that window is replaced with now + 1 day. With
                    // now = 0, an expiration of 30,000 ms becomes 86,400,000 ms. So does one of 4
                    // days.
                    if (expiration >= TimeUnit.MINUTES.toMillis(1L) + now) {
                        // The expiration and the clock are read a second time for the upper bound,
                        // so the two bounds may be checked against slightly different instants.
                        long expirationAgain = response.z();
                        long nowAgain = fetcher.d.a();
                        if (expirationAgain <= TimeUnit.DAYS.toMillis(3L) + nowAgain) {
                            return response;
                        }
                    }
                    w.a_2 responseBuilder = (db.e.b_2) response.d();
                    long newExpiration = TimeUnit.DAYS.toMillis(1L) + fetcher.d.a();
                    responseBuilder.m();
                    db.e.x((db.e) responseBuilder.p, newExpiration);
                    response = (db.e) responseBuilder.k();
                    return response;
                }
            }
        } catch (Throwable throwable) {
            // Any throwable from a branch, checked or not, leaves `apply` unchanged and unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Puts the loaded bitmap into the target view, then notifies the success callback with that
     * view.
     */
    @Override
    public void d(Object obj) {
        ImageView imageView = (ImageView) this.primary;
        ThumbnailLoader.ThumbnailCallback thumbnailCallback = (ThumbnailLoader.ThumbnailCallback) this.secondary;
        Bitmap bitmap = (Bitmap) obj;
        AnalyzeHost.AnalyzeObserver analyzeObserver = PreviewLoader.analyzeObserver;
        g8.e.z(imageView, "$target");
        g8.e.z(thumbnailCallback, "$onSuccess");
        imageView.setImageBitmap(bitmap);
        ((l5.s_2) thumbnailCallback).b(imageView);
    }

    @Override
    public String getSummary() {
        // Shows the "analyzing" text while `resolve(null)` returns null. Otherwise it shows the
        // formatted total size, then " / ", then the item count.
        return ((AnalysisState) this.primary).result.resolve(null) == null ? ((Context) this.secondary).getString(R.string.fa_analyzing) : FileUtils.formatSize(((AnalysisState) this.primary).result.totalSize) + " / " + ((Context) this.secondary).getString(R.string.fa_item_count_template, Integer.valueOf(((AnalysisState) this.primary).result.itemCount));
    }

    @Override
    public void onColorChanged(int color) {
        MaterialColorPreference.ColorPickerDialogFragment colorPickerDialogFragment = (MaterialColorPreference.ColorPickerDialogFragment) this.primary;
        Context context = (Context) this.secondary;
        colorPickerDialogFragment.titleView.setBackgroundColor(color);
        // The title background always follows the new color. The shade row is rebuilt, with the
        // picker's color selected, only when `colorType` is 0.
        if (colorPickerDialogFragment.colorType == 0) {
            colorPickerDialogFragment.shadePicker.setColors(ViewUtils.colorShades(context, colorPickerDialogFragment.colorPicker.getColor()));
            colorPickerDialogFragment.shadePicker.setSelectedColor(colorPickerDialogFragment.colorPicker.getColor());
        }
    }

    @Override
    public Object i() {
        return ((AppManager) this.primary).store.B((l5.q_2) this.secondary);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.mode) {
            case 7:
                BottomToolsController bottomToolsController = (BottomToolsController) this.primary;
                return ((j.a_2.a_3) this.secondary).b(bottomToolsController.callbackImpl, menuItem);
            // Handles every mode except 7.
            default:
                RepeatFileFloatingView repeatFileFloatingView = (RepeatFileFloatingView) this.primary;
                AnalyzeHost.ThemeProvider themeProvider = (AnalyzeHost.ThemeProvider) this.secondary;
                Comparator<DuplicateFinder.TreeNode> comparator = RepeatFileFloatingView.GROUP_COMPARATOR;
                Objects.requireNonNull(repeatFileFloatingView);
                int itemId = menuItem.getItemId();
                if (itemId == R.id.select_all) {
                    repeatFileFloatingView.setAllChecked(true);
                } else if (itemId == R.id.select_all_off) {
                    repeatFileFloatingView.setAllChecked(false);
                } else if (itemId == R.id.select_keep_smart) {
                    // When `hasAd()` is true, the selection is not applied here. The item id is
                    // passed to `onAttachAd` instead. The same rule holds for every "keep" option
                    // below.
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        List<DuplicateFinder.TreeNode> list = repeatFileFloatingView.groups;
                        if (list != null && !list.isEmpty()) {
                            i0_2 smartComparator = i0_2.s;
                            Iterator<DuplicateFinder.TreeNode> it = repeatFileFloatingView.groups.iterator();
                            int checkedCount = 0;
                            while (it.hasNext()) {
                                DuplicateFinder.TreeNode group = it.next();
                                if (group.isRoot()) {
                                    ArrayList arrayList = new ArrayList();
                                    Iterator<DuplicateFinder.TreeNode> it2 = group.getChildren().iterator();
                                    while (it2.hasNext()) {
                                        DuplicateFinder.TreeNode child = it2.next();
                                        child.setChecked(false);
                                        if (!child.matchesFilter()) {
                                            arrayList.add(child);
                                        }
                                    }
                                    // Only children left unchecked and not matching the filter are
                                    // candidates. A group with 0 or 1 candidate keeps all children
                                    // unchecked.
                                    if (arrayList.size() > 1) {
                                        Collections.sort(arrayList, smartComparator);
                                        // After sorting, every candidate except the last is
                                        // checked, so exactly one per group stays unchecked. With
                                        // 4 candidates, 3 are checked.
                                        for (int index = 0; index < arrayList.size() - 1; index++) {
                                            ((DuplicateFinder.TreeNode) arrayList.get(index)).setChecked(true);
                                            checkedCount++;
                                        }
                                    }
                                }
                            }
                            // `checkedCount` on the view is written only when something was
                            // checked. Otherwise its previous value stays, and only the "no item"
                            // toast is shown.
                            if (checkedCount > 0) {
                                repeatFileFloatingView.checkedCount = checkedCount;
                                Toast.makeText(repeatFileFloatingView.getContext(), String.format(repeatFileFloatingView.getContext().getString(R.string.fa_select_smart_toast_tip), Integer.valueOf(checkedCount)), 0).show();
                            } else {
                                Toast.makeText(repeatFileFloatingView.getContext(), R.string.fa_select_smart_no_item_taost_tip, 0).show();
                            }
                            repeatFileFloatingView.adapter.a.b();
                            repeatFileFloatingView.notifyCheckedChanged();
                        }
                    }
                } else if (itemId == R.id.select_keep_newest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkBy(new OrderedComparator(true));
                    }
                } else if (itemId == R.id.select_keep_oldest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkBy(new OrderedComparator(false));
                    }
                } else if (itemId == R.id.select_keep_path_longest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        // The path-based modes reset `checkedCount` before `checkBy`. The newest
                        // and oldest modes do not.
                        repeatFileFloatingView.checkedCount = 0;
                        repeatFileFloatingView.checkBy(new TwoLevelComparator(true));
                    }
                } else if (itemId == R.id.select_keep_path_shortest) {
                    if (themeProvider.hasAd()) {
                        themeProvider.onAttachAd(repeatFileFloatingView.getContext(), itemId);
                    } else {
                        repeatFileFloatingView.checkedCount = 0;
                        repeatFileFloatingView.checkBy(new TwoLevelComparator(false));
                    }
                }
                // Every menu item is reported as handled, including ids not matched above.
                return true;
        }
    }

    @Override
    public void run() {
        // Mode 1 dispatches a display event. Every other mode writes the campaigns through
        // storage.
        switch (this.mode) {
            case 1:
                ha.p_2 display = (ha.p_2) this.primary;
                w9.q_2.b_2 event = (w9.q_2.b_2) this.secondary;
                e0_2 dispatcher = display.f;
                la.h_2 message = display.h;
                Objects.requireNonNull(dispatcher);
                // The message goes to `dispatcher.c` only when `message.b.b` is false. Every
                // registered listener is notified either way, each as its own task on `ha.l_2.f`.
                if (!message.b.b) {
                    dispatcher.c.d().e(new q5.b_2(dispatcher, message, event, 3));
                }
                Iterator it = dispatcher.f.c.values().iterator();
                while (it.hasNext()) {
                    ha.l_2.c_2 listener = (ha.l_2.c_2) it.next();
                    ThreadPoolExecutor executor = ha.l_2.f;
                    Objects.requireNonNull(listener);
                    executor.execute(new ha.k_2(listener, message, event, 1));
                }
                return;
            default:
                u_2 storage = (u_2) this.primary;
                db.b_2 campaigns = (db.b_2) this.secondary;
                db.b_2 empty = u_2.c;
                storage.b(campaigns);
                return;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
