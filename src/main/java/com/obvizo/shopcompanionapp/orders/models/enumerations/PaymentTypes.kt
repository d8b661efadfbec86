/*
 * Ties each payment method constant to a fixed lowercase text held in payment; the property is
 * declared nullable, yet every constant here passes a non-null string.
 */
package com.obvizo.shopcompanionapp.orders.models.enumerations

enum class PaymentTypes(val payment: String?) {
    PaymentMethodEndpointOneClick("one_click_payment"),
    PaymentMethodEndpointNoCb("stripe_no_cb"),
    PaymentMethodEndpointCb("stripe_cb"),
    PaymentMethodEndpointCbThreeDSecure("stripe_cb_three_d_secure"),
    PaymentMethodEndpointPaypal("paypal"),
    PaymentMethodEndpointSandbox("sandbox"),
    PaymentMethodEndpointMercadoPago("mercado"),
    PaymentMethodEndpointOffline("offline")
}
