/*
 * Gson-mapped media details. duration and durationMillionSeconds are read from separate keys,
 * duration and duration_ms, and each defaults to zero.
 */
package com.velvonor.file.explorer.cloud.baidunetdisk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as jra

@Keep
data class BaiduFileMediaInfo(
    val duration: Long = 0,
    val width: Int = 0,
    val height: Int = 0,
    @jra("duration_ms")
    val durationMillionSeconds: Long = 0,
)
