/*
 * Declares three shipping kinds whose names are lowercase, so valueOf needs lowercase text to find
 * them.
 */
package com.obvizo.shopcompanionapp.orders.models.enumerations

enum class ShippingType {
    pickup,
    transport,
    zipcode
}
