package com.obvizo.gbuikit.styles

import android.content.Context
import androidx.core.content.ContextCompat
import com.obvizo.gbuikit.R

/**
 * Dropdown Item style
 * - itemColor: text color for normal state
 * - itemBackgroundColor: background color for normal state
 * - selectedItemColor: text color for selected state
 * - selectedItemBackgroundColor: background color for selected state
 * - pressedStateItemColor: background color for pressed state
 */
open class GBUIDropdownItemStyle(context: Context) {

    /**
     * All defaults are resolved once from the context's color resources, and the context is not
     * kept. Later resource or theme changes appear only if these properties are reassigned.
     */
    var itemColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_item))
    var itemBackgroundColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_item_background))
    var selectedItemColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_selected_item))
    var selectedItemBackgroundColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdown_selected_item_background))
    /**
     * Background color applied while an item is pressed, not a text color.
     */
    var pressedStateItemColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.dropdwon_pressed_item_background))
}
