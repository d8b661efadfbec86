/*
 * Shows a list of status strings as a one-column linear list, with one ChangeStatusIndicator row
 * for each string.
 */
package com.obvizo.shopcompanionapp.orders.details.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.orders.details.indicators.ChangeStatusIndicator

class ChangeStatusAdapter(context: Context, adapterConfigs: GBBaseAdapterConfigs) : GBBaseRecyclerAdapter<String>(context, adapterConfigs) {

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType? {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    /**
     * cleanListBefore is ignored and true is always passed on, so each call replaces the rows
     * instead of appending to them. A null list throws.
     */
    override fun addListData(listData: MutableList<String>?, cleanListBefore: Boolean) {
        val indicators : MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()

        listData!!.forEach {
            indicators.add(ChangeStatusIndicator(it))
        }

        addGBListIndicators(indicators, true)
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}
