/*
 * Lists five order action constants, each a plain value without data.
 */
package com.obvizo.shopcompanionapp.orders.models.enumerations

enum class OrderActions {
    ORDER_PENDING, ORDER_FULFILLED, ORDER_CLOSED, ORDER_CANCELLED, CONCLUDED
}
