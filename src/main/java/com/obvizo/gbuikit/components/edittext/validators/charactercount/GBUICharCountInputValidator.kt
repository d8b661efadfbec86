package com.obvizo.gbuikit.components.edittext.validators.charactercount

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator

/**
 * Validator holding a character-count limit.
 */
abstract class GBUICharCountInputValidator(protected val mValue: Int) : GBUIInputValidator()
