package com.obvizo.gbuikit.components.edittext.validators

/**
 * Result of a validation: whether it failed and the message to show.
 */
class GBUIValidatorResponse(private val error: Boolean, private val message: String) {

    fun isError(): Boolean = error

    fun getMessage(): String = message
}
