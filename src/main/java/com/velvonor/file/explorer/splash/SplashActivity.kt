/*
 * Runs the launch screen: it inflates and checks the splash layout, then either asks for privacy
 * consent or moves on to an ad or straight to the main screen. onCreate binds the views and
 * branches in order. Without stored consent it shows a non-cancelable dialog in the China region,
 * or otherwise a bottom button bar, and stops there. With extra.delay_finish it only schedules
 * DelayedAction code 1. Otherwise it may load a splash ad, or it calls launchMainDelayed with a
 * short random delay. onPrivacyAgreed resumes the flow after consent, and delayed work goes
 * through the main-looper handler field, a second Handler or BackgroundExecutor.handler.
 */
package com.velvonor.file.explorer.splash

import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import app.ui.BaseActivity

import listener.DelayedClickListener

import app.splash.DialogShowListener

import adload.AdLoadParams

import com.velvonor.file.explorer.FileApp
import com.velvonor.file.explorer.R

import runnable.DelayedPostRunnable

import ads.AdHelper

import java.util.Random
import java.util.concurrent.TimeUnit

import app.splash.AgreementSpan
import app.splash.DelayedAction
import app.splash.PolicySpan
import app.splash.SkipFlagCallback
import app.splash.SplashClickListener
import app.splash.TimedCallback

import launch.DialogClickListener
import launch.AdDelayRunnable

import bindings.SplashBottomBinding

import layouts.ActivitySplashBinding

import app.util.UiUtils

import consent.ConsentHelper

import insets.WindowInsetsListener

import bottomview.AdViewInflater

import app.prefs.AppSettings
import app.prefs.PrefStore

import app.concurrent.BackgroundExecutor

import policy.AdPolicy

class SplashActivity : BaseActivity() {

    /**
     * Bound to the main looper, so the DelayedAction runnables posted on it in onCreate (codes 1
     * and 2) run on the UI thread.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only in onCreate once every required view has been found. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: ActivitySplashBinding

    @JvmField
    var bottomBinding: SplashBottomBinding? = null
    /**
     * Created first thing in onCreate with argument 0, before any view work.
     */
    lateinit var consentHelper: ConsentHelper

    @JvmField
    var privacyAccepted = false

    @JvmField
    var adShown = false

