/*
 * Contract for components that expose their state handler and their states keyed by state id.
 */
package com.obvizo.gbuikit.states

import android.util.SparseArray

interface GBUIStateful {

    //region PROPERTIES

    fun getStateHandler(): GBUIStateHandler
    fun getStates(): SparseArray<GBUIState>

    //endregion
}
