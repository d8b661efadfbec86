/*
 * Lists orders whose status is pending or fulfilled. It relies on the base fragment for paging,
 * refresh and search, and fills its adapter from the view model's pending-orders LiveData.
 */
package com.obvizo.shopcompanionapp.orders.list.fragments

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus

class PendingOrdersFragment : OrdersBaseFragment() {

    override fun getOrderStatus(): ArrayList<String> = arrayListOf(
            OrderStatus.PENDING.toString(),
            OrderStatus.FULFILLED.toString()
    )

    override fun getListObservable() {
        ordersViewModel.mPendingOrders.observe(viewLifecycleOwner, listObserver)
    }

    private val listObserver = object : Observer<List<Order>?> {
        override fun onChanged(t: List<Order>?) {
            // An empty list shows the no-results layout, whose message the base class sets from
            // the search text; the adapter receives the list even when it is empty.
            if (t!!.isEmpty())
                requireView().findViewById<LinearLayout>(R.id.noResultsLayout).visibility =
                        View.VISIBLE
            else
                requireView().findViewById<LinearLayout>(R.id.noResultsLayout).visibility =
                        View.GONE
            listOrders!!.addListData(t as MutableList<Order>, true)
        }

    }
}
