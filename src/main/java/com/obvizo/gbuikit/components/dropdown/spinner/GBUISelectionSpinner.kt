package com.obvizo.gbuikit.components.dropdown.spinner

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

/**
 * `GBUISelectionSpinner` is a custom spinner component that extends the AppCompatSpinner widget.
 * It provides additional functionality for handling item selection and spinner opening/closing events.
 */
class GBUISelectionSpinner(context: Context, attrs: AttributeSet?) : AppCompatSpinner(context, attrs) {
    /**
     * True from performClick until the window regains focus. The popup taking focus is the only
     * close signal used.
     */
    private var isDropdownOpen: Boolean = false
    private var mEventListener: OnSpinnerEventListener? = null

    /**
     * Interface to implement custom click event listener in the parent class.
     */
    interface OnSpinnerEventListener {
        /**
         * Called when an item is selected in the spinner.
         *
         * @param position The position of the selected item.
         */
        fun onItemSelected(position: Int)

        /**
         * Called when the spinner is opened.
         */
        fun onSpinnerOpened()

        /**
         * Called when the spinner is closed.
         */
        fun onSpinnerClosed()
    }

    /**
     * Sets the item selection for the spinner and triggers the `onItemSelected` event.
     *
     * @param position The position of the selected item.
     */
    override fun setSelection(position: Int) {
        // The listener fires on every call, including re-selecting the current position and
        // selections made from code.
        super.setSelection(position)
        mEventListener?.onItemSelected(position)
    }

    /**
     * Sets the [OnSpinnerEventListener] to receive spinner-related events.
     *
     * @param listener The event listener to set.
     */
    fun setOnSpinnerSelectedEventListener(listener: OnSpinnerEventListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        mEventListener = listener
    }

    /**
     * Sets `isDropdownOpen` to `false` and triggers the `onSpinnerClosed` event.
     */
    private fun performClosedEvent() {
        isDropdownOpen = false
        if (mEventListener != null) {
            mEventListener!!.onSpinnerClosed()
        }
    }

    /**
     * Performs a click on the spinner and sets `isDropdownOpen` to `true`.
     * It also triggers the `onSpinnerOpened` event.
     *
     * @return The result of the superclass click handling.
     */
    override fun performClick(): Boolean {
        // The flag and the callback come before super, which is what shows the popup.
        isDropdownOpen = true
        if (mEventListener != null) {
            mEventListener!!.onSpinnerOpened()
        }
        return super.performClick()
    }

    /**
     * Listens for focus changes in the spinner window.
     * If the spinner is open and the window gains focus, it triggers `performClosedEvent`.
     *
     * @param hasFocus `true` if the window gains focus, `false` if it loses focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining window focus while open means the popup was dismissed. Focus returning when no
        // popup was opened is ignored.
        if (isDropdownOpen && hasFocus) {
            performClosedEvent()
        }
    }
}
