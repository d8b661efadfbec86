/*
 * Email rule that reuses the pattern string of Android's Patterns.EMAIL_ADDRESS, so the entire
 * input must be one address to pass.
 */
package com.obvizo.gbuikit.components.edittext.validators.fieldtype.email

import android.util.Patterns

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator
import com.obvizo.gbuikit.resources.GBUIResources

open class GBUIEmailInputValidator : GBUIRegexInputValidator(Patterns.EMAIL_ADDRESS.pattern()) {
    /**
     * The message is read from GBUIResources on every access.
     */
    override val errorMessage: String
        get() = GBUIResources.getInstance().string.getInputValidatorEmail()
}
