/*
 * Gson-mapped envelope holding an errno code, -1 when the key is absent, and the file entries.
 */
package com.velvonor.file.explorer.cloud.baidunetdisk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as jra

@Keep
data class BaiduFileInfoResponse(
    @jra("errno") val errno: Long = -1,
    @jra("list") val list: List<BaiduFileInfo>? = null,
)
