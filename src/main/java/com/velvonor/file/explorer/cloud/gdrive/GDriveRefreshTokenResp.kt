/*
 * Token refresh response for Gson, where SerializedName, imported as b_2, maps snake_case JSON
 * keys onto camelCase properties.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as b_2

@Keep
data class GDriveRefreshTokenResp(
    @b_2("access_token") val accessToken: String,
    @b_2("expires_in") val expiresIn: Long,
    val scope: String,
    @b_2("token_type") val tokenType: String
)
