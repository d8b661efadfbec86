/*
 * Holds date and hour format strings from JSON; null input leaves both null, while absent keys
 * become empty text through optString.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

import java.io.Serializable

import org.json.JSONObject

class TimeFormat(jsonObject: JSONObject?) : Serializable {

    val serialVersionUID = 1L

    companion object {
        const val DATE = "date"
        const val HOUR = "hour"
    }

    var date: String? = null
    var hour: String? = null

    init {
        if (jsonObject != null) {
            date = jsonObject.optString(DATE)
            hour = jsonObject.optString(HOUR)
        }
    }
}
