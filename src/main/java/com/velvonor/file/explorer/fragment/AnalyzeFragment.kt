/*
 * Hosts a storage-analysis screen. The outer fragment reads a "target_path" argument, falling back
 * to AppPaths.STORAGE_ROOT, and keeps one StorageAnalyzeFragmentImpl child in R.id.container,
 * replacing it only when the path changes. The child shows a looping Lottie animation while its
 * analyzer runs. On a result it waits a delay that depends on how long the run took, then plays a
 * completion animation, and only after that passes the result to the base class, updates counters
 * in PrefStore and posts a scan event. Dismissing the floating view opens a FileListFragment on
 * the child back stack, and back presses go from the outer fragment to closeFloatingView to that
 * list.
 */
package com.velvonor.file.explorer.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import ads.ActivityAdHandler
import common.AdCallback

import app.analysis.FileAnalyzer
import app.analysis.RepeatFileAnalyzer
import app.analyze.AnalyzeFragment as FragmentBase
import app.analyze2.AnalysisState
import app.scan.FileEntry
import app.ui.ContentBaseFragment
import app.util.AppPaths
import app.util.UiUtils
import app.prefs.PrefStore
import eventbus.ScanUtils
import events.ScanState

import com.airbnb.lottie.LottieAnimationView
import com.velvonor.file.explorer.DocumentsActivity
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.provider.ExternalStorageProvider

import app.folder.FileListFragment

import java.io.FileNotFoundException
import java.util.Objects

import model.DocumentInfo
import model.ScreenEntry

import scan.FileScanner

import android.os.Handler
import android.os.Looper
import android.util.TypedValue

/**
 * Outer host. Its only state is the child reference, which onCreate picks back up from the child
 * fragment manager after recreation.
 */
class AnalyzeFragment : ContentBaseFragment() {

    private var storageFragment: StorageAnalyzeFragmentImpl? = null

    /**
     * New arguments replace the fragment's own and go through the same path check, so reopening
     * with an unchanged path keeps the running analysis.
     */
    override fun onNewArguments(args: Bundle?) {
        arguments = args
        showAnalyzeFragment()
    }

    /**
     * Called from both onViewCreated and onNewArguments. Example: the attached child analyzes
     * "/sdcard" and the new arguments carry "/sdcard", so it returns early. If they carry
     * "/sdcard/DCIM", the old child is removed and a new one is added with "analyze_path" set to
     * that path.
     */
    fun showAnalyzeFragment() {
        val arguments = arguments
        val newPath = arguments?.getString("target_path") ?: AppPaths.STORAGE_ROOT
        // The early return applies only while the child is attached; a child that is not added is
        // always removed and rebuilt.
        if (storageFragment != null && storageFragment!!.isAdded) {
            val oldPath = storageFragment!!.analyzePath
            if (TextUtils.equals(newPath, oldPath)) {
                return
            }
        }
        if (storageFragment != null) {
            childFragmentManager.beginTransaction().remove(storageFragment!!).commit()
            storageFragment = null
        }
        // When the host is not attached, the old child is dropped and nothing is added in its
        // place.
        if (isAdded && !isDetached) {
            val oldArguments = requireArguments()
            val fragment = StorageAnalyzeFragmentImpl()
            // Copies every existing argument, so the child gets the original bundle plus
            // "analyze_path".
            val newArguments = Bundle(oldArguments)
            newArguments.putString("analyze_path", newPath)
            fragment.arguments = newArguments
            storageFragment = fragment
            childFragmentManager.beginTransaction()
                .add(R.id.container, storageFragment!!, StorageAnalyzeFragmentImpl::class.java.simpleName)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only after a restore can a child already exist. The framework recreates it, and keeping
        // the reference lets showAnalyzeFragment compare paths instead of adding a second child.
        if (savedInstanceState != null) {
            storageFragment = childFragmentManager.findFragmentById(R.id.container) as StorageAnalyzeFragmentImpl?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fram_container, container, false)
    }

    /**
     * Views inflated through this fragment's inflater take the Analyzer theme on top of the
     * context's theme.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val wrapper = ContextThemeWrapper(requireContext(), R.style.DocumentsTheme_Analyzer)
        return LayoutInflater.from(wrapper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showAnalyzeFragment()
    }

    /**
     * Returns true when the child consumed the press; with no child it returns false so the caller
     * handles it.
     */
    override fun onBackPressed(): Boolean {
        return storageFragment?.closeFloatingView() ?: false
    }

    object Launcher {
        /**
         * A null targetPath is stored as null, and showAnalyzeFragment then falls back to the
         * storage root.
         */
        fun start(activity: DocumentsActivity, targetPath: String?) {
            val tag = ScreenEntry(AnalyzeFragment::class.java.name, activity.getString(R.string.analyze), true)
            val args = Bundle()
            args.putString("target_path", targetPath)
            tag.args.putAll(args)
            activity.openScreen(tag)
        }
    }

    /**
     * Child that does the analysis. The base class calls initAnimContainer at the start, onResult
     * when the analyzer finishes, and the floating-view hooks below.
     */
    class StorageAnalyzeFragmentImpl : FragmentBase() {

        private var fileListFragment: FileListFragment? = null
        private var startTime = 0L
        private var animationView: LottieAnimationView? = null

        private var interstitialAd: ActivityAdHandler? = null
        /**
         * Mirrors onPause and onResume, and keeps the ad step from starting while the page is not
         * in front.
         */
        private var paused = false
        private var pendingResult: AnalysisState? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) {
                fileListFragment = childFragmentManager.findFragmentById(R.id.floating_container) as FileListFragment?
            }
            // The interstitial ("InterFileAna") would be loaded here so it is ready when the
            // analysis finishes. No ad network is linked into this build, so it never loads and
            // interstitialAd stays null.
        }

