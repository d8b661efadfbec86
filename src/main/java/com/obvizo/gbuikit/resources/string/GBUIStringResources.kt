/*
 * Returns validator messages from Android string resources and falls back to GBUIDefaultStrings
 * while init has not been called. Count messages pass the number as a format argument to the
 * resource, or substitute it for the placeholder in the fallback text.
 */
package com.obvizo.gbuikit.resources.string

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.resources.GBUITypeResources

class GBUIStringResources: GBUITypeResources() {

    //region PROPERTIES

    private val VALUE_PLACEHOLDER = "[VALUE]"

    //endregion


    //region GET STRING

    private fun getString(stringRes: Int): String? = this.resources?.getString(stringRes)

    /**
     * The integer is passed to Resources.getString as a format argument. The result is null when
     * resources is null.
     */
    private fun getString(stringRes: Int, decimal: Int): String? = this.resources?.getString(stringRes, decimal)

    //endregion


    //region STRINGS

    fun getInputValidatorEmail(): String {
        // The elvis operator switches to the fallback only when the lookup returned null.
        return this.getString(R.string.input_validator_email_message) ?: GBUIDefaultStrings.INPUT_VALIDATOR_EMAIL
    }

    fun getInputValidatorCountMaximum(value: Int): String {
        // Without resources, a value of 20 gives "Please enter a maximum of 20 character(s)".
        return this.getString(R.string.input_validator_count_maximum_message, value)
                ?: GBUIDefaultStrings.INPUT_VALIDATOR_COUNT_MAXIMUM.replace(this.VALUE_PLACEHOLDER, value.toString())
    }

    fun getInputValidatorCountMinimum(value: Int): String {
        return this.getString(R.string.input_validator_count_minimum_message, value)
                ?: GBUIDefaultStrings.INPUT_VALIDATOR_COUNT_MINIMUM.replace(this.VALUE_PLACEHOLDER, value.toString())
    }

    //endregion
}
