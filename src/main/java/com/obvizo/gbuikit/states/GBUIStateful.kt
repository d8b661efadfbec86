package com.obvizo.gbuikit.states

import android.util.SparseArray

/**
 * Implemented by components whose style follows the state kept by a GBUIStateHandler.
 */
interface GBUIStateful {

    //region PROPERTIES

    val stateHandler: GBUIStateHandler
    val states: SparseArray<GBUIState?>

    //endregion
}
