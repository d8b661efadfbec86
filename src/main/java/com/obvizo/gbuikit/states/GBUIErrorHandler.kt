package com.obvizo.gbuikit.states

import com.obvizo.gbuikit.styles.GBUIColor

/**
 * Holds a field's error flag, colour and message.
 */
class GBUIErrorHandler(var errorColor: GBUIColor) {

    var errorEnabled: Boolean = false

    var errorMessage: String = ""
}
