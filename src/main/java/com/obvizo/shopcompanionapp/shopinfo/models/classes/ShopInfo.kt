/*
 * Parses one shop's settings from JSON into serializable fields, with price, time and time zone
 * settings read from nested objects that may be absent. treatPrice turns a Double into display
 * text in three steps: round to the configured precision, swap in the decimal separator and group
 * the integer digits with the thousand separator, then place the currency symbol according to
 * currencyPosition.
 */
package com.obvizo.shopcompanionapp.shopinfo.models.classes

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject

class ShopInfo (jsonObject: JSONObject) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
        const val WEBZINE_ID = "webzine_id"
        const val WEIGHT_UNIT = "weight_unit"
        const val CURRENCY_UNIT = "currency"
        const val LEGAL_NAME = "legal_name"
        const val LOGO = "logo"
        const val CURRENCY_SYMBOL = "currency_display_symbol"
        const val DELIVERY_SLOTS = "delivery_slots"
        const val INVOICES_DISABLED = "invoices_disabled"
        const val TAX_MODE = "tax_mode"
        const val PRICE_FORMAT = "price_format"
        const val TIME_FORMAT = "time_format"
        const val TIME_ZONE = "timezone"

        const val LEFT = "LEFT"
        const val RIGHT = "RIGHT"

    }


    val webzineId = jsonObject.optInt(WEBZINE_ID)
    val weightUnit = jsonObject.optString(WEIGHT_UNIT)
    val currencyUnit = jsonObject.optString(CURRENCY_UNIT)
    val legalName = jsonObject.optString(LEGAL_NAME)
    val logo = jsonObject.optString(LOGO)
    val currencySymbol = jsonObject.optString(CURRENCY_SYMBOL)
    val deliverySlots = jsonObject.optBoolean(DELIVERY_SLOTS)
    val invoicesDisabled = jsonObject.optBoolean(INVOICES_DISABLED)
    /**
     * An absent tax_mode yields empty text, which no TaxMode constant matches, so valueOf throws
     * and construction fails.
     */
    var taxMode: TaxMode? = TaxMode.valueOf(jsonObject.optString(TAX_MODE))
    val priceFormat = PriceFormat(jsonObject.optJSONObject(PRICE_FORMAT))
    val timeFormat = TimeFormat(jsonObject.optJSONObject(TIME_FORMAT))
    val timeZone = TimeZone(jsonObject.optJSONObject(TIME_ZONE))

    fun treatPrice(price: Double) : String {

        val finalPriceString = StringBuilder()
        // Going through the shortest decimal text keeps 0.1 as 0.1 instead of its exact binary
        // value.
        val bigDecimal = BigDecimal(price.toString())
        // UP rounds away from zero: at precision 2, 2.341 becomes 2.35 and -2.341 becomes -2.35.
        val scaledBigDecimal: BigDecimal = bigDecimal.setScale(priceFormat.decimalPrecision!! , RoundingMode.UP)
        val scaledBigDecimalString = scaledBigDecimal.toString()
        finalPriceString.append(
                scaledBigDecimalString.replace(".",
                        priceFormat.decimalSep!!)
        )

        var index = 0
        // Walks left from the last integer digit (before the decimal separator, if any) to the
        // first, past a minus sign, adding a separator every three digits. Inserting at i + 1 only
        // shifts characters already passed, so lower indices stay valid. With precision 2 and
        // thousandSep ',', 1234567.5 becomes 1234567.50, then 1,234,567.50.
        for (i in finalPriceString.length - priceFormat.decimalPrecision!! - (if (priceFormat.decimalPrecision == 0) 1 else 2)
                downTo (if (scaledBigDecimal.signum() < 0) 1 else 0)) {
            // Three digits have passed since the last separator, so one goes in right after this
            // digit, which then starts the next group at count 1.
            if (index == 3) {
                finalPriceString.insert(i + 1, priceFormat.thousandSep)
                index = 1
            }
            else {
                index++
            }
        }
        // Any other value, including null or lowercase text, leaves the price without a symbol.
        when (priceFormat.currencyPosition) {
            LEFT -> finalPriceString.insert(0, currencySymbol)
            RIGHT -> finalPriceString.insert(finalPriceString.length, currencySymbol)
        }

        return finalPriceString.toString()
    }

}
