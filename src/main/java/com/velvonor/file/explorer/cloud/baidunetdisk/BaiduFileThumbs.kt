/*
 * Gson-mapped set of nullable thumbnail URLs plus an icon. BaiduFileInfo.thumbnail picks one of
 * them by a fixed preference order.
 */
package com.velvonor.file.explorer.cloud.baidunetdisk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as jra

@Keep
data class BaiduFileThumbs(
    @jra("url1") val url1: String? = null,
    @jra("url2") val url2: String? = null,
    @jra("url3") val url3: String? = null,
    @jra("icon") val icon: String? = null,
)
