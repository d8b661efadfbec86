/*
 * Turns one Order into the rows of the order-detail screen, shown in a linear one-column list
 * built by GBBaseRecyclerAdapter.
 */
package com.obvizo.shopcompanionapp.orders.details.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.orders.details.indicators.AcquisitionIndicator
import com.obvizo.shopcompanionapp.orders.details.indicators.InformationIndicator
import com.obvizo.shopcompanionapp.orders.details.indicators.PricesIndicator
import com.obvizo.shopcompanionapp.orders.details.indicators.ProductIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Order

/**
 * Shows one order in a single column: information, one row per product, prices, then
 * AcquisitionIndicator.
 */
class DetailsContainerAdapter(context: Context, adapterConfigs: GBBaseAdapterConfigs) : GBBaseRecyclerAdapter<Order>(context, adapterConfigs) {

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType? {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    override fun addListData(listData: MutableList<Order>?, cleanListBefore: Boolean) {
        val indicators : MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()
        // Only the first order is used and any others are ignored. An empty list throws
        // IndexOutOfBoundsException and a null list throws NullPointerException.
        val order = listData!![0]

        indicators.add(InformationIndicator(order))

        order.products.forEach {
            indicators.add(ProductIndicator(it))
        }

        // For an order with 3 products this adds 6 rows: information, three product rows, prices
        // and acquisition.
        indicators.add(PricesIndicator(order))
        indicators.add(AcquisitionIndicator(order))

        // Unlike ChangeStatusAdapter, this passes on the caller's cleanListBefore, so false
        // appends these rows after the rows already shown.
        addGBListIndicators(indicators, cleanListBefore)
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}
