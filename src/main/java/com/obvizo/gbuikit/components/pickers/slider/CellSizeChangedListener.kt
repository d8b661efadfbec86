package com.obvizo.gbuikit.components.pickers.slider

/**
 * Told the height of a picker row after each layout pass.
 */
interface CellSizeChangedListener {

    fun onCellHeightChanged(height: Int)
}
