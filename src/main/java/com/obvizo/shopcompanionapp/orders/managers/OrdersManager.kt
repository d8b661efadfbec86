/*
 * Fetches shop orders from a remote commerce API, loads a single order, changes an order's status,
 * and sorts order lists for display. Each request URL is built from API_REQUEST_URL plus the
 * shop's webzineId from ShopInfoManager, carries the access token header from setHeaders, and is
 * sent only after a connectivity check. A successful body's first line is parsed as JSON. On a bad
 * request, the body's error_code decides: the four authentication codes trigger
 * LoginManager.refreshToken and a retry of the same call, while other codes post
 * LoginStatus.ERROR. Shop info and authentication tokens must be loaded before any call, because
 * both are force-unwrapped.
 */
package com.obvizo.shopcompanionapp.orders.managers

import android.widget.Toast
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.network.GBNetworkManager
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.classes.OrdersData
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.utils.AppUtils
import com.obvizo.shopcompanionapp.utils.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

object OrdersManager {

    /**
     * A getter, so the system property is read on every access; setting "companion.server"
     * replaces the base host, and the fixed API path is appended after it.
     */
    val API_REQUEST_URL get() = System.getProperty("companion.server", "https://commerce.api.example") + "/commerceapi/v1/companion/order/"
    private const val ORDERS = "results"
    private const val PAGE = "page"
    private const val PER_PAGE = "per_page"
    /**
     * Kept as a string because it goes straight into the string-valued request parameter map.
     */
    private const val DEFAULT_PER_PAGE = "100"
    private const val KEYWORD = "keyword"
    private const val STATUS = "status"
    /**
     * Status value that populateList uses to leave orders out of the loaded list.
     */
    private const val EXPIRED_ORDER = "EXPIRED"
    private const val ORDER_ID = "order_id"
    private const val TOKEN = "token"


    // AUTHENTICATION ERROR CODES
    private const val ERROR_CODE = "error_code"
    /**
     * Compared as strings against the error_code field of a failed response; these four codes lead
     * to a token refresh and a retry, and any other code logs the user out.
     */
    private const val AUTHENTICATION_COMMERCE_FAILED = "1999"
    private const val AUTHENTICATION_USER_FAILED = "2101"
    private const val AUTHENTICATION_USER_INVALID_TOKEN = "2103"
    private const val EXPIRED_TOKEN_CODE = "3104"


