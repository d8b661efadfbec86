/*
 * Holds validators in the order they were added and checks text against them. requestError reports
 * the first failure among the validators it tests, while hasError only says whether any validator
 * rejects the text.
 */
package com.obvizo.gbuikit.components.edittext.validators

class GBUIInputValidatorHandler {

    private val inputValidators : MutableList<GBUIInputValidator> = ArrayList()

    /**
     * return true if no input validator was added into the handler
     * */
    val isEmpty : Boolean
        get() = inputValidators.isEmpty()

    fun add(inputValidator: GBUIInputValidator) = inputValidators.add(inputValidator)

    fun clearAll() {
        inputValidators.clear()
    }

    fun requestError(text: String, successText: String, checkAll: Boolean): GBUIValidatorResponse {
        for (inputValidator in inputValidators) {
            // When checkAll is false, only validators already marked alwaysUpdated are tested. For
            // example, "ab" against a fresh minimum-3 validator gets the success response unless
            // checkAll is true.
            val inputValidatorContainsError = (checkAll || inputValidator.alwaysUpdated) && !inputValidator.isInputValid(text)
            when {
                inputValidatorContainsError -> {
                    // Once a validator fails, later calls keep testing it even when checkAll is
                    // false.
                    inputValidator.alwaysUpdated = true
                    return GBUIValidatorResponse(true, inputValidator.errorMessage)
                }
            }
        }
        return GBUIValidatorResponse(false, successText)
    }

    fun hasError(text: String): Boolean {
        for (inputValidator in inputValidators) {
            // Ignores alwaysUpdated and changes no flags.
            val inputValidatorContainsError = !inputValidator.isInputValid(text)
            when {
                inputValidatorContainsError -> {
                    return true
                }
            }
        }
        return false
    }
}
