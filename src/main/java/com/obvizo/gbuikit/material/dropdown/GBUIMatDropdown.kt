/*
 * A RelativeLayout that inflates a selection spinner and drives it through a
 * GBUISpinnerArrayAdapter. The adapter holds the items, the selected item, the label and both
 * style objects. Spinner events arrive through the OnSpinnerEventListener callbacks. A selection
 * is applied to the adapter when auto selection is on and is then passed to the dropdown listener,
 * while open and close only switch the adapter state. Items must be set with setDropdownItems
 * before selectItem or getItem can return anything.
 */
package com.obvizo.gbuikit.material.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatSpinner

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.components.dropdown.spinner.GBUISelectionSpinner
import com.obvizo.gbuikit.components.dropdown.spinner.GBUISpinnerArrayAdapter
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIDropdownItemStyle
import com.obvizo.gbuikit.styles.GBUISpinnerStyle

open class GBUIMatDropdown @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), GBUISelectionSpinner.OnSpinnerEventListener{

    private val LAYOUT_ID = R.layout.gb_dropdown

    private val mSpinnerAdapter: GBUISpinnerArrayAdapter

    /**
     * When false, onItemSelected only reports the position and leaves the adapter's selected item
     * unchanged.
     */
    private var mAutoItemSelection: Boolean = true
    private var dropdownEventListener: GBUIMatDropdown.OnDropdownEventListener? = null

    interface OnDropdownEventListener {
        fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem)
    }

    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        // The non-null assertion throws if the view is built with a null context.
        mSpinnerAdapter = GBUISpinnerArrayAdapter(context!!)

        // The spinner shows this adapter, so the item, selection and style changes made on
        // mSpinnerAdapter below are what the spinner displays.
        findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner).adapter = mSpinnerAdapter
        findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner).setOnSpinnerSelectedEventListener(this)
    }

    /**
     * By default, the dropdown item is selected automatically. Call this method to disable it
     */
    fun setAutoItemSelectionEnabled(enabled: Boolean) {
        mAutoItemSelection = enabled
    }

    fun setDropdownEventListener(onDropdownEventListener: OnDropdownEventListener) {
        dropdownEventListener = onDropdownEventListener
    }


    /** View getters */
    val spinnerSelectorView: AppCompatSpinner
        get() = findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner)

        val spinnerStyle: GBUISpinnerStyle
        get() = mSpinnerAdapter.spinnerStyle

        val dropdownItemStyle: GBUIDropdownItemStyle
        get() = mSpinnerAdapter.dropdownItemStyle


    override fun onItemSelected(position: Int) {
        if (mAutoItemSelection) selectItem(position)
        // The listener receives the item looked up from the adapter at that position, whether or
        // not auto selection applied it.
        dropdownEventListener?.onItemSelected(position, getItem(position)!!)
    }

    override fun onSpinnerOpened() {
        // Tells the adapter the spinner is open; onSpinnerClosed below passes false for the closed
        // state.
        mSpinnerAdapter.updateState(true)
    }

    override fun onSpinnerClosed() {
        mSpinnerAdapter.updateState(false)
    }

    /**
     * Set the items of the dropdown
     * <p><em>Note:</em> Call <code>selectItem</code> to make an item the selected one
     */
    fun setDropdownItems(items: ArrayList<GBUIDropdownItem>) {
        mSpinnerAdapter.setItemList(items)
    }

    /**
     * Select an item by position
     * <p> the selected value is the value at the position
     */
    fun selectItem(position: Int?): Boolean {
        // Null or negative positions return false without asking the adapter, so selectItem(-1)
        // leaves the selection as it was. Otherwise the item is looked up and stored as the
        // selected one.
        if (position != null && position >= 0 && getItem(position) != null) {
            mSpinnerAdapter.setSelectedItem(getItem(position)!!)
            return true
        }
        return false
    }

    /**
     * Set the selected value
     * <p><em>Note:</em> Does not select an item within the dropdown items
     */
    fun setSelectedValue(value: String) {
        // The new item wraps only the string, so the shown value may match none of the list
        // entries.
        mSpinnerAdapter.setSelectedItem(GBUIDropdownItem(value))
    }

    /**
     * Return an item at a specific position
     */
    fun getItem(position: Int?): GBUIDropdownItem? {
        // Null and negative positions give null; other positions are passed to the adapter
        // unchecked.
        if (position != null && position >= 0) {
            return mSpinnerAdapter.getItem(position)
        }
        return null
    }


    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // ViewGroup.setEnabled does not reach its children, so the spinner is enabled here
        // explicitly and dimmed to 40% alpha when disabled.
        findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner).isEnabled = enabled
        findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner).alpha = if (enabled) 1f else 0.4f
    }

    /** GBUISpinnerStyle's methods delegation */
    fun setLabel(label: String) {
        mSpinnerAdapter.label = label
    }

    fun setBorderType(borderType: GBUISpinnerStyle.BorderType) {
        mSpinnerAdapter.spinnerStyle.borderType = borderType
    }

    fun setPrimaryColor(color: GBUIColor) {
        mSpinnerAdapter.spinnerStyle.primaryColor = color
    }

    fun setSecondaryColor(color: GBUIColor) {
        mSpinnerAdapter.spinnerStyle.secondaryColor = color
    }

    fun setItemColor(color: GBUIColor) {
        mSpinnerAdapter.dropdownItemStyle.itemColor = color
    }

    fun setItemSelectedColor(color: GBUIColor) {
        mSpinnerAdapter.dropdownItemStyle.selectedItemColor = color
    }

    fun setItemBackgroundColor(color: GBUIColor) {
        mSpinnerAdapter.dropdownItemStyle.itemBackgroundColor = color
    }

    fun setSelectedItemBackgroundColor(color: GBUIColor) {
        mSpinnerAdapter.dropdownItemStyle.selectedItemBackgroundColor = color
    }

    fun setPressedStateItemColor(color: GBUIColor) {
        mSpinnerAdapter.dropdownItemStyle.pressedStateItemColor = color
    }

    fun setDropdownWidth(width: Int) {
        // Forwarded to the spinner's own popup width, which Spinner takes in pixels.
        findViewById<GBUISelectionSpinner>(R.id.gb_selection_spinner).setDropDownWidth(width)
    }

    fun setArrowAnimationEnabled(enabled: Boolean) {
        // Writes the style flag updateArrowStateEnabled. Like the other setters above, it only
        // changes the adapter's style object.
        mSpinnerAdapter.spinnerStyle.updateArrowStateEnabled = enabled
    }
}