    /**
     * Loads one page of orders, optionally filtered by statuses and a keyword. A number of -1
     * means the default page size, and an empty searchTerm sends no keyword. Returns OrdersData
     * holding the raw JSON and the filtered order list, or null when offline or on an
     * unrecoverable error.
     */
    suspend fun loadOrdersInfo(
        pageNumber: Int,
        orderStatus: ArrayList<String>,
        searchTerm :String = "",
        number : Int = -1
    ): OrdersData?
    {
        // Throws if shop info has not been loaded yet.
        val orderComponentId = ShopInfoManager.mShopInfo.value!!.webzineId
        val apiRequest = "$API_REQUEST_URL$orderComponentId/order/"

        val parametersMap = HashMap<String, String>()

        // For example, number = 20 sends per_page "20", while the default -1 sends "100".
        if (number == -1) {
            parametersMap[PER_PAGE] = DEFAULT_PER_PAGE
        } else {
            parametersMap[PER_PAGE] = number.toString()
        }
        parametersMap[PAGE] = pageNumber.toString()

        // Statuses go in a separate list-valued map so the network layer can send several values
        // under one key; an empty orderStatus leaves this map empty and applies no status filter.
        val filtersMap : HashMap<String, ArrayList<String>> = HashMap()
        if (!orderStatus.isEmpty()) {
            filtersMap[STATUS] = ArrayList()
            for (status in orderStatus) {
                filtersMap[STATUS]!!.add(status)
            }
        }

        if (searchTerm != "")
        {
            parametersMap[KEYWORD] = searchTerm
        }

        val headers = setHeaders()
        // The headers are built before this check, so a missing token throws even when offline.
        return if (AppUtils.checkInternetConnection()) {
            val responseObject = GBNetworkManager.doGETRequestWithParams(apiRequest, parametersMap,filtersMap ,headers, 20000)
            if (!responseObject.isBadRequest) {
                // Only the first line of the body is read and parsed as the JSON response.
                val jsonResponse = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine())
                OrdersData(jsonResponse, populateList(jsonResponse))
            } else {
                if (responseObject.responseContent != null) {
                    val errorCode = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine()).optString(ERROR_CODE)
                    // The when is used as an expression, so the value of the chosen branch becomes
                    // this method's result.
                    when (errorCode) {
                        AUTHENTICATION_COMMERCE_FAILED,
                            AUTHENTICATION_USER_FAILED,
                            AUTHENTICATION_USER_INVALID_TOKEN,
                            EXPIRED_TOKEN_CODE -> {
                            // Refresh authentication token
                            val refreshTokenResult = LoginManager.refreshToken()
                            // After a successful refresh, the same arguments are sent again, and
                            // that call's result is returned as this call's result.
                            if (refreshTokenResult) {
                                // Retry with new access token
                                loadOrdersInfo(pageNumber,orderStatus, searchTerm, number)
                            } else {
                                // Log out the User
                                LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                                null
                            }
                        }
                        // If there is a different exception, log out and return null to trigger error
                        else -> {
                            // This also covers a body with no error_code, because optString then
                            // yields an empty string that matches none of the codes.
                            LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                            null
                        }
                    }
                } else {
                    // Unlike the other failures, this path returns null without changing the login
                    // status.
                    null // BadRequest Exception without an error content to read
                }
            }
        } else {
            // A Toast has to be shown on the main thread, so only this call is switched to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) { Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_LOADING_ORDERS), Toast.LENGTH_LONG).show() }
            null
        }
    }

    /**
     * Fetches one order through the order-list endpoint, filtered by order_id, and returns the
     * first result. An orderID of -1 sends no filter, so the first order of the unfiltered list
     * comes back.
     */
    suspend fun loadSingleOrder(orderID: Int): Order? {
        val orderComponentId = ShopInfoManager.mShopInfo.value!!.webzineId
        val apiRequest = API_REQUEST_URL + orderComponentId + "/order/"

        val parametersMap = HashMap<String, String>()
        if (orderID != -1)
        {
            parametersMap[ORDER_ID] = orderID.toString()
        }
        // Set the token header
        val headers = setHeaders()
        // Make the GET request
        return if(AppUtils.checkInternetConnection()) {
            val responseObject = GBNetworkManager.doGETRequestWithParams(apiRequest, parametersMap, null, headers)
            if (!responseObject.isBadRequest) {
                // Success - Parse the order list
                val resultsList = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine()).optJSONArray(ORDERS)
                if (resultsList != null)
                {
                    // A missing results array and an empty one both end with the same error toast
                    // and null.
                    if (resultsList.length() > 0) {
                        val jsonOrder = resultsList.optJSONObject(0)
                        Order(jsonOrder)
                    } else {
                        withContext(Dispatchers.Main) { Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_PUSH_ORDER), Toast.LENGTH_LONG).show() }
                        null
                    }

                } else {
                    withContext(Dispatchers.Main) { Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_PUSH_ORDER), Toast.LENGTH_LONG).show() }
                    null
                }
            } else {
                if (responseObject.responseContent != null) {
                    val errorCode = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine()).optString(ERROR_CODE)
                    when (errorCode) {
                        AUTHENTICATION_COMMERCE_FAILED,
                        AUTHENTICATION_USER_FAILED,
                        AUTHENTICATION_USER_INVALID_TOKEN,
                        EXPIRED_TOKEN_CODE -> {
                            // Refresh authentication token
                            val refreshTokenResult = LoginManager.refreshToken()
                            if (refreshTokenResult) {
                                // Retry with new access token
                                loadSingleOrder(orderID)
                            } else {
                                // Log out the User
                                LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                                null
                            }
                        }
                        // If there is a different exception, log out and return null to trigger error
                        else -> {
                            LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                            null
                        }
                    }
                } else {
                    null // BadRequest Exception without an error content to read
                }
            }
        }
        else{
            // The offline case reuses the push-order error message.
            withContext(Dispatchers.Main) { Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_PUSH_ORDER), Toast.LENGTH_LONG).show() }
            null
        }
    }

    /**
     * Sends a PATCH to the order's own URL with a JSON body whose "status" field is
     * orderStatus.toString(). Returns the parsed response, or null on failure; authentication
     * errors follow the same refresh-and-retry path as the loaders.
     */
    suspend fun changeOrderStatus(orderID: String, orderStatus: OrderStatus): JSONObject? {
        val orderComponentId = ShopInfoManager.mShopInfo.value!!.webzineId
        val apiRequest = API_REQUEST_URL + orderComponentId + "/order/" + orderID+"/"
        // Set the token header
        val headers = setHeaders()

        val dataObjectJSON = JSONObject()
        dataObjectJSON.put(STATUS,orderStatus.toString())

        // Make the PATCH request
        return if(AppUtils.checkInternetConnection()) {
            val responseObject = GBNetworkManager.doPATCHRequestJSON(apiRequest, dataObjectJSON, headers)
            if (!responseObject.isBadRequest) {
                // Success
                val jsonResponse = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine())
                jsonResponse
            } else {
                // Failure - retry login in case theres an issue with the auth token
                if (responseObject.responseContent != null) {
                    // Parse the error code from the exception
                    val errorCode = JSONObject(BufferedReader(InputStreamReader(responseObject.responseContent)).readLine()).optString(ERROR_CODE)
                    when (errorCode) {
                        AUTHENTICATION_COMMERCE_FAILED,
                        AUTHENTICATION_USER_FAILED,
                        AUTHENTICATION_USER_INVALID_TOKEN,
                        EXPIRED_TOKEN_CODE -> {
                            // Refresh authentication token
                            val refreshTokenResult = LoginManager.refreshToken()
                            if (refreshTokenResult) {
                                // Retry with new access token
                                changeOrderStatus(orderID,orderStatus)
                            } else {
                                // Log out the User
                                LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                                null
                            }
                        }
                        // If there is a different exception, log out and return null to trigger error
                        else -> {
                            LoginManager.loggedIn.postValue(LoginStatus.ERROR)
                            null
                        }
                    }
                } else {
                    null // BadRequest Exception without an error content to read
                }
            }
        }
        else{
            withContext(Dispatchers.Main) { Toast.makeText(GBApplication.applicationObj.applicationContext, GBApplication.applicationObj.resources.getString(R.string.COMPANION_ERROR_CHANGING_STATE), Toast.LENGTH_LONG).show() }
            null
        }
    }


    /**
     * Builds Order objects from the response's results array. A missing or empty array gives an
     * empty list, and entries whose status is EXPIRED are skipped; for example, three results with
     * one expired give two orders.
     */
    private fun populateList(response: JSONObject) : ArrayList<Order>
    {
        // Initialize orders list
        val ordersList = arrayListOf<Order>()
        // Parse the data
        val resultsList = response.optJSONArray(ORDERS)
        if (resultsList != null)
        {
            if (resultsList.length() > 0) {
                for (index in 0 until resultsList.length()) {
                    val currentOrder = resultsList.optJSONObject(index)
                    if (currentOrder.optString(STATUS) != EXPIRED_ORDER) {
                        ordersList.add(Order(currentOrder))
                    }
                }
            }
        }
        return ordersList
    }

    /**
     * Builds the single token header. It throws if no authentication tokens are held or the access
     * token is null.
     */
    private fun setHeaders(): HashMap<String, String>
    {
        val headers = HashMap<String, String>()
        headers[TOKEN] = LoginManager.authenticationTokens?.accessToken!!
        return headers
    }

    /**
     * Splits orders into ASAP (no delivery slot), today and later groups, sorts each group, then
     * refills the same list in place and returns that same instance.
     */
    fun sortList(ordersList : ArrayList<Order>): ArrayList<Order> {
        val laterOrders = arrayListOf<Order>()
        val ASAPOrders = arrayListOf<Order>()
        val todayOrders = arrayListOf<Order>()

        for (order in ordersList){
            if (order.shippingMethod?.deliverySlot == null){
                ASAPOrders.add(order)
            }else {
                // The slot date is compared with today's date, as produced by DateUtils in
                // DEFAULT_SLOT_DATE_FORMAT; any other date, past or future, falls into the later
                // group.
                if (order.shippingMethod?.deliverySlot?.date == DateUtils.todayDate(DateUtils.DEFAULT_SLOT_DATE_FORMAT)) {
                    todayOrders.add(order)
                } else {
                    laterOrders.add(order)
                }
            }
        }

        // Later orders are ordered by slot date and, within a date, by slot start time; compareBy
        // places null values first.
        laterOrders.sortWith(compareBy({ it.shippingMethod?.deliverySlot?.date }, { it.shippingMethod?.deliverySlot?.slotStart }))
        if (ASAPOrders.size > 1){
            // Higher internalId values come first among orders without a slot.
            ASAPOrders.sortWith (compareByDescending { it.internalId })
        }
        todayOrders.sortWith(compareBy{it.shippingMethod?.deliverySlot?.slotStart})
        // The input is cleared only after all its orders have been copied into the three groups.
        // Callers holding this list will see the new order.
        ordersList.clear()
        // With delivery slots enabled, today's orders come first, then later ones, with ASAP last.
        // Otherwise ASAP orders lead; for example, A (ASAP) and T (today) give [T, A] with slots
        // and [A, T] without.
        if (ShopInfoManager.mShopInfo.value!!.deliverySlots) {
            ordersList.addAll(todayOrders)
            ordersList.addAll(laterOrders)
            ordersList.addAll(ASAPOrders)
        }else{
            ordersList.addAll(ASAPOrders)
            ordersList.addAll(todayOrders)
            ordersList.addAll(laterOrders)
        }

        return ordersList
    }
}
