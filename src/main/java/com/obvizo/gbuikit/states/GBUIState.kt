package com.obvizo.gbuikit.states

/**
 * Style of one state; isUpdate is true when the current state is applied again.
 */
abstract class GBUIState {

    abstract fun applyStateStyle(isUpdate: Boolean)
}
