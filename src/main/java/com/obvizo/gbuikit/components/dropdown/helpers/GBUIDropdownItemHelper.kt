package com.obvizo.gbuikit.components.dropdown.helpers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUIDropdownItemStyle

/**
 * Helper class to inflate the item of a GBUIDropdown with a GBUIDropdownItemStyle
 */
class GBUIDropdownItemHelper(var dropdownStyle: GBUIDropdownItemStyle, context: Context) {
    var itemView: View? = null
    var context: Context = context

    /**
     * Inflates an item view and returns it.
     * @param itemValue The value of the item to be displayed.
     * @param isSelected Whether the item is currently selected or not.
     * @return The inflated item view.
     */
    fun getDropdownItemView(itemValue: String?, isSelected: Boolean): View {
        val layoutInflater = LayoutInflater.from(context)
        // A null parent means the root's layout_* attributes from the XML are not applied. Every
        // call inflates a fresh row and replaces itemView.
        itemView = layoutInflater.inflate(R.layout.gb_dropdown_item, null, false)
        val dropdownItemTextView: GBUITextView = itemView!!.findViewById(R.id.viewDropdownItemText)

        // A null value shows as empty text rather than the literal "null".
        dropdownItemTextView.text = itemValue ?: ""

        // Colours are fixed at inflation, so a row only reflects a selection change once it is
        // built again.
        dropdownItemTextView.setTextColor(
            if (isSelected) dropdownStyle.selectedItemColor.toInt() else dropdownStyle.itemColor.toInt()
        )
        itemView!!.setBackgroundColor(
            if (isSelected) dropdownStyle.selectedItemBackgroundColor.toInt() else dropdownStyle.itemBackgroundColor.toInt()
        )

        // StateListDrawable uses the first entry that matches. The pressed entry must stay first
        // so it wins while the row is touched.
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(dropdownStyle.pressedStateItemColor.toInt()))

        // The not-pressed entry repeats the resting colour chosen above, so the row returns to it
        // when released.
        states.addState(
            intArrayOf(-android.R.attr.state_pressed), if (isSelected) ColorDrawable(
                dropdownStyle.selectedItemBackgroundColor.toInt()
            ) else ColorDrawable(dropdownStyle.itemBackgroundColor.toInt())
        )

        itemView!!.setBackground(states)

        return itemView!!
    }
}
