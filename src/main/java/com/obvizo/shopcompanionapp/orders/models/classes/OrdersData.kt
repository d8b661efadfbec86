/*
 * Wraps one page of orders, reading "next" and "count" from the response, while the order list is
 * supplied already parsed.
 */
package com.obvizo.shopcompanionapp.orders.models.classes

import org.json.JSONObject

class OrdersData(jsonObject: JSONObject, orderList: ArrayList<Order>) {
    val nextPage = jsonObject.optString(NEXT_PAGE)
    val count = jsonObject.optInt(COUNT)
    var ordersList = orderList

    companion object {
        private const val NEXT_PAGE = "next"
        private const val COUNT = "count"
    }
}