        /**
         * Example: a run of 1200 ms waits 5000 ms, one of 5000 ms waits 3000 ms, and one of 9000
         * ms shows at once, so a fast run stays on the analyzing animation the longest.
         */
        override fun onResult(result: AnalysisState) {
            val duration = System.currentTimeMillis() - startTime
            // The wait before showing the result depends on how long the analysis took
            var delay = 3000L
            if (duration < 3000L) {
                delay = 5000L
            } else if (duration >= 8000L) {
                delay = 0L
            }
            // The page may have been closed while the result waited.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) showResult(result)
            }, delay)
        }

        override fun onPause() {
            paused = true
            super.onPause()
        }

        /**
         * A result held in pendingResult is shown 500 ms after the page returns to the front, and
         * the field is cleared whether or not one was held.
         */
        override fun onResume() {
            paused = false
            super.onResume()
            pendingResult?.let {
                Handler(Looper.getMainLooper()).postDelayed({
                    showResult(it)
                }, 500L)
            }
            pendingResult = null
        }

        /**
         * Moves the tips text up 100 dp and swaps the looping animation for a one-shot, centered,
         * 160 dp completion animation. The result is recorded only from that animation's end
         * listener, so base-class handling waits for it to finish.
         */
        fun showResult(result: AnalysisState) {
            tipsView.setText(R.string.successful)
            tipsView.animate()
                .translationY(-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, resources.displayMetrics))
                .start()
            animationView?.let {
                it.cancelAnimation()
                it.setAnimation("lottie/complete_green.json")
                it.repeatCount = 0
                val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, it.resources.displayMetrics).toInt()
                // The cast relies on the view sitting in a FrameLayout, which is where
                // initAnimContainer adds it.
                val lp = (it.layoutParams as FrameLayout.LayoutParams).apply {
                    width = size
                    height = size
                    gravity = Gravity.CENTER
                }
                it.layoutParams = lp

                it.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removing the listener first means it fires only once, even if the same
                        // view plays again later.
                        animationView?.removeAnimatorListener(this)

                        // With no ad handler, while paused, or once the activity is gone, the
                        // result is recorded straight away.
                        if (interstitialAd != null && !paused && !UiUtils.isActivityGone(activity)) {
                            interstitialAd!!.handle(requireActivity(), object : AdCallback() {
                                override fun onResult(action: String?) {
                                    // Once the ad step is over (shown, skipped or failed),
                                    // recording moves to a lifecycle observer that unregisters
                                    // itself on its first call, so the result is recorded once.
                                    lifecycle.addObserver(object : DefaultLifecycleObserver {
                                        override fun onResume(owner: LifecycleOwner) {
                                            lifecycle.removeObserver(this)
                                            recordAnalysis(result)
                                        }
                                    })
                                }
                            })
                            interstitialAd = null
                        } else {
                            recordAnalysis(result)
                        }

                        interstitialAd = null
                        pendingResult = null
                    }
                })
                it.playAnimation()
            }
        }

        /**
         * Hands the result to the base class, points an open floating list at the new root tree
         * and refreshes it, then stamps "last_storage_ana_time", adds one to "storage_ana_count"
         * and posts STORAGE_SCAN with the current time.
         */
        private fun recordAnalysis(result: AnalysisState) {
            super.onResult(result)
            fileListFragment?.let { fragment ->
                fragment.rootNode = result.root
                fragment.currentNode = result.root
            }
            fileListFragment?.refresh()

            PrefStore.prefs.edit()
                .putLong("last_storage_ana_time", System.currentTimeMillis())
                .putInt("storage_ana_count", PrefStore.getInt("storage_ana_count", 0) + 1)
                .apply()
            ScanUtils.post(ScanState.STORAGE_SCAN, System.currentTimeMillis())
        }

        /**
         * Builds a FileListFragment rooted at the dismissed node, with type 4, the primary root,
         * the node's DocumentInfo and limit_path_jump set. If the node's path cannot be resolved
         * to a DocumentInfo, it returns without adding anything.
         */
        override fun onFloatingDismissed(rootFileNode: FileEntry) {
            // Throws NullPointerException if DocumentsActivity.fromContext returns null for this
            // context.
            Objects.requireNonNull(DocumentsActivity.fromContext(context))

            fileListFragment = FileListFragment()
            val bundle = Bundle()
            bundle.putInt("type", 4)
            bundle.putParcelable("root", FileApp.app.contentNotifier.primaryRoot)
            val documentUri: Uri = ExternalStorageProvider.getUriForPath(rootFileNode.getPath())
            val `object`: DocumentInfo
            try {
                `object` = DocumentInfo.fromUri(FileApp.getAppContext(), documentUri)
            } catch (e: FileNotFoundException) {
                return
            }
            bundle.putParcelable("doc", `object`)
            bundle.putBoolean("limit_path_jump", true)
            fileListFragment!!.rootNode = rootFileNode
            fileListFragment!!.currentNode = fileListFragment!!.rootNode
            fileListFragment!!.arguments = bundle
            // Goes on the child back stack so that closeFloatingView can pop it.
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.bottom_in_animation, R.anim.bottom_out_animation,
                    R.anim.bottom_in_animation, R.anim.bottom_out_animation)
                .add(R.id.floating_container, fileListFragment!!, null)
                .addToBackStack(FileListFragment::class.java.simpleName)
                .commit()
        }

        /**
         * The animation view is created once and reused. Clearing the container first keeps it
         * from being added twice, and a repeatCount of -1 loops the animation until showResult
         * cancels it.
         */
        override fun initAnimContainer(animContainer: FrameLayout) {
            animContainer.removeAllViews()
            if (animationView == null) {
                animationView = LottieAnimationView(context)
            }
            animationView?.let {
                it.setAnimation("lottie/file_analyzing.json")
                it.repeatCount = -1
                it.playAnimation()
            }
            animContainer.addView(animationView)
        }

        /**
         * Takes the analyzing animation out of the container and stops it.
         */
        override fun initAnalyzingView(animContainer: FrameLayout) {
            animContainer.removeView(animationView)
            animationView?.cancelAnimation()
        }

        override fun createLoader(): FileAnalyzer {
            return AnalyzerFactory()
        }

        /**
         * While the child back stack has an entry, the press is always consumed. The list first
         * gets handleBack, and it is popped only if it declines. With an empty back stack, the
         * base class decides.
         */
        override fun closeFloatingView(): Boolean {
            if (isAdded) {
                val fm = childFragmentManager
                if (fm.backStackEntryCount != 0) {
                    if (fileListFragment != null && !fileListFragment!!.handleBack()) {
                        if (fileListFragment != null) {
                            childFragmentManager.popBackStack()
                            fileListFragment = null
                        }
                    }
                    return true
                }
            }
            return super.closeFloatingView()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_in_card_page))
            // Analysis duration in onResult is measured from this point.
            startTime = System.currentTimeMillis()
        }

        /**
         * Supplies a plain FileScanner to the repeating analyzer that createLoader returns.
         */
        class AnalyzerFactory : RepeatFileAnalyzer() {
            override fun createScanner(): FileScanner = FileScanner()
        }

        companion object {
            const val defaultCount = 0
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