    /**
     * Empty and without a super call, so the back key does nothing while the splash is showing.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned before inflation, so it is set even when a missing view later makes onCreate
        // throw.
        consentHelper = ConsentHelper(0)

        // Inflated with no parent and attachToRoot false, so the root gets no layout params from a
        // parent until setContentView attaches it.
        val view = layoutInflater.inflate(R.layout.activity_splash, null, false)
        // every required view must be present; the first missing id is reported
        var missingId = R.id.ad_container
        val adContainer = view.findViewById<FrameLayout>(R.id.ad_container)
        if (adContainer != null) {
            missingId = R.id.bottom_container
            val bottomContainer = view.findViewById<FrameLayout>(R.id.bottom_container)
            if (bottomContainer != null) {
                missingId = R.id.center_logo
                // center_logo is only checked for presence; it is not passed into the binding.
                if (view.findViewById<ImageView>(R.id.center_logo) != null) {
                    missingId = R.id.content_container
                    val contentContainer = view.findViewById<ConstraintLayout>(R.id.content_container)
                    if (contentContainer != null) {
                        missingId = R.id.loading
                        val loading = view.findViewById<TextView>(R.id.loading)
                        if (loading != null) {
                            missingId = R.id.progressBar
                            val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
                            if (progressBar != null) {
                                // The cast requires the layout root to be a ConstraintLayout; any
                                // other root type throws ClassCastException here.
                                val root = view as ConstraintLayout
                                viewBinding = ActivitySplashBinding(
                                    root, adContainer, bottomContainer, contentContainer, loading, progressBar
                                )
                                setContentView(root)

                                val insetsListener = WindowInsetsListener(1, this)
                                ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root as ConstraintLayout, insetsListener)

                                // Without stored consent, both branches below return early, so no
                                // ad is loaded and launchMainDelayed is not reached from onCreate.
                                if (!AppSettings.isPrivacyAgreed()) {
                                    if (UiUtils.isChinaRegion()) {
                                        // handle privacy policy
                                        val layoutInflater = layoutInflater
                                        AdViewInflater.inflate(layoutInflater, viewBinding.bottomContainer as FrameLayout)
                                        val content =
                                            "     感谢您安装使用《示例助手》应用，我们将严格遵守相关法律法规收集使用您的个人信息。未经您授权，我们不会收集、使用和共享您的个人信息。\n     在开始使用前，请您充分阅读并理解《隐私政策》和《服务条款》，其中阐述了我们如何收集、使用与保护您的个人信息。"
                                        val message = SpannableString(content)

                                        // The span range covers the bracketed policy title, which
                                        // is six characters including its brackets, hence start +
                                        // 6. The text must contain the marker: if indexOf returned
                                        // -1, setSpan would throw.
                                        var start = content.indexOf("《隐私政策》")
                                        var end = start + 6
                                        message.setSpan(
                                            PolicySpan(this), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )
                                        val privacyColor = getColor(R.color.text_color_link)
                                        message.setSpan(
                                            ForegroundColorSpan(privacyColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )

                                        // Same six-character rule for the bracketed terms title.
                                        // The link colour span is applied over the same range as
                                        // the click span.
                                        start = content.indexOf("《服务条款》")
                                        end = start + 6
                                        message.setSpan(
                                            AgreementSpan(this), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )
                                        val tosColor = getColor(R.color.text_color_link)
                                        message.setSpan(
                                            ForegroundColorSpan(tosColor), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                        )

                                        val builder = AlertDialog.Builder(this)
                                        builder.setTitle("隐私保护")
                                        builder.setMessage(message)
                                        // Both buttons use DialogClickListener, told apart only by
                                        // the code 0 for the negative button and 1 for the
                                        // positive one.
                                        val negativeListener = DialogClickListener(this, 0)
                                        builder.setNegativeButton("不同意", negativeListener)
                                        builder.setPositiveButton("同意并继续", DialogClickListener(this, 1))
                                        // Non-cancelable, so back presses and outside taps cannot
                                        // dismiss the dialog; the user must press one of the two
                                        // buttons.
                                        builder.setCancelable(false)
                                        val dialog = builder.create()
                                        // The show listener receives the dialog itself, so it can
                                        // work on the dialog once it is displayed.
                                        dialog.setOnShowListener(DialogShowListener(this, dialog))
                                        dialog.show()
                                        return
                                    }

                                    val layoutInflater = layoutInflater
                                    val bottomParent: ViewGroup = viewBinding.bottomContainer as FrameLayout
                                    val bottomView =
                                        layoutInflater.inflate(R.layout.splash_bottom_button, bottomParent, false)
                                    // The bottom view is added to the hierarchy before the lookups
                                    // below. That is why the later activity-level findViewById
                                    // calls can find its children.
                                    bottomParent.addView(bottomView)
                                    // every required view of the bottom layout must be present
                                    var missingBottomId = R.id.action_exit
                                    // missingBottomId is updated as in onCreate, but on different
                                    // branches: a missing action_exit keeps its initial value, and
                                    // a missing button is set in the else branch.
                                    if (bottomView.findViewById<Button>(R.id.action_exit) != null) {
                                        if (bottomView.findViewById<Button>(R.id.button) != null) {
                                            missingBottomId = R.id.installed_apps
                                            if (bottomView.findViewById<TextView>(R.id.installed_apps) != null) {
                                                missingBottomId = R.id.privacy_policy
                                                if (bottomView.findViewById<TextView>(R.id.privacy_policy) != null) {
                                                    if (bottomView.findViewById<TextView>(R.id.term_of_service) != null) {
                                                        bottomView as LinearLayout
                                                        // Looked up through the activity, not bottomView.
                                                        // The !! relies on the presence checks just above.
                                                        val privacyPolicy = findViewById<TextView>(R.id.privacy_policy)!!
                                                        val privacyPaint = privacyPolicy.paint
                                                        // OR-ing the flag keeps the paint's existing flags
                                                        // and only adds underlining.
                                                        privacyPaint.flags = privacyPaint.flags or Paint.UNDERLINE_TEXT_FLAG
                                                        privacyPolicy.setOnClickListener(SplashClickListener(this, 0))
                                                        val termOfService = findViewById<TextView>(R.id.term_of_service)!!
                                                        val termPaint = termOfService.paint
                                                        termPaint.flags = termPaint.flags or Paint.UNDERLINE_TEXT_FLAG
                                                        termOfService.setOnClickListener(SplashClickListener(this, 1))

                                                        val button: View = findViewById<Button>(R.id.button)!!
                                                        // DelayedClickListener gets the button, the activity
                                                        // and the code 20. SplashClickListener codes 0, 1
                                                        // and 2 in this block tell the policy, terms and
                                                        // exit handlers apart.
                                                        button.setOnClickListener(DelayedClickListener(20, button, this))

                                                        val actionExit = findViewById<View>(R.id.action_exit)!!
                                                        actionExit.setOnClickListener(SplashClickListener(this, 2))
                                                        // Only in review mode are the four bottom views
                                                        // passed to UiUtils.trackView and a
                                                        // DelayedPostRunnable with code 25 posted on the
                                                        // button.
                                                        if (FileApp.isReviewMode) {
                                                            button.post(DelayedPostRunnable(25, button))
                                                            UiUtils.trackView(button)
                                                            UiUtils.trackView(actionExit)
                                                            UiUtils.trackView(privacyPolicy)
                                                            UiUtils.trackView(termOfService)
                                                        }
                                                        return
                                                    }
                                                    missingBottomId = R.id.term_of_service
                                                }
                                            }
                                        } else {
                                            missingBottomId = R.id.button
                                        }
                                    }
                                    throw NullPointerException(
                                        "Missing required view with ID: " +
                                            bottomView.resources.getResourceName(missingBottomId)
                                    )
                                }

                                // With extra.delay_finish set, no ad is loaded. The indicators are
                                // hidden and the splash finishes after a fixed 800 ms, uncovering the screens below it.
                                val delayFinish = intent.getBooleanExtra("extra.delay_finish", false)
                                // Takes a local reference to the main-looper handler field, which
                                // both the delay-finish and ad branches post to.
                                val h = handler
                                if (delayFinish) {
                                    (viewBinding.loading as TextView).visibility = View.GONE
                                    (viewBinding.progressBar as ProgressBar).visibility = View.GONE
                                    h.postDelayed(DelayedAction(this, 1), 800)
                                    return
                                }

                                // show the loading indicator
                                (viewBinding.loading as TextView).animate().alpha(1f).start()
                                (viewBinding.progressBar as ProgressBar).animate().alpha(1f).start()

                                // show the ad.
                                val systemService = FileApp.instance.getSystemService("connectivity")
                                // activeNetworkInfo may be null; the elvis below treats a missing
                                // network the same as a disconnected one.
                                val activeNetworkInfo: NetworkInfo? =
                                    (systemService as ConnectivityManager).activeNetworkInfo
                                // A splash ad is tried only with a connected network, ads not
                                // disabled by AdPolicy, and review mode off. Failing any of these
                                // falls through to launchMainDelayed.
                                if ((activeNetworkInfo?.isConnected ?: false) &&
                                    !AdPolicy.instance.isAdDisabled() && !FileApp.isReviewMode
                                ) {
                                    // A missing preference reads as 0L, so on first run the
                                    // elapsed time is the whole epoch value and the 10-minute
                                    // check passes.
                                    val lastShowTime = PrefStore.prefs.getLong("last_show_cn_splash_ad_time", 0L)
                                    val isTimeValueOk =
                                        System.currentTimeMillis() - lastShowTime > TimeUnit.MINUTES.toMillis(10)
                                    val isLastShow6Hours =
                                        System.currentTimeMillis() - AppSettings.lastAdTime() > TimeUnit.HOURS.toMillis(6)
                                    // Both gaps must be exceeded. For example, a splash ad shown 9
                                    // minutes ago fails the 10-minute test, so the activity
                                    // launches the main screen without an ad.
                                    if (isTimeValueOk && isLastShow6Hours) {
                                        // Posted before the load starts and not removed here, so
                                        // DelayedAction code 2 runs 5000 ms later whatever the
                                        // load callback does.
                                        h.postDelayed(DelayedAction(this, 2), 5000)
                                        val startTime = System.currentTimeMillis()
                                        val params = AdLoadParams()
                                        params.slotId = "SPLASH_AD_SLOT_ID"
                                        params.providerId = 5
                                        params.slotType = 4
                                        // startTime is taken just before the load so that
                                        // TimedCallback can measure from the start of the
                                        // request.
                                        val listener = TimedCallback(this, startTime)
                                        AdHelper.load(this, params, listener)
                                        return
                                    }
                                }

                                // nextInt(300) yields 0 to 299, so the delay is 500 to 799 ms.
                                launchMainDelayed(Random().nextInt(300) + 500L)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups fails. getResourceName turns the id into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Continues the launch after consent is given, and relies on onCreate having set viewBinding.
     */
    fun onPrivacyAgreed() {
        // The flag is stored before FileApp.instance.init runs.
        PrefStore.putBoolean("agree_privacy_policy", true)
        FileApp.instance.init()
        // Read again from the launching intent, because onCreate returned before the delay-finish
        // branch when consent was missing.
        val delayFinish = intent.getBooleanExtra("extra.delay_finish", false)
        (viewBinding.progressBar as ProgressBar).animate().alpha(1f).start()
        (viewBinding.loading as TextView).animate().alpha(1f).start()
        (viewBinding.bottomContainer as FrameLayout).animate().alpha(0f).setDuration(400L)
            .setListener(PrivacyFadeListener(this, delayFinish)).start()

        // With delay_finish set, this method starts neither an ad load nor the main screen.
        if (delayFinish) return

        if (FileApp.isReviewMode) {
            // Review mode skips the ad and launches after a fixed 1000 ms.
            launchMainDelayed(1000L)
        } else {
            val params = AdLoadParams()
            params.slotId = FileApp.instance.getString(R.string.admob_id_inter_gbid_first)
            params.slotType = 1
            params.providerId = 3
            val listener = SkipFlagCallback(this)
            // Loads an ad from the first-interstitial string resource with slot type 1 and
            // provider 3, with SkipFlagCallback as the listener.
            AdHelper.load(this, params, listener)
            val delayHandler = Handler(Looper.getMainLooper())
            // Uses a new main-looper Handler rather than the handler field, so callbacks removed
            // from the field cannot cancel this post. AdDelayRunnable receives this handler
            // together with the activity.
            delayHandler.postDelayed(AdDelayRunnable(this, delayHandler), 300)
        }
    }

    /**
     * A delay of 0 starts the main screen synchronously on the calling thread. Any other value
     * posts the start to BackgroundExecutor.handler.
     */
    fun launchMainDelayed(delayMillis: Long) {
        // A fresh DelayedAction with code 0 is built on each call. The same class handles codes 1
        // and 2 from onCreate.
        val startRunnable = DelayedAction(this, 0)
        if (delayMillis == 0L) {
            startRunnable.run()
        } else {
            val h = BackgroundExecutor.handler
            h.postDelayed(startRunnable, delayMillis)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
