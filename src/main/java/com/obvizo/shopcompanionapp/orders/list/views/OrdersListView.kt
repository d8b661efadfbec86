/*
 * Builds the orders screen container by inflating orders_list_component into this RelativeLayout.
 * It then configures two child views: the order recycler list and the state tab bar. All three
 * constructors run the same setup.
 */
package com.obvizo.shopcompanionapp.orders.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.shopcompanionapp.R
import com.google.android.material.tabs.TabLayout

class OrdersListView : RelativeLayout {
    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.orders_list_component, this, true)

        // Turning off nested scrolling stops the list from sending nested scroll events to a
        // scrolling parent.
        findViewById<GBRecyclerView>(R.id.ordersListRecycler).isNestedScrollingEnabled = false
        // GRAVITY_FILL stretches the tabs across the available width instead of centering them.
        findViewById<TabLayout>(R.id.statesTabLayout).tabGravity = TabLayout.GRAVITY_FILL
    }
}
