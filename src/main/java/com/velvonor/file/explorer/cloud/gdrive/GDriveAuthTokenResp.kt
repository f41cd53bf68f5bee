/*
 * Maps a token endpoint reply: SerializedName binds the snake_case JSON keys to these camelCase
 * fields, while scope matches by its own name.
 */
package com.velvonor.file.explorer.cloud.gdrive

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GDriveAuthTokenResp(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Long,
    @SerializedName("refresh_token")
    val refreshToken: String,
    val scope: String,
    @SerializedName("token_type")
    val tokenType: String,
)
