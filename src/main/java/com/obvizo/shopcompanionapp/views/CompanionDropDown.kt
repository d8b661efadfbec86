/*
 * A vertical LinearLayout that fills itself from companion_dropdown_list; every constructor
 * inflates and then sets the orientation, so the view ends up the same whether it is built in code
 * or from XML.
 */
package com.obvizo.shopcompanionapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obvizo.shopcompanionapp.R

class CompanionDropDown : LinearLayout {

    constructor(context: Context?) : super(context) {
        inflateLayout()
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
        orientation = VERTICAL
    }

    private fun inflateLayout(){
        // Passing this with attachToRoot true adds the inflated children directly to this view.
        LayoutInflater.from(context).inflate(R.layout.companion_dropdown_list, this, true)
    }

}
