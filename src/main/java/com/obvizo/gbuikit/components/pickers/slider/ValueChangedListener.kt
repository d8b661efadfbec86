package com.obvizo.gbuikit.components.pickers.slider

/**
 * Callback interface to get updates when the value of the picker changes.
 */
fun interface ValueChangedListener {

    /**
     * The value of the dial picker changed to [newValue].
     */
    fun onValueChanged(newValue: String?)
}
