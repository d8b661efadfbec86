/*
 * Provides the single-text header cell used by both indicators. It inflates title_item_view into
 * itself in every constructor. initUI then applies a TitleUIParameters color and size to the
 * txtViewOrdersTitle text view.
 */
package com.obvizo.shopcompanionapp.orders.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication

class TitleItemView : LinearLayout {
    /**
     * The context is force-unwrapped, so a null context throws before inflation.
     */
    constructor(context: Context?) : super(context!!) {
        LayoutInflater.from(context).inflate(R.layout.title_item_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context!!, attrs) {
        LayoutInflater.from(context).inflate(R.layout.title_item_view, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.title_item_view, this, true)
    }

    /**
     * Only color and size are applied here; the text and typeface are set later by the indicators'
     * refreshCell.
     */
    fun initUI(uiParams: TitleUIParameters) {
        findViewById<TextView>(R.id.txtViewOrdersTitle).setTextColor(uiParams.textColor)
        // The TextView textSize property is read in scaled pixels, so 18f means 18sp.
        findViewById<TextView>(R.id.txtViewOrdersTitle).textSize = uiParams.textSize
    }

    /**
     * The fields are vars so the indicators can override the color and size after construction.
     * They do so in getUIParameters, for example setting textSize to 12f or 14f.
     */
    data class TitleUIParameters(
            var textColor: Int = ContextCompat.getColor(
                    GBApplication.applicationObj.applicationContext,
                    R.color.colorDaysIndicator
            ),
            var textSize: Float = 18f
    ) : BaseUIParameters()
}
