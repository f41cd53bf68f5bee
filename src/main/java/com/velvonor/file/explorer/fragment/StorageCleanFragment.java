/*
 * Drives the storage clean screen. onCreate builds an app-cache scan and a file scan whose
 * listeners write sizes and hide progress bars, and onViewCreated binds and tints the views,
 * starts a thread and passes ad ids with load callbacks to z_2.d. showFinishState swaps the
 * cleaning animation for the finish one. The scan listeners use view fields assigned only in
 * onViewCreated, so results must arrive after the view exists. The fragment runs either as a page
 * in DocumentsActivity or inside StorageCleanActivity, and the close button, interstitial and back
 * handling all branch on which host it has.
 */
package com.velvonor.file.explorer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import actions.ViewPostAction;

import adapters.ResultAdapter;

import adconfig.AdUnitIds;

import ads.InterstitialAd;
import ads.NativeAd;

import base.BaseFragment;

import callbacks.FragmentClickAction;
import callbacks.InterstitialLoadCallback;
import callbacks.NativeAdLoadCallback;

import clicks.ClickAction;

import colors.ColorPalette;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.exoplayer2.ui.m_2;
import com.applovin.impl.adview.z_2;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.clean.StorageCleanActivity;

import config.AppConfig;

import app.util3.ViewUtils;

import format.SizeFormat;

import java.util.ArrayList;

import model.PageInfo;

import scanner.AppCacheScanTask;
import scanner.FileScanTask;
import scanner.ScanTask;

import tasks.DelayedAction;

import theme.ThemeColors;

import tint.TintUtils;

public final class StorageCleanFragment extends BaseFragment {
    public static final int INITIAL_STATE = 0;

    public TextView appCacheSizeText;
    public TextView apkFileSizeText;
    public TextView logFileSizeText;
    public TextView tempFileSizeText;
    public TextView emptyFolderSizeText;

    public ProgressBar appCacheProgress;
    public ProgressBar apkFileProgress;
    public ProgressBar emptyFolderProgress;
    public ProgressBar tempFileProgress;
    public ProgressBar logFileProgress;

    public TextView resultTitleText;
    public View scanResultLayout;
    public View scanningLayout;
    public RecyclerView resultList;

    public View cleanLayout;
    public TextView cleaningText;
    public TextView cleanTips;
    public TextView cleanedText;
    public LottieAnimationView cleaningAnimation;
    public LottieAnimationView finishAnimation;
    public LottieAnimationView emptyAnimation;
    public ViewGroup adContainer;
    public TextView confirmButton;

    public ResultAdapter resultAdapter;

    public final ArrayList items = new ArrayList();
    /**
     * Released in onDestroy when non-null.
     */
    public NativeAd worker;
    /**
     * Holds the two scan tasks built in onCreate, app cache first and files second; the list is
     * raw, so elements come out as Object.
     */
    public final ArrayList scanTasks = new ArrayList();

    /**
     * Shown at most once by onBackPressed, which clears it right after showing.
     */
    public InterstitialAd pendingAd;
    /**
     * showFinishState posts the ad container action only if this is already true when the finish
     * state is reached.
     */
    public boolean adReady;
    /**
     * Set by showFinishState; nothing in this class resets it.
     */
    public boolean cleanFinished;


    /**
     * Opens the clean screen either as a separate StorageCleanActivity or as a page inside the
     * calling DocumentsActivity, chosen by AppConfig.useCleanActivity.
     */
    public static final class Launcher {
        public static void start(DocumentsActivity activity) {
            if (AppConfig.useCleanActivity) {
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing StorageCleanActivity
                // in the task rather than stacking a new one on top.
                activity.startActivity(new Intent(activity, StorageCleanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return;
            }
            // The page is identified by this fragment's class name and titled with the clean
            // string.
            PageInfo item = new PageInfo(StorageCleanFragment.class.getName(), activity.getString(R.string.clean), true);
            activity.showPage(item);
        }
    }


    /**
     * Static so the scan listeners can pass in the outer fragment. Updates are dropped while
     * isUnavailable is true. Example: onStart passes 0, which is shown as SizeFormat.format(0).
     */
    public static void setSizeText(StorageCleanFragment fragment, TextView textView, long size) {
        if (fragment.isUnavailable()) {
            return;
        }
        textView.setText(SizeFormat.format(size));
    }

    /**
     * Overlapping fades switch the layout to its finished look: the cleaning animation fades out
     * over 180 ms, the cleaned text fades in over 240 ms, the cleaning text fades out over 100 ms
     * and the finish animation fades in over 220 ms.
     */
    public void showFinishState() {
        cleaningAnimation.animate().alpha(0f).setDuration(180).start();

        // Alpha is zeroed before the view is made visible, so it does not flash at full opacity
        // before its fade begins.
        finishAnimation.setAlpha(0f);
        finishAnimation.setVisibility(View.VISIBLE);

        cleanedText.setAlpha(0f);
        cleanedText.animate().alpha(1f).setDuration(240).start();

        // GONE is applied only when the fade ends, so the text collapses after fading out rather
        // than vanishing abruptly.
        cleaningText.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cleaningText.setVisibility(View.GONE);
            }
        }).start();

