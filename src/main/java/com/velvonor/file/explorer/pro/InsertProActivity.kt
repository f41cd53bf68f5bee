/*
 * Closes itself right after creation and ignores the back button. On destroy it removes itself
 * from BillingManager.shared's listener collection while holding that collection's lock.
 */
package com.velvonor.file.explorer.pro

import android.os.Bundle
import app.billing.BillingManager
import app.ui.BaseActivity
import app.util.Defaults

class InsertProActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 读取默认配置，结果未使用
        val defaultValue = Defaults.DEFAULT_VALUE
        finish()
    }

    override fun onBackPressed() {}

    override fun onDestroy() {
        super.onDestroy()
        val manager = BillingManager.shared
        synchronized(manager.listeners) {
            manager.listeners.remove(this)
        }
    }

}
