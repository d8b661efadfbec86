/*
 * Base class for one input rule. Subclasses decide whether text is valid and supply the error
 * message, and alwaysUpdated marks whether the handler tests the rule on every check.
 */
package com.obvizo.gbuikit.components.edittext.validators

abstract class GBUIInputValidator {

    var alwaysUpdated = false

    abstract val errorMessage: String

    abstract fun isInputValid(text: String) : Boolean

    // chainable variant of the alwaysUpdated setter
    @JvmName("setAlwaysUpdatedChained")
    fun setAlwaysUpdated(updated: Boolean): GBUIInputValidator {
        alwaysUpdated = updated
        return this
    }
}
