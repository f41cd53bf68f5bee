/*
 * Shows the about screen: app name and version, plus links to rating, terms, privacy policy,
 * feedback, updates and the developer's social and store pages. onCreate adapts the layout to
 * screen width, restricted mode and television devices, and registers the activity itself as click
 * listener of its actionable views, so onClick dispatches on view id. A view not wired in onCreate
 * for the current device type never reaches onClick. On television only rate, terms and privacy
 * are wired, and those three share a focus scale listener.
 */
package com.velvonor.file.explorer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import analytics.AppEvents
import app.util2.AppUtils
import app.ui.BaseActivity
import app.fileutil.PermissionList
import styles.DimenUtils
import app.prefs.AppSettings
import app.recycler.RecyclerUtils
import app.util.AttrUtils
import update.IAppUpdater
import app.util.FocusScaleListener

class AboutActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val actionBar = supportActionBar
        // On wide screens the action bar stays and shows the title; on narrow ones it is hidden
        // and the layout's own back icon takes over, which onClick handles with finish().
        if (DimenUtils.isWideScreen(resources)) {
            actionBar?.setTitle(R.string.about)
        } else {
            actionBar?.hide()
            findViewById<View>(R.id.iv_back)?.setOnClickListener(this)
        }
        enableHomeAsUp()

        // Tints the card with the primary color at 10% opacity; the ?. skips this if the layout
        // has no such view.
        findViewById<View?>(R.id.card_background)?.setBackgroundColor(
            AttrUtils.withAlpha(AppSettings.getPrimaryColor(), 0.1f)
        )

        // Restricted mode hides the launcher and home page rows here and the update action further
        // down; the cleaner row is hidden in every mode.
        if (PermissionList.restrictedMode) {
            findViewById<View?>(R.id.app_launcher)?.visibility = View.GONE
            findViewById<View?>(R.id.home_page_layout)?.visibility = View.GONE
        }
        findViewById<View?>(R.id.app_cleaner)?.visibility = View.GONE

        (findViewById<View>(R.id.name) as TextView).text =
            getString(R.string.app_name) + PermissionList.getNameSuffix()

        val version = "v1.5.0 - huawei"
        (findViewById<View>(R.id.version) as TextView).text = version

        // These three views are wired on every device type, and !! throws if the layout lacks one
        // of them.
        val actionRate = findViewById<TextView>(R.id.action_rate)!!
        actionRate.setOnClickListener(this)

        val tos = findViewById<TextView>(R.id.tv_tos)!!
        tos.setOnClickListener(this)

        val privacy = findViewById<TextView>(R.id.tv_privacy)!!
        privacy.setOnClickListener(this)

        // The update, feedback, social and store views are looked up only off television, so they
        // must exist in that layout or !! throws.
        if (FileApp.isTelevision()) {
            val listener = FocusScaleListener.INSTANCE
            actionRate.onFocusChangeListener = listener
            tos.onFocusChangeListener = listener
            privacy.onFocusChangeListener = listener
        } else {
            val actionUpdate = findViewById<TextView>(R.id.action_update)!!
            if (PermissionList.restrictedMode) {
                actionUpdate.visibility = View.GONE
            } else {
                actionUpdate.setOnClickListener(this)
            }
            findViewById<View>(R.id.action_feedback)!!.setOnClickListener(this)

            val moreApps = findViewById<TextView>(R.id.more_apps)!!
            moreApps.setTextColor(AppSettings.getAccentColor())

            val scrollView = findViewById<ScrollView>(R.id.scrollView)!!
            RecyclerUtils.setEdgeEffectColor(scrollView, AppSettings.getPrimaryColor())

            findViewById<View>(R.id.facebook_home)!!.setOnClickListener(this)
            findViewById<View>(R.id.play_home)!!.setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.action_rate -> {
                // Tries the store app's market scheme first; if no activity handles it or the
                // launch is denied, the same listing opens as a web page, and a failure there is
                // dropped without feedback.
                val marketUri = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.velvonor.file.explorer")
                )
                try {
                    startActivity(marketUri)
                } catch (ignore: ActivityNotFoundException) {
                    val webUri = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.velvonor.file.explorer")
                    )
                    try {
                        startActivity(webUri)
                    } catch (ignore: ActivityNotFoundException) {
                    } catch (ignore: SecurityException) {
                    }
                } catch (ignore: SecurityException) {
                    val webUri = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.velvonor.file.explorer")
                    )
                    try {
                        startActivity(webUri)
                    } catch (ignore: ActivityNotFoundException) {
                    } catch (ignore: SecurityException) {
                    }
                }
            }

            R.id.action_feedback -> {
                PermissionList.openFeedback(this)
            }

            R.id.action_update -> {
                // Nothing happens when no updater is registered in AppEvents.
                val appUpdater: IAppUpdater? = AppEvents.updater
                if (appUpdater != null) {
                    appUpdater.checkUpdate(this, true)
                }
            }

            R.id.tv_tos -> {
                PermissionList.openAgreement(this)
            }

            R.id.tv_privacy -> {
                PermissionList.openPolicy(this)
            }

            R.id.iv_back -> {
                finish()
            }

            R.id.facebook_home -> {
                // With the social app's package installed, its page link is launched in a new task
                // and returns on success; a missing app or any launch failure falls through to the
                // web page, and only a failure there shows the failed toast.
                if (AppUtils.isPackageInstalled(this, "com.facebook.katana")) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("fb://page/000000000000000")
                    )
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        startActivity(intent)
                        return
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    AttrUtils.openUrl(this, "https://www.facebook.com/example-page")
                } catch (ignored: Exception) {
                    Toast.makeText(
                        this,
                        R.string.failed,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.play_home -> {
                AttrUtils.openUrl(
                    this,
                    "https://play.google.com/store/apps/dev?id=0000000000000000000"
                )
            }
        }
    }
}
