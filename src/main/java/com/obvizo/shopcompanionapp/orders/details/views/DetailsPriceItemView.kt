/*
 * Builds the price section view. It inflates order_details_prices into this LinearLayout and then
 * stacks the content vertically. No data is bound here, and its parameters object is one shared
 * instance.
 */
package com.obvizo.shopcompanionapp.orders.details.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R

class DetailsPriceItemView : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.order_details_prices, this, true)
        // This is set after inflation, yet it still applies to the children on the next layout
        // pass. It overrides the LinearLayout default of horizontal.
        orientation = VERTICAL
    }

    object PricesUIParameters : BaseUIParameters()
}
