/*
 * Builds a fixed view by inflating the change_status_cell layout into itself at construction. It
 * takes no data and has no setters, and its parameters object is one shared instance with no
 * settings.
 */
package com.obvizo.shopcompanionapp.orders.details.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R

class ChangeStatusItemView : RelativeLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every constructor runs this block after its superclass call, so the layout is in place
     * whichever constructor is used.
     */
    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Passing true as attachToRoot makes this RelativeLayout the parent of the inflated
        // content.
        LayoutInflater.from(context).inflate(R.layout.change_status_cell, this, true)
    }

    object ChangeStatusUIParameters : BaseUIParameters()
}
