/*
 * Pairs an order id with an action; as a data class, equality compares both fields.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderActions

data class OrderActionChange(val orderId : Int, val action: OrderActions)
