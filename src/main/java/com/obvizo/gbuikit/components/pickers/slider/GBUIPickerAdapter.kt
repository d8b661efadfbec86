/*
 * Supplies the picker's rows: each string of dataList is bound to a GBUIPickerTextView inflated
 * from gb_picker_item and styled with pickerFont. The list is exposed twice in a row, and
 * positions past its end wrap back to the start.
 */
package com.obvizo.gbuikit.components.pickers.slider

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.pickers.GBUIPickerTextView
import com.obvizo.gbuikit.styles.GBUIFont

import kotlinx.android.synthetic.main.gb_picker_item.view.*

class GBUIPickerAdapter(private val dataList: ArrayList<String>) :
    RecyclerView.Adapter<GBUIPickerAdapter.GBUIPickerViewHolder>() {

    // This is read only in onCreateViewHolder, so a changed font reaches only holders created
    // after the change.
    var pickerFont = GBUIFont()

    fun setDataList(dataList: ArrayList<String>) {
        // Copy first, the given list may be the one held by this adapter
        val newDataList = ArrayList(dataList)
        this.dataList.clear()
        this.dataList.addAll(newDataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): GBUIPickerViewHolder {
        val layout = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.gb_picker_item, parent, false) as RelativeLayout
        val itemView: GBUIPickerTextView = layout.viewPickerTextView
        itemView.setTextColor(pickerFont.color.toInt())
        // The font size is interpreted as scaled pixels (sp).
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pickerFont.size)
        layout.viewPickerTextView.typeface = pickerFont.typeface
        return GBUIPickerViewHolder(layout)
    }

    override fun getItemCount(): Int {
        // Values are listed twice
        return dataList.size * 2
    }

    override fun onBindViewHolder(
            holder: GBUIPickerViewHolder,
            position: Int
    ) {
        // The position wraps with modulo: with 3 values, position 4 shows dataList[1].
        holder.pickerTextView.text = dataList[position % dataList.size]
    }

    class GBUIPickerViewHolder(val container: RelativeLayout) :
            RecyclerView.ViewHolder(container) {
        /**
         * This finds by id the same text view that onCreateViewHolder styled.
         */
        val pickerTextView: GBUIPickerTextView = container.findViewById(R.id.viewPickerTextView)
    }

}
