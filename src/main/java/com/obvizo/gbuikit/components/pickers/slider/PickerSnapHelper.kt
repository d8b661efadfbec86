/*
 * A linear snap helper whose fling target ignores velocity and is always the row after the first
 * visible one; it also exposes the adapter position of the view it would snap to.
 */
package com.obvizo.gbuikit.components.pickers.slider

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class PickerSnapHelper(var pickerSize: Int) : LinearSnapHelper() {

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager?,
        velocityX: Int,
        velocityY: Int
    ): Int {
        return (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + 1
    }

    fun getSnapPosition(recyclerView: GBUIPickerRecyclerView): Int {
        recyclerView.apply {
            with(layoutManager) {
                if (null != this) {
                    // The snap view is the child closest to the center; NO_POSITION comes back
                    // when there is no layout manager or no such child.
                    val snapView = findSnapView(this)
                    if (null != snapView) {
                        return getPosition(snapView)
                    }
                }
            }
        }
        return RecyclerView.NO_POSITION
    }

}
