/*
 * Holds an order's payment details read from JSON and turns the payment type into a localized
 * label. The constructor copies five string fields, each of which is empty when the object is
 * null. getPaymentType then compares paymentType against PaymentTypes values and, for the card
 * variants, fills the card brand and last digits into the resource text.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import android.view.View
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.models.enumerations.PaymentTypes
import org.json.JSONObject
import java.io.Serializable

class Transactions(jsonObject: JSONObject?) : Serializable {

    companion object {
        const val PAYMENT_TYPE = "payment_type"
        const val PAYMENT_LABEL = "payment_label"
        const val PAYMENT_STATUS = "status"
        const val PAYMENT_CARD_LAST_FOUR = "cb_last_four"
        const val PAYMENT_CB_TYPE = "cb_type"
    }

    var paymentType = ""
    var paymentLabel = ""
    var paymentStatus = ""
    var cardLastFour = ""
    var cbType = ""

    init {
        paymentType = jsonObject?.optString(PAYMENT_TYPE) ?: ""
        paymentLabel = jsonObject?.optString(PAYMENT_LABEL) ?: ""
        paymentStatus = jsonObject?.optString(PAYMENT_STATUS) ?: ""
        cardLastFour = jsonObject?.optString(PAYMENT_CARD_LAST_FOUR) ?: ""
        cbType = jsonObject?.optString(PAYMENT_CB_TYPE) ?: ""
    }

    /**
     * The view is used only for its resources. The checks run in order and the first equal value
     * wins; an unknown or empty paymentType returns an empty string.
     */
    fun getPaymentType(view : View): String {
        if (paymentType == PaymentTypes.PaymentMethodEndpointSandbox.payment){
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_SANDBOX)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointPaypal.payment){
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_PAYPAL)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointMercadoPago.payment){
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_MERCADO)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointOffline.payment){
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_OFFLINE)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointOneClick.payment){
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_ONECLICK)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointCb.payment) {
            // Placeholders are replaced case-sensitively. For example, a resource text "[CB_TYPE]
            // ending [CB_LASTDIGITS]" with cbType "visa" and cardLastFour "1234" becomes "visa
            // ending 1234". A placeholder that is absent from the text leaves it unchanged.
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_STRIPE_CB).replace("[CB_TYPE]", cbType, false).replace("[CB_LASTDIGITS]", cardLastFour, false)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointNoCb.payment) {
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_STRIPE_NOCB).replace("[CB_TYPE]", cbType, false).replace("[CB_LASTDIGITS]", cardLastFour, false)
        } else if (paymentType == PaymentTypes.PaymentMethodEndpointCbThreeDSecure.payment) {
            return view.resources.getString(R.string.COMPANION_ORDERS_PAYMENTTYPE_STRIPE_CB_THREE_D_SECURE).replace("[CB_TYPE]", cbType, false).replace("[CB_LASTDIGITS]", cardLastFour, false)
        }
        return ""
    }

}
