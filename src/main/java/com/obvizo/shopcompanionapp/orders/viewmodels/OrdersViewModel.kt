/*
 * Keeps three order lists as LiveData (pending, closed and cancelled) and fills them from
 * OrdersManager on IO-dispatcher coroutines, publishing every result with postValue. loadOrders
 * appends a page to the current list and re-sorts it, refreshList replaces the list with page 1,
 * and updateOrderStatus edits the matching list after the server confirms a change. Each load
 * picks its list from the first entry of the status list it is given, and sets mLoadingStatus to
 * DONE when it finishes. Lists are read through .value on a background thread, so a read can miss
 * a post that has not been delivered yet.
 */
package com.obvizo.shopcompanionapp.orders.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.orders.managers.OrdersManager
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.classes.OrderActionChange
import com.obvizo.shopcompanionapp.orders.models.enumerations.LoadingStatus
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderActions
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrdersViewModel: ViewModel() {
    companion object {
        /**
         * Key that updateOrderStatus looks for in the server response; only a response containing
         * it counts as success and changes local state.
         */
        const val STATUS = "status"
    }

    /**
     * Receives every load whose first status is neither DELIVERED nor CANCELLED; updateOrderStatus
     * also changes PENDING and FULFILLED orders here.
     */
    val mPendingOrders: MutableLiveData<ArrayList<Order>> = MutableLiveData<ArrayList<Order>>()

    val mClosedOrders: MutableLiveData<ArrayList<Order>> = MutableLiveData<ArrayList<Order>>()

    val mCancelledOrders: MutableLiveData<ArrayList<Order>> = MutableLiveData<ArrayList<Order>>()

    /**
     * Posted only when a page holds at least one order, so an empty page leaves the previous value
     * in place.
     */
    val mNextPage: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * This class only ever posts DONE here, after a load or refresh ends, whether or not data
     * arrived.
     */
    val mLoadingStatus: MutableLiveData<LoadingStatus> = MutableLiveData<LoadingStatus>()

    /**
     * One event per server-confirmed status change, carrying the order id and the action that
     * matches the new status.
     */
    val mOrderAction: MutableLiveData<OrderActionChange> = MutableLiveData<OrderActionChange>()

    val mSearchText: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Filled by getNumberPendingOrders from the count the server reports.
     */
    val mNumberPendingOrders: MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * Carries the single order fetched by searchOrderById.
     */
    val mOrderPushNotification: MutableLiveData<Order> = MutableLiveData<Order>()

    /**
     * orderStatus must hold at least one entry. The fetched page is merged with the current list
     * and the result is sorted. For example, 10 closed orders plus a 5-order page gives 15 sorted
     * orders. A null or empty result posts nothing except DONE.
     */
    public fun loadOrders(pageNumber: Int, orderStatus: ArrayList<String>, searchText: String = ""){
        CoroutineScope(Dispatchers.IO).launch {
            val ordersInfo = OrdersManager.loadOrdersInfo(pageNumber, orderStatus, searchText)
            if (ordersInfo != null){
                if(ordersInfo.ordersList.size > 0){
                    mNextPage.postValue(ordersInfo.nextPage)
                    // The list is chosen by comparing the first status with the enum's toString,
                    // so any other entries do not affect which list is used.
                    if(orderStatus[0] == OrderStatus.DELIVERED.toString()){
                        if(mClosedOrders.value != null)
                            // Existing orders are appended after the new page, so the final order
                            // comes from sortList and not from arrival order.
                            ordersInfo.ordersList.addAll(mClosedOrders.value!!)
                        ordersInfo.ordersList = OrdersManager.sortList(ordersInfo.ordersList)
                        mClosedOrders.postValue(ordersInfo.ordersList)
                    }
                    else if(orderStatus[0] == OrderStatus.CANCELLED.toString()){
                        if(mCancelledOrders.value != null)
                            ordersInfo.ordersList.addAll(mCancelledOrders.value!!)
                        ordersInfo.ordersList = OrdersManager.sortList(ordersInfo.ordersList)
                        mCancelledOrders.postValue(ordersInfo.ordersList)
                    }
                    else{
                        if(mPendingOrders.value != null)
                            ordersInfo.ordersList.addAll(mPendingOrders.value!!)
                        ordersInfo.ordersList = OrdersManager.sortList(ordersInfo.ordersList)
                        mPendingOrders.postValue(ordersInfo.ordersList)
                    }
                }
            }

            // Posted on every path, including a null or empty result, so the loading indicator
            // always stops.
            mLoadingStatus.postValue(LoadingStatus.DONE)
        }
    }

    /**
     * Always asks for page 1 and replaces the chosen list. Unlike loadOrders, an empty result is
     * still posted, which empties the list.
     */
    public fun refreshList(orderStatus: ArrayList<String>, searchText: String = ""){
        CoroutineScope(Dispatchers.IO).launch {
            val resultPage = 1
            var ordersInfo = OrdersManager.loadOrdersInfo(resultPage, orderStatus, searchText)
            if (ordersInfo != null){
                OrdersManager.sortList(ordersInfo.ordersList)
                mNextPage.postValue(ordersInfo.nextPage)
                if(orderStatus[0] == OrderStatus.DELIVERED.toString()){
                    if(mClosedOrders.value != null)
                        // Clears the old list in place, so anyone still holding that reference
                        // sees it empty even before the new list is delivered.
                        mClosedOrders.value!!.clear()
                    mClosedOrders.postValue(ordersInfo.ordersList)
                }
                else if(orderStatus[0] == OrderStatus.CANCELLED.toString()){
                    if(mCancelledOrders.value != null)
                        mCancelledOrders.value!!.clear()
                    mCancelledOrders.postValue(ordersInfo.ordersList)
                }
                else{
                    if(mPendingOrders.value != null)
                        mPendingOrders.value!!.clear()
                    mPendingOrders.postValue(ordersInfo.ordersList)
                }
            }

            mLoadingStatus.postValue(LoadingStatus.DONE)
        }
    }

    /**
     * Sends the change to the server, then edits the list the order currently sits in. A PENDING
     * order moved to FULFILLED, or a FULFILLED one moved to PENDING, stays in the pending list
     * with its status changed. Any other move removes it. The order is never added to a
     * destination list, which fills again on the next load.
     */
    public fun updateOrderStatus(order: Order, newOrderStatus: OrderStatus) {
        CoroutineScope(Dispatchers.IO).launch {
            val statusResponse = OrdersManager.changeOrderStatus(order.internalId.toString(), newOrderStatus)
            if(statusResponse != null){
                if(statusResponse.has(STATUS)){
                    when(order.currOrderStatus){
                        OrderStatus.PENDING -> {
                            // An absent or empty list is skipped, so an order that is not loaded
                            // locally still produces the action event below.
                            if(mPendingOrders.value != null && mPendingOrders.value!!.isNotEmpty()){
                                var newOrders: ArrayList<Order>
                                if(newOrderStatus == OrderStatus.FULFILLED)
                                    newOrders = changeElementState( mPendingOrders.value!!, order.internalId, newOrderStatus)
                                else
                                    newOrders = removeElement(mPendingOrders.value!!, order.internalId)
                                // The posted list is the same object that was mutated, not a copy.
                                mPendingOrders.postValue(newOrders)
                            }
                        }
                        OrderStatus.FULFILLED -> {
                            if(mPendingOrders.value != null && mPendingOrders.value!!.isNotEmpty()){
                                var newOrders: ArrayList<Order>
                                if(newOrderStatus == OrderStatus.PENDING)
                                    newOrders = changeElementState( mPendingOrders.value!!, order.internalId, newOrderStatus)
                                else
                                    newOrders = removeElement(mPendingOrders.value!!, order.internalId)
                                mPendingOrders.postValue(newOrders)
                            }
                        }
                        OrderStatus.DELIVERED ->{
                            if(mClosedOrders.value != null && mClosedOrders.value!!.isNotEmpty()){
                                var newOrders: ArrayList<Order>
                                newOrders = removeElement(mClosedOrders.value!!, order.internalId)
                                mClosedOrders.postValue(newOrders)
                            }
                        }
                        OrderStatus.CANCELLED ->{
                            if(mCancelledOrders.value != null && mCancelledOrders.value!!.isNotEmpty()){
                                var newOrders: ArrayList<Order>
                                newOrders = removeElement(mCancelledOrders.value!!, order.internalId)
                                mCancelledOrders.postValue(newOrders)
                            }
                        }
                    }

                    // The event depends only on the new status; DELIVERED is reported as
                    // ORDER_CLOSED.
                    when(newOrderStatus){
                        OrderStatus.PENDING -> {
                            mOrderAction.postValue(OrderActionChange(order.internalId, OrderActions.ORDER_PENDING))
                        }
                        OrderStatus.FULFILLED -> {
                            mOrderAction.postValue(OrderActionChange(order.internalId, OrderActions.ORDER_FULFILLED))
                        }
                        OrderStatus.DELIVERED ->{
                            mOrderAction.postValue(OrderActionChange(order.internalId, OrderActions.ORDER_CLOSED))
                        }
                        OrderStatus.CANCELLED -> {
                            mOrderAction.postValue(OrderActionChange(order.internalId, OrderActions.ORDER_CANCELLED))
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the order only if the server returns one; a missing order posts nothing.
     */
    fun searchOrderById(orderID: String){
        CoroutineScope(Dispatchers.IO).launch {
            // A non-numeric orderID posts nothing.
            var newOrder = OrdersManager.loadSingleOrder(orderID.toIntOrNull() ?: return@launch)
            if(newOrder != null)
                mOrderPushNotification.postValue(newOrder)
        }
    }

    /**
     * A suspend function that runs in the caller's coroutine context. It returns without a request
     * unless LoginManager reports LOGGEDIN.
     */
    suspend fun getNumberPendingOrders(){
        if(LoginManager.loggedIn.value != LoginStatus.LOGGEDIN)
            return

        var pendingOrderStatus = arrayListOf<String> ()
        pendingOrderStatus.add(OrderStatus.PENDING.toString())
        val resultPage = 1
        var ordersInfo = OrdersManager.loadOrdersInfo(resultPage, pendingOrderStatus, "", 1)
        if (ordersInfo != null){
            // Posts the total count from the response, not the size of the returned page.
            mNumberPendingOrders.postValue(ordersInfo.count)
        }
    }

    /**
     * postValue lets this be called from any thread; observers get the latest text on the main
     * thread.
     */
    public fun changeSearchText(searchText: String){
        mSearchText.postValue(searchText)
    }

    /**
     * Mutates ordersArray in place and returns the same list. Only the first order with a matching
     * id is removed, and if nothing matches the list comes back unchanged.
     */
    private fun removeElement(ordersArray: ArrayList<Order>, orderID: Int): ArrayList<Order>{
        var itemToDelete: Order? = null
        for(order in ordersArray){
            if(order.internalId == orderID){
                itemToDelete = order
                break
            }
        }

        if(itemToDelete != null)
            ordersArray.remove(itemToDelete)
        return ordersArray
    }

    /**
     * Sets the new status on the first order with a matching id, in place; the list's order and
     * size do not change.
     */
    private fun changeElementState(ordersArray: ArrayList<Order>, orderID: Int, newOrderStatus: OrderStatus): ArrayList<Order>{
        for(order in ordersArray){
            if(order.internalId == orderID){
                order.currOrderStatus = newOrderStatus
                break
            }
        }
        return ordersArray
    }
}
