/*
 * Turns one order line's JSON into a name, photo, option map, quantity and price, reading nested
 * objects for the name and photo.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject
import java.io.Serializable

class Product(jsonObject: JSONObject) : Serializable {

    companion object {
        const val PRODUCT = "product"
        const val PRODUCT_NAME = "title"
        const val PRODUCT_MEDIA = "media"
        const val PRODUCT_THUMBNAILS = "thumbnails"
        const val PRODUCT_THUMBNAIL_SQUARE = "square"
        const val PRODUCT_PHOTO = "small"
        const val OPTION_VALUES = "option_values"
        const val PRODUCT_QUANTITY = "quantity"
        const val PRODUCT_PRICE = "price"
    }

    var productName = ""
    var productPhoto = ""

    var optionValues: HashMap<String, String>? = null
    var productQuantity  = 0
    var productPrice = 0.0

    init {
        // The constructor requires a nested product object: if that object is missing, the
        // non-null assertion throws, while a missing title only gives an empty string.
        productName = jsonObject.optJSONObject(PRODUCT)?.optString(PRODUCT_NAME)!!
        productPhoto = jsonObject.optJSONObject(PRODUCT_MEDIA)?.optJSONObject(PRODUCT_THUMBNAILS)?.optJSONObject(PRODUCT_THUMBNAIL_SQUARE)?.optString(PRODUCT_PHOTO) ?: ""

        // optionValues stays null when option_values is absent, while an empty object yields an
        // empty map. Each value is stored in its string form.
        if (jsonObject.optJSONObject(OPTION_VALUES) != null) {
            optionValues = HashMap()
            jsonObject.optJSONObject(OPTION_VALUES)!!.keys().forEach { optionsKey ->
                optionValues!![optionsKey] = jsonObject.optJSONObject(OPTION_VALUES)!!.optString(optionsKey)
            }

        }
        // A missing quantity becomes 0, but a missing price becomes NaN rather than the 0.0
        // default.
        productQuantity = jsonObject.optInt(PRODUCT_QUANTITY)
        productPrice = jsonObject.optDouble(PRODUCT_PRICE)
    }


}
