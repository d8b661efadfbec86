/*
 * Keeps GBUIState objects keyed by integer ids such as NORMAL, SELECTED and DISABLED. Assigning
 * currentState calls applyStateStyle(false) on a registered state, and updateCurrentState calls
 * applyStateStyle(true) on the current one. States come from the constructor or from putState
 * calls, and later puts replace entries with the same key.
 */
package com.obvizo.gbuikit.states

import android.util.SparseArray
import androidx.core.util.putAll

class GBUIStateHandler(states: SparseArray<GBUIState>) {

    //region CONSTANTS

    companion object {

        const val UNKNOWN = -1
        const val NORMAL = 0
        const val SELECTED = 1
        const val DISABLED = 2
    }

    //endregion


    //region PROPERTIES

    private val statesList = SparseArray<GBUIState>()
    /**
     * Starts at NORMAL and changes only inside the currentState setter.
     */
    var lastState = NORMAL
        private set
    var currentState = UNKNOWN
        set(value) {
            field = value
            // A value with no registered state still changes currentState but leaves lastState and
            // all styles untouched.
            if (this.statesList.indexOfKey(value) >= 0) {
                this.lastState = this.currentState
                this.statesList.get(this.lastState).applyStateStyle(false)
            }
        }

    //endregion


    //region INIT

    init {
        this.statesList.putAll(states)
    }

    //endregion


    //region STATES

    fun putAllStates(newStates: SparseArray<GBUIState>) {
        // Copies by index, so each key in newStates overwrites any existing entry.
        for(i in 0 until newStates.size())
            this.putState(newStates.keyAt(i), newStates.valueAt(i))
    }

    fun putState(index: Int, state: GBUIState) {
        this.statesList.put(index, state)
    }

    //endregion


    //region UPDATE STATE

    fun updateCurrentState() {
        // Does nothing while currentState has no registered state, such as the initial UNKNOWN
        // (-1) unless -1 was registered.
        if (this.statesList.indexOfKey(this.currentState) >= 0)
            this.statesList.get(this.currentState).applyStateStyle(true)
    }

    //endregion
}
