/*
 * Closes itself right after creation. Launcher.start opens it with the caller's source string
 * stored under the "source" extra. On destroy it removes itself from BillingManager.INSTANCE's
 * listener collection while holding that collection's lock.
 */
package com.velvonor.file.explorer.pro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.billing.BillingManager
import app.ui.BaseActivity
import app.util.Defaults
import java.util.ArrayList

class ProActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 读取默认配置，结果未使用
        val defaultValue = Defaults.DEFAULT_VALUE
        finish()
    }

    init {
        ArrayList<Any>()
    }

    object Launcher {
        @JvmStatic
        fun start(context: Context, source: String) {
            val launcher = Intent(context, ProActivity::class.java)
            // The extra key "source" must match the key the receiving code reads.
            launcher.putExtra("source", source)
            context.startActivity(launcher)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val manager = BillingManager.INSTANCE
        // Locking on the collection itself keeps this removal from overlapping other code that
        // synchronizes on the same object.
        synchronized(manager.listeners) {
            manager.listeners.remove(this)
        }
    }

}
