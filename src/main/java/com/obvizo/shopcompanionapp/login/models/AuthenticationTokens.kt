package com.obvizo.shopcompanionapp.login.models

import java.io.Serializable

import org.json.JSONObject

/**
 * Data class containing the authentication tokens from the server on a logged in shop.
 */
class AuthenticationTokens (jsonObject: JSONObject): Serializable {
    private val serialVersionUID = 1L

    var accessToken: String = ""
    var refreshToken: String = ""

    companion object {
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
    }

    init {
        // optString returns an empty string for a missing key, so an absent token is stored as
        // empty, never null.
        accessToken = jsonObject.optString(ACCESS_TOKEN)
        refreshToken = jsonObject.optString(REFRESH_TOKEN)
    }
}
