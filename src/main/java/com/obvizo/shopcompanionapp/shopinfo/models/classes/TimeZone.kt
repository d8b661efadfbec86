/*
 * Reads a time zone's region and offset strings from an optional JSON object into a serializable
 * holder.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

import java.io.Serializable

import org.json.JSONObject

class TimeZone(jsonObject: JSONObject?) : Serializable{

    var region : String? = null
    var offset : String? = null
    val serialVersionUID = 1L

    //Constructor
    init {
        if(jsonObject != null){
            // optString never yields null, so both fields stay null only when no JSON object was
            // given.
            region = jsonObject.optString(REGION)
            offset = jsonObject.optString(OFFSET)
        }
    }

    companion object{
        const val REGION = "region"
        const val OFFSET = "offset"
    }
}
