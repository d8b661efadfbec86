/*
 * Holds the price display settings that ShopInfo.treatPrice applies. With null JSON all five
 * fields stay null; otherwise absent keys become empty text or 0 through the opt calls. treatPrice
 * dereferences decimalSep and decimalPrecision with !!, so it throws when they are null.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

import java.io.Serializable

import org.json.JSONObject

class PriceFormat(jsonObject: JSONObject?) : Serializable {

    val serialVersionUID = 1L

    companion object {
        const val DECIMAL_SEP = "decimal_sep"
        const val THOUSAND_SEP = "thousand_sep"
        const val CURRENCY_DISPLAY = "currency_display"
        const val CURRENCY_POSITION = "currency_position"
        const val DECIMAL_PRECISION = "decimal_precision"
    }

    var decimalSep: String? = null
    var thousandSep: String? = null
    var currencyDisplay: String? = null
    var currencyPosition: String? = null
    var decimalPrecision: Int? = null

    init {
        if (jsonObject != null) {
            decimalSep = jsonObject.optString(DECIMAL_SEP)
            thousandSep = jsonObject.optString(THOUSAND_SEP)
            currencyDisplay = jsonObject.optString(CURRENCY_DISPLAY)
            currencyPosition = jsonObject.optString(CURRENCY_POSITION)
            decimalPrecision = jsonObject.optInt(DECIMAL_PRECISION)
        }
    }
}
