/*
 * Built-in English messages used when no Resources are available. The [VALUE] token is replaced
 * with a count by the string resource group.
 */
package com.obvizo.gbuikit.resources.string

class GBUIDefaultStrings {

    companion object {

        const val INPUT_VALIDATOR_EMAIL = "Please enter a valid email address"
        const val INPUT_VALIDATOR_COUNT_MAXIMUM = "Please enter a maximum of [VALUE] character(s)"
        const val INPUT_VALIDATOR_COUNT_MINIMUM = "Please enter at least [VALUE] character(s)"
    }
}
