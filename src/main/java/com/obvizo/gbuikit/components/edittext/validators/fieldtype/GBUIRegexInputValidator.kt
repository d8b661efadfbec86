/*
 * Validates text against a pattern compiled once at construction. The whole text must match, not
 * just part of it.
 */
package com.obvizo.gbuikit.components.edittext.validators.fieldtype

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

abstract class GBUIRegexInputValidator(regexString: String) : GBUIInputValidator() {

    protected val regex = regexString.toRegex()

    override fun isInputValid(text: String): Boolean {
        return regex.matches(text)
    }
}
