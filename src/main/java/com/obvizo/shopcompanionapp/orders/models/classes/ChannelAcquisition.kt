/*
 * Holds one acquisition touchpoint read from a JSON object: its creation date plus the utm source,
 * medium and campaign. A null object or a missing key leaves that field as an empty string.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject
import java.io.Serializable

/**
 * This class could contain the info about channel acquisition for first purchase or last purchase
 *
 */
class ChannelAcquisition(jsonObject: JSONObject?) : Serializable {

    /**
     * The type allows null, but the init block never stores null here, because optString never
     * returns null and a null jsonObject falls back to "".
     */
    var interactionDate : String?
    var interactionSource : String
    var interactionMedium : String
    var interactionCampaign : String

    init {
        interactionDate = jsonObject?.optString(CREATED_AT)?:""
        interactionSource =  jsonObject?.optString(UTM_SOURCE)?:""
        interactionMedium = jsonObject?.optString(UTM_MEDIUM)?:""
        interactionCampaign = jsonObject?.optString(UTM_CAMPAIGN)?:""
    }

    companion object {
        const val CREATED_AT  = "created_at"
        const val UTM_SOURCE = "utm_source"
        const val UTM_MEDIUM = "utm_medium"
        const val UTM_CAMPAIGN = "utm_campaign"
    }
}