        finishAnimation.animate().alpha(1f).setDuration(220).start();
        // DelayedAction with code 3 runs 100 ms later, after the fades above have started.
        finishAnimation.postDelayed(new DelayedAction(this, 3), 100);

        cleanFinished = true;
        if (adReady) {
            adContainer.post(new ViewPostAction(this, 5));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tasks and listeners are built here, before any view exists, so the listeners must
        // not fire before onViewCreated has assigned the fields they use.
        AppCacheScanTask appCacheTask = new AppCacheScanTask();
        appCacheTask.listener = new ScanTask.Listener() {
            @Override
            public void onStart() {
                // Zero is shown while scanning until onEnd reports the total.
                setSizeText(StorageCleanFragment.this, appCacheSizeText, 0);
            }

            @Override
            public void onEnd(long size, Object tag) {
                // The tag is not checked here: every onEnd size from this task goes to the app
                // cache row.
                setSizeText(StorageCleanFragment.this, appCacheSizeText, size);
            }

            @Override
            public void onFinish() {
                // INVISIBLE rather than GONE keeps the bar's space, so the row does not shift when
                // scanning ends.
                appCacheProgress.setVisibility(View.INVISIBLE);
            }
        };
        scanTasks.add(appCacheTask);

        FileScanTask fileTask = new FileScanTask();
        // One file scan feeds four rows, so this listener resets all four at start and routes each
        // result by tag.
        fileTask.listener = new ScanTask.Listener() {
            @Override
            public void onStart() {
                setSizeText(StorageCleanFragment.this, apkFileSizeText, 0);
                setSizeText(StorageCleanFragment.this, emptyFolderSizeText, 0);
                setSizeText(StorageCleanFragment.this, logFileSizeText, 0);
                setSizeText(StorageCleanFragment.this, tempFileSizeText, 0);
            }

            @Override
            public void onEnd(long size, Object tag) {
                // Routing uses the tag's runtime type; a tag of any other type, or null, updates
                // no row.
                if (tag instanceof FileScanTask.ApkFiles) {
                    setSizeText(StorageCleanFragment.this, apkFileSizeText, size);
                } else if (tag instanceof FileScanTask.EmptyFolders) {
                    setSizeText(StorageCleanFragment.this, emptyFolderSizeText, size);
                } else if (tag instanceof FileScanTask.LogFiles) {
                    setSizeText(StorageCleanFragment.this, logFileSizeText, size);
                } else if (tag instanceof FileScanTask.TempFiles) {
                    setSizeText(StorageCleanFragment.this, tempFileSizeText, size);
                }
            }

            @Override
            public void onFinish() {
                // Unlike setSizeText these calls have no isUnavailable check, so the progress bar
                // fields must already be bound.
                apkFileProgress.setVisibility(View.INVISIBLE);
                logFileProgress.setVisibility(View.INVISIBLE);
                tempFileProgress.setVisibility(View.INVISIBLE);
                emptyFolderProgress.setVisibility(View.INVISIBLE);
            }
        };
        scanTasks.add(fileTask);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_storage_clean, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A local copy means the null check and destroy call use the same reference.
        NativeAd p = worker;
        if (p != null) {
            p.destroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must finish before any scan listener or showFinishState runs, since those
        // use the fields without null checks.
        appCacheSizeText = view.findViewById(R.id.tv_size_app_cache);
        apkFileSizeText = view.findViewById(R.id.tv_size_apk_file);
        logFileSizeText = view.findViewById(R.id.tv_size_log_file);
        tempFileSizeText = view.findViewById(R.id.tv_size_temp_file);
        emptyFolderSizeText = view.findViewById(R.id.tv_size_empty_folder);

        appCacheProgress = view.findViewById(R.id.progress_app_cache);
        apkFileProgress = view.findViewById(R.id.progress_apk_file);
        emptyFolderProgress = view.findViewById(R.id.progress_empty_folder);
        tempFileProgress = view.findViewById(R.id.progress_temp_file);
        logFileProgress = view.findViewById(R.id.progress_log_file);

        // One primary color tints all five progress bars, the head icon glyph and the result list.
        int primaryColor = ThemeColors.primaryColor();
        TintUtils.tintProgressBar(tempFileProgress, primaryColor);
        TintUtils.tintProgressBar(emptyFolderProgress, primaryColor);
        TintUtils.tintProgressBar(apkFileProgress, primaryColor);
        TintUtils.tintProgressBar(appCacheProgress, primaryColor);
        TintUtils.tintProgressBar(logFileProgress, primaryColor);

        ImageView headIcon = view.findViewById(R.id.icon_head);
        Drawable headIconBg = headIcon.getBackground();
        // The background takes the secondary color and the glyph the primary color, giving the
        // icon two tones.
        headIcon.setBackground(ViewUtils.tintDrawable(headIconBg, ColorPalette.secondaryColor(headIcon.getContext())));
        headIcon.setColorFilter(primaryColor);

        resultList = view.findViewById(R.id.recycler_view);
        TintUtils.tintRecyclerView(resultList, ThemeColors.primaryColor());

        scanResultLayout = view.findViewById(R.id.scan_result_layout);
        scanningLayout = view.findViewById(R.id.scanning_layout);

        resultTitleText = view.findViewById(R.id.tv_result_title_size);

        cleanLayout = view.findViewById(R.id.clean_layout);
        cleaningText = view.findViewById(R.id.tv_cleaning);
        cleaningAnimation = view.findViewById(R.id.lottie_animation_cleaning);
        finishAnimation = view.findViewById(R.id.lottie_animation_finish);
        emptyAnimation = view.findViewById(R.id.empty_animation);
        cleanTips = view.findViewById(R.id.clean_tips);
        adContainer = view.findViewById(R.id.ad_container);
        cleanedText = view.findViewById(R.id.tv_cleaned);
        confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ClickAction(this, 2));
        Drawable btBg = confirmButton.getBackground();
        confirmButton.setBackground(ViewUtils.tintDrawable(btBg, ThemeColors.primaryColor()));

        View closeBtn = view.findViewById(R.id.btn_close);
        // The close button shows only in DocumentsActivity; in any other host it is GONE and takes
        // no space.
        closeBtn.setVisibility(requireActivity() instanceof DocumentsActivity ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(new FragmentClickAction(this, 1));

        // Runs on its own thread, given this fragment and code 3, so that work stays off the main
        // thread.
        new Thread(new m_2(this, 3)).start();

        // AdUnitIds.nativeId receives the admob_id_native_clean resource and the NativeClean name,
        // and its result goes to z_2.d with a NativeAdLoadCallback bound to this fragment.
        z_2.d(requireContext(), AdUnitIds.nativeId(R.string.admob_id_native_clean, "NativeClean"), new NativeAdLoadCallback(this));

        // The interstitial id and InterstitialLoadCallback are passed only in
        // StorageCleanActivity, the same host in which onBackPressed uses pendingAd.
        if (requireActivity() instanceof StorageCleanActivity) {
            z_2.d(requireContext(), AdUnitIds.interstitialId(R.string.admob_id_insert_boost, "InterClean"), new InterstitialLoadCallback(this));
        }
    }

    // In the standalone clean screen, a loaded interstitial is shown before the activity finishes.
    @Override
    public boolean onBackPressed() {
        // Returning false lets the host handle back as usual; this covers an unavailable fragment,
        // another host, or no pending ad.
        if (isUnavailable()) {
            return false;
        }
        FragmentActivity activity = requireActivity();
        if (activity instanceof StorageCleanActivity && pendingAd != null) {
            // Registered before the ad is shown: when d is called it unregisters itself and
            // finishes the activity, so it acts only once.
            getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void a() {

                }

                @Override
                public void b() {

                }

                @Override
                public void c(LifecycleOwner owner) {

                }

                @Override
                public void d(LifecycleOwner owner) {
                    getLifecycle().removeObserver(this);
                    activity.finish();
                }

                @Override
                public void e(LifecycleOwner owner) {

                }

                @Override
                public void onStart() {

                }
            });
            // FinishCallback finishes the activity if the ad fails to show, so back still closes
            // the screen in that case.
            pendingAd.show(activity, new FinishCallback(activity));
            // Clearing the field makes a second back press fall through to false instead of
            // showing the same ad again.
            pendingAd = null;
            // true reports the back press as handled here.
            return true;
        }
        return false;
    }

}
