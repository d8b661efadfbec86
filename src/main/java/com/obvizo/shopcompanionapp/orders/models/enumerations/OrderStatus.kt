/*
 * Defines four order statuses as plain constants with no attached data.
 */
package com.obvizo.shopcompanionapp.orders.models.enumerations

enum class OrderStatus {
    PENDING,
    FULFILLED,
    DELIVERED,
    CANCELLED
}
