/*
 * Keeps an ordered queue of animations and starts each one against the same weakly held view when
 * play is called. Unless saveState is true, the queue is emptied right after, so a later play only
 * runs animations added since.
 */
package com.obvizo.gbuikit.animations

import android.view.View

import java.lang.ref.WeakReference

class GBAnimationHandler(val target : WeakReference<View>) {
    constructor(target : View) : this(WeakReference(target))

    private val animQueue = arrayListOf<GBUIBaseAnimation>()

    fun addAnimation(animation : GBUIBaseAnimation)
    {
        this.animQueue.add(animation);
    }

    fun removeAnimation(animation : GBUIBaseAnimation)
    {
        this.animQueue.remove(animation)
    }

    fun removeAnimation(index : Int)
    {
        this.animQueue.removeAt(index)
    }

    fun play(saveState : Boolean)
    {
        this.animQueue.forEach { it.play(this.target) }

        if(!saveState)
            this.animQueue.clear()
    }

    fun play()
    {
        this.play(false)
    }

    fun clear()
    {
        this.animQueue.clear()
    }
}
