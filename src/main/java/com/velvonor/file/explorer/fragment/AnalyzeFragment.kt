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
import androidx.fragment.app.BackStackRecord
import androidx.lifecycle.n_2

import adconfig.AdUnits

import adlog.AdLogger

import ads.AdLoadListener
import ads.AdFailure
import ads.AdShowListener
import ads.FullScreenAd

import analysis.AnalyzeResult

import analyze.FragmentBase

import analyzer.Analyzer
import analyzer.BaseAnalyzer

import base.BaseFragment

import collector.StorageNodeCollector

import com.airbnb.lottie.LottieAnimationView
import com.applovin.impl.adview.z_2
import com.velvonor.file.explorer.DocumentsActivity
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.provider.ExternalStorageProvider

import filelist.FileListFragment

import java.io.FileNotFoundException
import java.util.Objects

import model.DocumentInfo
import model.PageInfo

import node.FileNode
import node.NodeCollector

import paths.StoragePaths

import prefs.AppPrefs

import task.MainHandler

import units.DisplayUnits

import util.ActivityUtils

class AnalyzeFragment : BaseFragment() {

    private var storageFragment: StorageAnalyzeFragmentImpl? = null

    override fun onNewArguments(args: Bundle?) {
        arguments = args
        showAnalyzeFragment()
    }

    fun showAnalyzeFragment() {
        val arguments = arguments
        // A missing or null target path falls back to the storage root.
        val newPath = arguments?.getString("target_path") ?: StoragePaths.rootPath
        // If the attached child already analyses the same path, it is kept. TextUtils.equals also
        // treats two nulls as equal.
        if (storageFragment != null && storageFragment!!.isAdded) {
            val oldPath = storageFragment!!.analyzePath
            if (TextUtils.equals(newPath, oldPath)) {
                return
            }
        }
        if (storageFragment != null) {
            val fm = childFragmentManager
            val transaction = BackStackRecord(fm)
            transaction.l(storageFragment!!)
            transaction.j()
            storageFragment = null
        }
        // The child is only added while this fragment is attached. Otherwise storageFragment stays
        // null until onViewCreated calls this again.
        if (isAdded && !isDetached) {
            val oldArguments = requireArguments()
            val fragment = StorageAnalyzeFragmentImpl()
            // Copies the parent's arguments, so the child also sees target_path. requireArguments
            // needs a non-null bundle, and Launcher always supplies one.
            val newArguments = Bundle(oldArguments)
            newArguments.putString("analyze_path", newPath)
            fragment.arguments = newArguments
            storageFragment = fragment
            val fm = childFragmentManager
            val transaction = BackStackRecord(fm)
            transaction.doAddOp(R.id.container, storageFragment!!, StorageAnalyzeFragmentImpl::class.java.simpleName, 1)
            transaction.j()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Re-binds the restored child so the path check in showAnalyzeFragment can keep it
            // instead of adding another.
            storageFragment = childFragmentManager.findFragmentById(R.id.container) as StorageAnalyzeFragmentImpl?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fram_container, container, false)
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val wrapper = ContextThemeWrapper(requireContext(), R.style.DocumentsTheme_Analyzer)
        return LayoutInflater.from(wrapper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showAnalyzeFragment()
    }

    override fun onBackPressed(): Boolean {
        // Returns false when there is no child, leaving back to the caller.
        return storageFragment?.handleBackPressed() ?: false
    }

    object Launcher {
        fun start(activity: DocumentsActivity, targetPath: String?) {
            val tag = PageInfo(AnalyzeFragment::class.java.name, activity.getString(R.string.analyze), true)
            val args = Bundle()
            args.putString("target_path", targetPath)
            tag.setArgs(args)
            activity.openPage(tag)
        }
    }

    class StorageAnalyzeFragmentImpl : FragmentBase() {

        private var fileListFragment: FileListFragment? = null
        private var startTime = 0L
        private var animationView: LottieAnimationView? = null

        private var interstitialAd: FullScreenAd? = null
        private var paused = false
        private var pendingResult: AnalyzeResult? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) {
                fileListFragment = childFragmentManager.findFragmentById(R.id.floating_container) as FileListFragment?
            }
            val context = requireContext()
            // Loading starts in onCreate so the ad may be ready when the analysis finishes. If
            // loading fails, only the error is logged.
            val adUnitId = AdUnits.getUnitId(R.string.admob_id_insert_boost, "InterFileAna")

            z_2.d(context, adUnitId, object :
                AdLoadListener {
                override fun onLoaded(ad: FullScreenAd) {
                    interstitialAd = ad
                }

                override fun onLoadFailed(adError: AdFailure) {
                    AdLogger.logLoadError(adError)
                }
            })
        }

