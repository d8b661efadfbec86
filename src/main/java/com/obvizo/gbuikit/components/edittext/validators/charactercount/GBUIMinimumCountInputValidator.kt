/*
 * Rejects text shorter than mValue characters. With mValue 3, "ab" fails, "abc" passes, and empty
 * text fails for any positive mValue.
 */
package com.obvizo.gbuikit.components.edittext.validators.charactercount

import com.obvizo.gbuikit.resources.GBUIResources

open class GBUIMinimumCountInputValidator(minCharCount: Int) : GBUICharCountInputValidator(minCharCount) {

    override fun isInputValid(text: String): Boolean {
        return text.length >= mValue
    }

    /**
     * The message is fetched from GBUIResources on each read and is given mValue.
     */
    override val errorMessage: String
        get() = GBUIResources.getInstance().string.getInputValidatorCountMinimum(mValue)
}
