/*
 * Lists delivered orders: getOrderStatus reports the DELIVERED status as a one-item list, and
 * getListObservable attaches listObserver to the view model's closed-orders data. Each emission
 * shows or hides the no-results layout and hands the orders to listOrders.
 */
package com.obvizo.shopcompanionapp.orders.list.fragments

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus

class ConcludedOrdersFragment : OrdersBaseFragment() {
    
    override fun getOrderStatus(): ArrayList<String> = arrayListOf(OrderStatus.DELIVERED.toString())
    
    override fun getListObservable() {
        // Bound to the view's lifecycle, so the observer stops with the view.
        ordersViewModel.mClosedOrders.observe(viewLifecycleOwner, listObserver)
    }
    
    private val listObserver = object : Observer<MutableList<Order>?> {
        override fun onChanged(list: MutableList<Order>?) {
	        if (list!!.isEmpty())
		        requireView().findViewById<LinearLayout>(R.id.noResultsLayout).visibility = View.VISIBLE
	        else requireView().findViewById<LinearLayout>(R.id.noResultsLayout).visibility = View.GONE
	        listOrders!!.addListData(list, true)
        }
    }
    
}
