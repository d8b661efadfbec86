package com.obvizo.gbuikit.components.dropdown.spinner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.components.dropdown.helpers.GBUIDropdownItemHelper
import com.obvizo.gbuikit.components.dropdown.helpers.GBUISpinnerHelper
import com.obvizo.gbuikit.styles.GBUIDropdownItemStyle
import com.obvizo.gbuikit.styles.GBUISpinnerStyle

/**
 * `GBUISpinnerArrayAdapter` is an adapter for spinner elements with custom styling.
 *
 * This adapter handles the display of dropdown items and allows customization of the spinner's style.
 *
 * @param context The context used to create the spinner.
 */
class GBUISpinnerArrayAdapter(context: Context) :
    ArrayAdapter<GBUIDropdownItem>(context, R.layout.gb_dropdown_selected_item) {

    private var spinnerHelper: GBUISpinnerHelper? = null
    /**
     * Starts as an empty-valued placeholder so getView has a value before any label or selection
     * is set.
     */
    private var selectedItem: GBUIDropdownItem? = GBUIDropdownItem("")
    val itemsList: ArrayList<GBUIDropdownItem> = ArrayList()
    var label: String? = ""
        set(value) {
            // Null is ignored. A non-null label also replaces selectedItem, so the closed spinner
            // shows the label text.
            if (value != null) {
                selectedItem = GBUIDropdownItem(value)
                field = value
            }
        }
    var spinnerStyle: GBUISpinnerStyle = GBUISpinnerStyle(context)
    var dropdownItemStyle: GBUIDropdownItemStyle = GBUIDropdownItemStyle(context)

    /**
     * Initializes the adapter and sets up the drop-down layout resource for items.
     */
    init {
        setDropDownViewResource(R.layout.gb_dropdown_item)
    }

    /**
     * Returns the custom view for the selected item, using the `GBUISpinnerHelper` class for styling.
     *
     * @param position The position of the selected item in the list.
     * @param convertView The view to write the item data to (if not null, it can be reused).
     * @param parent The parent view of this `View`.
     * @return The customized view of the selected item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new helper is kept per call, so updateState always acts on the arrow from the most
        // recently built spinner view.
        spinnerHelper = GBUISpinnerHelper(spinnerStyle, context)
        return spinnerHelper!!.getSpinnerView(parent, selectedItem!!.value)
    }

    /**
     * Updates the state of the arrow (opened/closed) based on the spinner's state.
     *
     * @param isOpen `true` if the spinner is open, `false` if it is closed.
     */
    fun updateState(isOpen: Boolean) {
        // Does nothing before getView has run or when arrow updates are disabled.
        if (spinnerHelper?.getArrowImageView() != null && spinnerStyle.updateArrowStateEnabled) {
            if (isOpen) {
                // A 180° rotation points the arrow the other way while the list is open.
                spinnerHelper!!.getArrowImageView()!!.setRotation(180f)
            } else {
                spinnerHelper!!.getArrowImageView()!!.rotation = 0f
            }
        }
    }

    /**
     * Returns the view for each item in the dropdown list.
     *
     * @param position The position of the item within the adapter's data set.
     * @param convertView The view to write the item data to (if not null, it can be reused).
     * @param parent The parent view of this `View`.
     * @return A `View` corresponding to the item in the drop-down list.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var isChecked = false

        // Matching compares values ignoring case. For example, "Paris" is checked when the
        // selected value is "paris", and several rows can be checked at once.
        if (itemsList.size != 0 && getItem(position) != null && selectedItem!!.value.equals(getItem(position)!!.value, ignoreCase = true)) {
            isChecked = true
        }

        val itemHelper = GBUIDropdownItemHelper(dropdownItemStyle, context)

        return itemHelper.getDropdownItemView(getItem(position)?.value, isChecked)
    }

    /**
     * Sets the list of items to be displayed in the spinner.
     *
     * @param items The list of `GBUIDropdownItem` items.
     */
    fun setItemList(items: ArrayList<GBUIDropdownItem>?) {
        // A null list keeps the current items but still notifies, so views are rebuilt.
        if (items != null) {
            this.itemsList.clear()
            this.itemsList.addAll(items)
        }

        notifyDataSetChanged()
    }

    /**
     * Sets the currently selected item and refreshes the spinner.
     *
     * @param selectedItem The item to mark as selected.
     */
    fun setSelectedItem(selectedItem: GBUIDropdownItem) {
        this.selectedItem = selectedItem
        notifyDataSetChanged()
    }

    /**
     * Returns the number of items in the spinner. If the list is empty, returns 1.
     *
     * @return The number of items in the spinner.
     */
    override fun getCount(): Int {
        // An empty list still reports one row so the spinner has a position to draw the label or
        // selected value in getView, which ignores position.
        return if (itemsList.size == 0) {
            1
        } else {
            itemsList.size
        }
    }

    /**
     * Returns the item at the given position in the list.
     *
     * @param position The position of the item in the list.
     * @return The item at the specified position or `null` if the position is out of bounds.
     */
    override fun getItem(position: Int): GBUIDropdownItem? {
        // Returns null for every position while the list is empty. Otherwise count equals the list
        // size, so only the upper bound is checked.
        return if (itemsList.size > 0 && position < count) {
            itemsList[position]
        } else null
    }
}
