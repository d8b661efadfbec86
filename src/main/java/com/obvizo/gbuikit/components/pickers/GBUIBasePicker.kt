/*
 * Provides a three-row wheel picker over a list of strings, built on the inflated slider
 * viewPickerSlider and a GBUIPickerAdapter. Assigning displayedValues pads short lists with empty
 * strings so a real value can sit in the middle row, locks scrolling for those lists, and creates
 * the adapter on first use or refills it afterwards. Selecting by value or by index turns the
 * index into the first visible row and moves the slider there. Scroll changes come back through
 * the internal listener, which forwards them to the caller's listener and records the new index in
 * selectedIndex.
 */
package com.obvizo.gbuikit.components.pickers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.pickers.slider.GBUIPickerAdapter
import com.obvizo.gbuikit.components.pickers.slider.GBUIPickerRecyclerView
import com.obvizo.gbuikit.components.pickers.slider.ValueChangedListener
import com.obvizo.gbuikit.styles.GBUIFont

import kotlinx.android.synthetic.main.gb_base_picker.view.*

/**
 * Base picker class
 */
class GBUIBasePicker @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var pickerAdapter: GBUIPickerAdapter? = null
    var selectedIndex: Int = 0
        // Out-of-range assignments are silently ignored and keep the previous index; this includes
        // the -1 that indexOf returns for an unknown value.
        private set(value) {
            if (displayedValues.size > 0 && value >= 0 && value < displayedValues.size) {
                field = value
            }
        }
    val LAYOUT_ID  = R.layout.gb_base_picker
    private var valueChangedListener: ValueChangedListener? = null

    fun setValueChangedListener(listener: ValueChangedListener?) {
        valueChangedListener = listener
    }

    var pickerFont = GBUIFont()
        set(value) {
            field = value
            pickerAdapter?.pickerFont = value
        }

    // The assigned list itself becomes the field and is padded in place, so the caller's list
    // grows too. For example, ["A"] becomes ["", "A", ""], ["A", "B"] becomes ["", "A", "B"], and
    // an empty list becomes three empty strings.
    var displayedValues: ArrayList<String> = ArrayList()
        set(value) {
            field = value
            val pickerRecyclerView = viewPickerSlider!!
            // Scrolling is re-enabled on every assignment and switched off again only by the
            // padding branches, so lists of three or more values stay scrollable.
            pickerRecyclerView.pickerLayoutManager.setAllowScroll(true)
            when {
                displayedValues.size == 1 -> {
                    // Add empty value at the beginning and the end of listed values in order to show
                    // only the real row
                    for (index in 0 until SELECTOR_MIDDLE_ITEM) {
                        displayedValues.add(0, "");
                    }

                    for (index in SELECTOR_MIDDLE_ITEM + 1 until SELECTOR_ITEM_COUNT) {
                        displayedValues.add("");
                    }
                    // Disable scrolling
                    pickerRecyclerView.pickerLayoutManager.setAllowScroll(false)
                }
                displayedValues.size < SELECTOR_ITEM_COUNT  -> {
                    // Add empty value at the beginning in order to center selected item
                    for (index in displayedValues.size until SELECTOR_ITEM_COUNT) {
                        displayedValues.add(0, "");
                    }
                    // Disable scrolling
                    pickerRecyclerView.pickerLayoutManager.setAllowScroll(false)
                }
            }

            // On the first assignment the adapter receives this very list. Later assignments go
            // through setDataList, which copies its argument before clearing, because the new list
            // may be the one the adapter already holds.
            if (pickerAdapter == null) {
                pickerAdapter = GBUIPickerAdapter(displayedValues)
                pickerRecyclerView.adapter = pickerAdapter
            } else {
                pickerAdapter!!.setDataList(displayedValues)
            }

            // pickerSize is set after padding, so it counts the empty rows too.
            pickerRecyclerView.pickerSize = displayedValues.size
        }

    init {
        LayoutInflater.from(context)
                .inflate(LAYOUT_ID, this, true)

        // viewPickerSlider exists only after the inflate above, so the listener must be attached
        // after it.
        viewPickerSlider.valueChangedListener = pickerValueChangedListener
    }

    // The value is searched in the padded list, and an unknown value falls back to index 0.
    fun selectValue(value: String) {
        var valueIndex = displayedValues.indexOf(value)
        if (valueIndex < 0) {
            valueIndex = 0
        }
        selectIndex(valueIndex)
    }

    fun selectIndex(index: Int) {
        viewPickerSlider.moveToPosition(getRealIndexToSelect(index))
    }

    // The slider is moved to the row above the target, so the target lands in the middle row. With
    // 5 values, index 3 gives 2; index 0 gives -1, which is replaced by 4, the last value. The
    // adapter lists the values twice, so position 5 after it shows value 0.
    private fun getRealIndexToSelect(index: Int): Int {
        //Restore index to select according to MIDDLE row index
        var firstVisibleItemIndex = index - SELECTOR_MIDDLE_ITEM

        //Restore index to keep an item index between [0; displayedValues.size()] to enable scrolling
        if (firstVisibleItemIndex < 0) {
            firstVisibleItemIndex = displayedValues.size - 1
        }

        firstVisibleItemIndex %= displayedValues.size
        return firstVisibleItemIndex
    }

    val currentValue: String get() {
        val pickerRecyclerView = viewPickerSlider!!
        pickerRecyclerView.forceUpdate()
        return pickerRecyclerView.currentValue
    }

    // The index counts padding rows because it comes from indexOf on the padded list; for ["",
    // "A", ""], choosing "A" gives 1.
    fun getCurrentPosition(): Int {
        return selectedIndex
    }

    private fun getPickerSlotAt(index: Int): GBUIPickerTextView {
        return viewPickerSlider.getPickerTextAt(index)!!
    }

    private fun getCurrentPickerSlot(): GBUIPickerTextView {
        return getPickerSlotAt(selectedIndex)
    }

    val rowHeight: Int get() {
        return viewPickerSlider.cellHeight
    }


    // Each read builds a new listener, and init reads it once. The caller's listener runs before
    // selectedIndex is updated, so calling getCurrentPosition inside it returns the previous
    // index. A value missing from the list yields -1, which the setter ignores.
    private val pickerValueChangedListener: ValueChangedListener
        get() = ValueChangedListener { newValue ->
            if (valueChangedListener != null) {
                valueChangedListener!!.onValueChanged(newValue)
            }
            if (newValue != null) {
                this.selectedIndex = displayedValues.indexOf(newValue)
            }
        }



    companion object {
        // Display always 3 items at a time in order to not break layout
        const val SELECTOR_ITEM_COUNT = 3
        // Display selected item at the middle of listed items
        const val SELECTOR_MIDDLE_ITEM = SELECTOR_ITEM_COUNT / 2
    }
}
