package com.obvizo.gbuikit.material.edittext

import android.util.SparseArray

import com.obvizo.gbuikit.borders.GBUIBaseBorder
import com.obvizo.gbuikit.states.GBUIState
import com.obvizo.gbuikit.states.GBUIStateHandler
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIBorderStyle

import java.lang.ref.WeakReference

/**
 * Pluggable look of a GBUIMatEditText: background, border, border style and the styles of the
 * three states (0 = normal, 1 = focus, 2 = disabled). Built before the field's layout is inflated,
 * so the constructor only keeps a reference.
 */
abstract class GBUIMatEditTextStyle(matEditText: GBUIMatEditText) {

    protected val matEditText: WeakReference<GBUIMatEditText> = WeakReference(matEditText)

    var shouldAnimate: Boolean = true

    abstract val gbBorderStyle: GBUIBorderStyle
    abstract val gbBackground: GBUIBackground
    abstract val gbBorder: GBUIBaseBorder
    abstract val gbStates: SparseArray<GBUIState>

    open fun init() {}

    fun areStatesValid(): Boolean {
        val states = gbStates
        return states[GBUIStateHandler.NORMAL] != null && states[GBUIStateHandler.SELECTED] != null && states[GBUIStateHandler.DISABLED] != null
    }

    enum class FieldAlignment(val value: Int) {
        LEFT(0),
        RIGHT(1)
    }
}
