/*
 * Base for animations played against a weakly held view, carrying a duration in milliseconds, 200
 * by default.
 */
package com.obvizo.gbuikit.animations

import android.view.View

import java.lang.ref.WeakReference

abstract class GBUIBaseAnimation(val duration: Int) {
    abstract fun play(target : WeakReference<View>)

    constructor() : this(DEFAULT_ANIMATION_DURATION)

    companion object {
        const val DEFAULT_ANIMATION_DURATION = 200;
    }
}