        override fun onAnalyzeFinished(result: AnalyzeResult) {
            val duration = System.currentTimeMillis() - startTime
            // The wait before showing the result depends on how long the analysis took
            var delay = 3000L
            // For example, 1200 ms of analysis waits 5000 ms, 5000 ms waits 3000 ms, and anything
            // from 8000 ms on shows the result at once.
            if (duration < 3000L) {
                delay = 5000L
            } else if (duration >= 8000L) {
                delay = 0L
            }
            MainHandler.postDelayed({
                showResult(result)
            }, delay)
        }

        override fun onPause() {
            paused = true
            super.onPause()
        }

        override fun onResume() {
            paused = false
            super.onResume()
            pendingResult?.let {
                MainHandler.postDelayed({
                    showResult(it)
                }, 500L)
            }
            pendingResult = null
        }

        /**
         * Replaces the looping analysis animation with a single play of the completion animation,
         * 160 dp square and centred, and moves the status text up by 100 dp.
         */
        fun showResult(result: AnalyzeResult) {
            statusText.setText(R.string.successful)
            statusText.animate()
                .translationY(-DisplayUnits.dpToPx(100f, resources).toFloat())
                .start()
            animationView?.let {
                it.c()
                it.setAnimation("lottie/complete_green.json")
                it.repeatCount = 0
                val size = DisplayUnits.dpToPx(160f, it.resources)
                val lp = (it.layoutParams as FrameLayout.LayoutParams).apply {
                    width = size
                    height = size
                    gravity = Gravity.CENTER
                }
                it.layoutParams = lp

                // The listener removes itself on the first end so a later replay cannot show the
                // ad or record the result a second time.
                it.j.d.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animationView?.j?.d?.removeListener(this)

                        // The ad is shown only if it loaded, this fragment is not paused and the
                        // activity is still alive. Otherwise the result is recorded straight away.
                        if (interstitialAd != null && !paused && !ActivityUtils.isFinishingOrDestroyed(activity)) {
                            interstitialAd!!.show(requireActivity(), object : AdShowListener {
                                override fun onDismissed() {}

                                override fun onShow() {
                                    // When the ad shows, recording moves to a lifecycle observer
                                    // that unregisters itself on its first call, so the result is
                                    // recorded once.
                                    lifecycle.a(object : androidx.lifecycle.e_2 {
                                        override fun c(owner: n_2) {
                                            lifecycle.c(this)
                                            recordAnalysis(result)
                                        }
                                        override fun a() {}
                                        override fun b() {}
                                        override fun d(owner: n_2) {}
                                        override fun e(owner: n_2) {}
                                        override fun onStart() {}
                                    })
                                }

                                override fun onShowFailed(msg: String) {
                                    recordAnalysis(result)
                                }
                            })
                            // Cleared as soon as show is requested so a loaded ad is used at most
                            // once.
                            interstitialAd = null
                        } else {
                            recordAnalysis(result)
                        }

                        interstitialAd = null
                        pendingResult = null
                    }
                })
                it.f()
            }
        }

        /**
         * Passes the result to the base class, points the file list at the new root and counts the
         * run. The first run stores a count of 1, because the read defaults to 0.
         */
        private fun recordAnalysis(result: AnalyzeResult) {
            super.onAnalyzeFinished(result)
            fileListFragment?.let { fragment ->
                fragment.rootNode = result.rootNode
                fragment.currentNode = result.rootNode
            }
            fileListFragment?.refresh()

            AppPrefs.prefs.edit()
                .putLong("last_storage_ana_time", System.currentTimeMillis())
                .putInt("storage_ana_count", AppPrefs.getInt(0, "storage_ana_count") + 1)
                .apply()
        }

        override fun openFileList(rootFileNode: FileNode) {
            // Throws NullPointerException when no DocumentsActivity is found for the context.
            Objects.requireNonNull(DocumentsActivity.fromContext(context))

            fileListFragment = FileListFragment()
            val bundle = Bundle()
            bundle.putInt("type", 4)
            bundle.putParcelable("root", FileApp.instance.rootsCache.primaryRoot)
            val documentUri: Uri = ExternalStorageProvider.buildDocumentUri(rootFileNode.path())
            val `object`: DocumentInfo
            try {
                `object` = DocumentInfo.fromUri(FileApp.appContext(), documentUri)
            } catch (e: FileNotFoundException) {
                return
            }
            bundle.putParcelable("doc", `object`)
            bundle.putBoolean("limit_path_jump", true)
            fileListFragment!!.rootNode = rootFileNode
            fileListFragment!!.currentNode = fileListFragment!!.rootNode
            fileListFragment!!.arguments = bundle
            val fm = childFragmentManager
            val transaction = BackStackRecord(fm)
            transaction.mEnterAnim = R.anim.bottom_in_animation
            transaction.mExitAnim = R.anim.bottom_out_animation
            transaction.mPopEnterAnim = R.anim.bottom_in_animation
            transaction.mPopExitAnim = R.anim.bottom_out_animation
            transaction.doAddOp(R.id.floating_container, fileListFragment!!, null, 1)
            // Goes on the child back stack so that handleBackPressed can pop it.
            transaction.addToBackStack(FileListFragment::class.java.simpleName)
            transaction.h()
        }

        override fun showAnalyzingAnimation(animContainer: FrameLayout) {
            // The container is cleared first because the same animation view is reused on every
            // call.
            animContainer.removeAllViews()
            if (animationView == null) {
                animationView = LottieAnimationView(context)
            }
            animationView?.let {
                it.setAnimation("lottie/file_analyzing.json")
                // -1 makes the analysis animation loop until it is replaced.
                it.repeatCount = -1
                it.f()
            }
            animContainer.addView(animationView)
        }

        override fun hideAnalyzingAnimation(animContainer: FrameLayout) {
            animContainer.removeView(animationView)
            animationView?.c()
        }

        override fun createAnalyzer(): Analyzer {
            return AnalyzerFactory()
        }

        /**
         * Inside the branch, back is always consumed. The file list gets it first, and if it does
         * not use it, the list is popped and its reference dropped.
         */
        override fun handleBackPressed(): Boolean {
            if (isAdded) {
                val fm = childFragmentManager
                if ((fm.d?.size ?: 0) != 0) {
                    if (fileListFragment != null && !fileListFragment!!.handleBack()) {
                        if (fileListFragment != null) {
                            childFragmentManager.O()
                            fileListFragment = null
                        }
                    }
                    return true
                }
            }
            return super.handleBackPressed()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            contentView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.background_in_card_page))
            // Analysis duration in onAnalyzeFinished is measured from this point.
            startTime = System.currentTimeMillis()
        }

        class AnalyzerFactory : BaseAnalyzer() {
            override fun createCollector(): NodeCollector = StorageNodeCollector()
        }

        companion object {
            const val defaultCount = 0
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
