/*
 * Holds access and refresh tokens with their type and lifetime, each nullable, so any key may be
 * absent from the JSON.
 */
package com.velvonor.file.explorer.cloud.alipan

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class ExchangeTokenResponseBean(
    @field:JsonProperty("access_token")
    val accessToken: String?,
    @field:JsonProperty("expires_in")
    val expiresIn: Long?,
    @field:JsonProperty("refresh_token")
    val refreshToken: String?,
    @field:JsonProperty("token_type")
    val tokenType: String?,
)
