/*
 * Builds a serializable shop summary from JSON: id, logo and stat use opt lookups, so absent keys
 * give 0 and empty text, and type comes from ProjectType.valueOf on the text under type, which
 * reaches it as empty text when the key is absent.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.ProjectType

import java.io.Serializable

import org.json.JSONObject

class BaseShopInfoData (jsonObject: JSONObject) : Serializable {
    private val serialVersionUID = 1L

    var webzineId = -1
    var logo = ""
    var stat = ""
    var type: ProjectType

    init {
        webzineId = jsonObject.optInt("id_webzine")
        logo = jsonObject.optString("logo")
        stat = jsonObject.optString("stat")
        type = ProjectType.valueOf(jsonObject.optString("type"))
    }
}
