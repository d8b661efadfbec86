/*
 * Holds the row layout for one order product. ProductIndicator creates it and calls initUI with a
 * ProductUIParameters to style the name. Its refreshCell then fills the image, name, options,
 * quantity and price into this cell's views by id.
 */
package com.obvizo.shopcompanionapp.orders.details.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R

class DetailsProductCell : RelativeLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.order_details_product_list, this, true)
    }

    fun initUI(uiParams: ProductUIParameters) {
        // This sets only the typeface of the name, and refreshCell sets its text separately. The
        // text therefore keeps this style across rebinds unless initUI runs again.
        findViewById<TextView>(R.id.textViewProductName).setTypeface(uiParams.productNameTypeface)
    }

    /**
     * The default is Typeface.DEFAULT_BOLD, the one used when ProductIndicator.getUIParameters
     * builds this with no arguments.
     */
    data class ProductUIParameters(
        val productNameTypeface: Typeface = Typeface.DEFAULT_BOLD
    ) : BaseUIParameters()
}
