/*
 * Builds the order information view. Its layout is inflated at construction, and initUI then
 * restyles the receipt button from a DetailsUIParameters. Each parameter is a resource id, not a
 * resolved colour or drawable, so initUI turns it into a value with the view's own context.
 */
package com.obvizo.shopcompanionapp.orders.details.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R

class DetailsItemView : RelativeLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.order_details_informations, this, true)
    }

    /**
     * Call only after construction, when buttonGetReceipt already exists from the inflated layout.
     * Calling it again replaces the earlier colour and background.
     */
    fun initUI(uiParams: DetailsUIParameters) {
        findViewById<GBUIButton>(R.id.buttonGetReceipt).titleView.setTextColor(ContextCompat.getColor(context, uiParams.textColorButtonReceipt))
        findViewById<GBUIButton>(R.id.buttonGetReceipt).background = ContextCompat.getDrawable(context, uiParams.backgroundButtonReceipt)
    }

    /**
     * Both fields hold resource ids, so a colour value put in textColorButtonReceipt would be read
     * as an id. Defaults keep the tab text colour and the receipt drawable.
     */
    data class DetailsUIParameters(
        val textColorButtonReceipt : Int = R.color.colorTabLayoutText,
        val backgroundButtonReceipt : Int = R.drawable.button_receipt_drawable,
        ): BaseUIParameters()
}
