/*
 * A vertical linear layout manager that can lock vertical scrolling and, after each real layout
 * pass that has children, reports the height of the first visible row to its listener.
 */
package com.obvizo.gbuikit.components.pickers.slider

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LayoutManager for the PickerRecyclerView.
 * @param context Current context
 */
class PickerLayoutManager(context: Context) : LinearLayoutManager(context) {

    var cellSizeChangedListener: CellSizeChangedListener? = null

    private var allowScroll: Boolean = true

    fun setAllowScroll(allow: Boolean) {
        allowScroll = allow
    }

    /**
     * Returning false here stops the user from dragging the list vertically.
     */
    override fun canScrollVertically(): Boolean {
        return allowScroll
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)

        // Pre-layout passes are skipped; the listener gets 0 when the first visible row has no
        // view.
        if (null != state && !state.isPreLayout && childCount > 0) {
            val child = findViewByPosition(findFirstVisibleItemPosition())
            if (null != cellSizeChangedListener) {
                cellSizeChangedListener!!.onCellHeightChanged(child?.height ?: 0)
            }
        }
    }


}
