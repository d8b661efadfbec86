package com.obvizo.gbuikit.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class GBUISingleChildView : FrameLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Use the method to get the single child view of the GBUISingleChildView instance
     */
    var view: View? = null

    /**
     * As we can set only one child view to this instance, an exception will be raised if multiple.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // The other addView overloads route through this one, so a second child always throws
        // here.
        if (childCount >= 1)
            throw IllegalStateException("Only one child view is allowed")

        // Set before super.addView so the child is reachable as soon as it is attached.
        view = child
        super.addView(child, index, params)
    }
}
