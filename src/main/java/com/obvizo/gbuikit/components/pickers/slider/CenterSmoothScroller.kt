package com.obvizo.gbuikit.components.pickers.slider

import android.content.Context

import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller that brings the target row to the centre of the list.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }
}
