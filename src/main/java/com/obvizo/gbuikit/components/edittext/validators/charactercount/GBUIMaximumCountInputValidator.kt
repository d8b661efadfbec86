/*
 * Rejects text longer than mValue characters. With mValue 5, "hello" passes and "hello!" fails.
 */
package com.obvizo.gbuikit.components.edittext.validators.charactercount

import com.obvizo.gbuikit.resources.GBUIResources

open class GBUIMaximumCountInputValidator(maxCharCount: Int) : GBUICharCountInputValidator(maxCharCount) {

    override fun isInputValid(text: String): Boolean {
        return text.length <= mValue
    }

    /**
     * The message is fetched from GBUIResources on each read and is given mValue.
     */
    override val errorMessage: String
        get() = GBUIResources.getInstance().string.getInputValidatorCountMaximum(mValue)
}
