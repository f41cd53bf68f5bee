package com.velvonor.file.explorer.pro.account

import android.content.Context

/**
 * The account's own prefs, beside the server's data.
 */
object AccountPrefs {
    private const val FILE = "com.velvonor.file.explorer_account"

    fun saveHuaweiBind(context: Context, bound: Boolean) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("huawei_bind", bound).apply()
    }
}
