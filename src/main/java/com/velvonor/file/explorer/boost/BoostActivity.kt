/*
 * Runs a memory boost: a background task walks the running app processes, shows each app's label
 * with a running count, asks the system to kill each background process and paces the loop with
 * random pauses. When the task ends, the activity measures the rise in available bytes of the
 * process root, writes it into the first result card and plays a completion animation.
 * BoostCompleteListener then reveals the result list, after any pending interstitial, and
 * ListDoneListener marks the boost done, which changes how back presses are handled. The card list
 * is fixed from preference timestamps when the activity is constructed.
 */
package com.velvonor.file.explorer.boost

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.folder.StorageScanCallback
import app.fileutil.BaseAsyncTask
import app.fileutil.ContentNotifier
import listener.BoostResultObserver
import app.listener.DialogClickListener
import app.prefs.AppSettings
import app.prefs.PrefStore
import app.ui.BaseActivity
import app.ui.DialogFragmentBase
import com.airbnb.lottie.LottieAnimationView
import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.provider.AppsProvider
import ads.ActivityAdHandler
import common.AdCallback
import analytics.Analytics
import events.ScanState
import model.DocumentOps
import model.RootInfo
import items.BoostAdapter
import items.BoostItem
import app.util.Checks
import eventbus.ScanUtils
import app.util.UiUtils
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class BoostActivity : BaseActivity() {

    lateinit var statusText: TextView
    lateinit var progressText: TextView
    lateinit var animView: LottieAnimationView
    /**
     * Created and started in onCreate; cancelled with interruption in onDestroy.
     */
    lateinit var boostTask: BoostTask
    /**
     * Interstitial to show before the results; BoostCompleteListener uses and clears it, and after
     * completion a back press hands over to it.
     */
    var pendingInterstitial: ActivityAdHandler? = null

    inner class BoostTask : BaseAsyncTask<Void, String, Boolean>() {
        // Null until the apps provider's roots are loaded; the snapshot is then 0 and no gain is shown.
        val processRoot: RootInfo? = FileApp.app.contentNotifier.processRoot
        /**
         * Snapshot taken when the task is constructed in onCreate, before any process is killed;
         * the gain in onPostExecute is measured against it.
         */
        val initialAvailableBytes = processRoot?.availableBytes ?: 0L
        /**
         * Set in doInBackground to the number of processes found, the denominator of the progress
         * text.
         */
        var totalCount = 0
        var progressCount = 0

        override fun onProgressUpdate(vararg values: String?) {
            val strings = values.copyOf()
            // Updates are dropped once the activity is gone, and only the first string is shown.
            if (!UiUtils.isActivityGone(this@BoostActivity) && strings.isNotEmpty()) {
                // Counts published status lines, not visited processes: a process whose package
                // label cannot be loaded publishes nothing and is not counted.
                progressCount++
                statusText.text = strings.first()
                progressText.text = getString(
                    R.string.boost_progress_template,
                    progressCount,
                    totalCount
                )
            }
        }

        override fun onPostExecute(result: Boolean?) {
            if (UiUtils.isActivityGone(this@BoostActivity)) {
                return
            }
            // The process root is invalidated and change notifications go out for the apps
            // provider's roots before the new available bytes are read below; the default process
            // root id is used when the snapshot had no root.
            AppsProvider.invalidateRoot(this@BoostActivity, processRoot?.rootId ?: AppsProvider.ROOT_PROCESS)
            contentResolver.notifyChange(
                DocumentOps.buildRootsUri("com.velvonor.file.explorer.apps.documents"), null, false
            )
            ContentNotifier.notifyRootsChanged(this@BoostActivity, "com.velvonor.file.explorer.apps.documents")

            // Example: 1,200,000,000 bytes before and 1,500,000,000 after gives a gain of
            // 300,000,000 bytes, formatted as a size; a gain of 0 or less shows the
            // already-boosted text instead, and a 0 snapshot skips the card update.
            if (initialAvailableBytes != 0L) {
                val newRoot = FileApp.app.contentNotifier.processRoot!!
                val boostBytes = newRoot.availableBytes - initialAvailableBytes
                val boosted = if (boostBytes <= 0) {
                    getString(R.string.already_boost_up)
                } else {
                    Checks.formatSize(boostBytes)
                }
                // items[0] is the StatusItem added first in init.
                val boostTitle = items[0] as BoostItem.StatusItem
                boostTitle.title = getString(R.string.boost_finished)
                boostTitle.summary = boosted
                adapter.notifyItemChanged(0)
            }

            animView.cancelAnimation()
            animView.visibility = View.INVISIBLE
            progressText.animate().alpha(0f).start()
            statusText.text = getString(R.string.successful)

            // This animation's end listener reveals the result list, which in turn ends the boost
            // through ListDoneListener.
            val lottieAnimationView = findViewById<LottieAnimationView>(R.id.lottie_complete)!!
            val listener = BoostCompleteListener(this@BoostActivity, lottieAnimationView)
            lottieAnimationView.addAnimatorListener(listener)
            lottieAnimationView.playAnimation()
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            val context: Context = this@BoostActivity
            // Without an ActivityManager nothing is killed and the task still returns true.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            if (am != null) {
                val infoList = AppsProvider.getRunningAppProcesses(context)
                val pm = context.packageManager
                totalCount = infoList.size
                var delay = 0L
                for ((index, info) in infoList.withIndex()) {
                    // Checked per process, so a cancel from onDestroy stops the loop at the next
                    // process.
                    if (isCancelled) {
                        break
                    }
                    val start = System.currentTimeMillis()
                    val pkgList = info?.pkgList
                    if (pkgList != null && pkgList.isNotEmpty()) {
                        try {
                            val appInfo = pm.getApplicationInfo(pkgList.first(), 0)
                            val label = appInfo.loadLabel(pm)
                            val status = String.format(context.getString(R.string.boost_status_template), label)
                            // The status is handed to BaseAsyncTask's handler as message 2,
                            // wrapped with this task, and is not sent after cancellation; a label
                            // lookup error skips the status for that process only.
                            if (!isCancelled) {
                                BaseAsyncTask.getHandler()
                                    .obtainMessage(2, BaseAsyncTask.ProgressResult(this, arrayOf(status)))
                                    .sendToTarget()
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Kill failures are ignored so one process cannot stop the loop.
                    try {
                        am.killBackgroundProcesses(info.processName)
                    } catch (e: Exception) {
                    }
                    // delay accumulates the loop's elapsed time, the work time of each process
                    // plus each pause.
                    val deltaBarStart = System.currentTimeMillis() - start
                    delay += deltaBarStart
                    val progress = index.toFloat() / infoList.size

                    // Random pause per process, shortened once the total time grows
                    val sleepTime: Long = when {
                        // Example with 10 processes: index 2 gives progress 0.2, the first band,
                        // so the pause is 40–99 ms, or 10–39 ms once delay passes 3000 ms; index 6
                        // gives 0.6, which is not below 0.6, so the last band applies: 100–199 ms,
                        // or 0–9 ms past 7000 ms. Upper bounds are exclusive.
                        progress < 0.3f -> when {
                            delay > 3000 -> Random.nextLong(10L, 40L)
                            else -> Random.nextLong(40L, 100L)
                        }

                        progress < 0.6f -> when {
                            delay > 5000 -> Random.nextLong(10L, 20L)
                            else -> Random.nextLong(40L, 120L)
                        }

                        else -> when {
                            delay > 7000 -> Random.nextLong(0L, 10L)
                            else -> Random.nextLong(100L, 200L)
                        }
                    }
                    try {
                        // An interrupt from cancel(true) lands here; it is printed, and the next
                        // isCancelled check ends the loop.
                        Thread.sleep(sleepTime)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    delay += sleepTime
                }
            }
            return true
        }
    }

    lateinit var resultRecyclerView: RecyclerView
    /**
     * Index 0 always holds the StatusItem; the other cards are fixed at construction.
     */
    val items: MutableList<BoostItem> = ArrayList()
    val adapter: BoostAdapter
    var boostDone = false

    /**
     * Each optional card appears when its timestamp is at least 30 minutes (1,800,000 ms) old, and
     * a missing timestamp defaults to 0 and so always qualifies; a last clean 20 minutes ago is
     * 1,200,000 ms, so no clean card. The rate card appears until clicked_rate is set.
     */
    init {
        items.add(BoostItem.StatusItem())
        val interval = TimeUnit.MINUTES.toMillis(30L)
        if (System.currentTimeMillis() - AppSettings.getLongPref("last_storage_ana_time", 0L) >= interval) {
            items.add(BoostItem.StorageItem())
        }

        if (System.currentTimeMillis() - AppSettings.getLongPref("last_clean_time", 0L) >= interval) {
            items.add(BoostItem.CleanItem())
        }

        if (!PrefStore.getBoolean("clicked_rate", false)) {
            items.add(BoostItem.RateItem())
        }

        if (System.currentTimeMillis() - AppSettings.getLongPref("last_appana_time", 0L) >= interval) {
            items.add(BoostItem.AppItem())
        }
        adapter = BoostAdapter(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableHomeAsUp()
        setContentView(R.layout.fragment_boost)
        // Views are bound before the task starts, since its callbacks write to them.
        statusText = findViewById<TextView>(R.id.tv_status)!!
        progressText = findViewById<TextView>(R.id.tv_progress)!!
        animView = findViewById<LottieAnimationView>(R.id.lottie_cleaning)!!
        boostTask = BoostTask()
        boostTask.executeOnExecutor(BaseAsyncTask.executor)
        resultRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        resultRecyclerView.setAdapter(adapter)
        resultRecyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        // Hidden until BoostCompleteListener reveals it after the completion animation.
        resultRecyclerView.setVisibility(View.GONE)
        ScanUtils.observe(this, ScanState.STORAGE_SCAN, StorageScanCallback(this))
        ScanUtils.observe(this, ScanState.RESULT_UPDATE, BoostResultObserver(this))

        val b = Bundle()
        // Logs where the screen was opened from, or unknown when the extra is absent.
        b.putString("from", intent.getStringExtra("from") ?: "unknown")
        Analytics.logEvent("boost_show", b)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupts a pending sleep; doInBackground exits at its next isCancelled check.
        boostTask.cancel(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up button takes the same confirm-or-ad path as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // While the boost runs, back asks for confirmation: Stay just dismisses, Exit goes to
        // DialogClickListener with code 0, and the negative button is greyed.
        if (!boostDone) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.notice)
                setMessage(R.string.notice_msg_exit_boost)
                setPositiveButton(R.string.stay, null)
                setNegativeButton(R.string.exit, DialogClickListener(this@BoostActivity, 0))
            }.show().also {
                DialogFragmentBase.applyDialogStyle(it)
                it.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
            }
        } else {
            // After completion a pending interstitial takes over the back press and the activity
            // is not finished here; with none, back behaves normally.
            val handler = pendingInterstitial
            if (handler != null) {
                handler.handle(this, object : AdCallback() {})
                return
            }
            pendingInterstitial = null
            super.onBackPressed()
        }
    }

    companion object {
        const val ZERO = 0
    }
}
