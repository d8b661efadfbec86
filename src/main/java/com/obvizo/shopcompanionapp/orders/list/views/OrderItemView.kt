/*
 * Provides a swipeable order row that inflates order_list_cell into itself from every constructor.
 * initUI puts the row's SwipeLayout in pull-out mode and attaches the listener held by this view.
 * The listener records the drag direction while the row moves. When the row finishes opening from
 * the left side, it clicks the nextState view, so a full swipe runs the same action as tapping it.
 * OrderUIParameters carries the default colors and typefaces used for order rows.
 */
package com.obvizo.shopcompanionapp.orders.list.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.daimajia.swipe.SwipeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication

class OrderItemView : LinearLayout {
    constructor(context: Context?) : super(context) {
        inflateLayout()
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.order_list_cell, this, true)
    }

    /**
     * Each call adds swipeListener to the SwipeLayout again.
     */
    fun initUI(uiParams: OrderUIParameters) {
        findViewById<SwipeLayout>(R.id.swipeLayout).showMode = SwipeLayout.ShowMode.PullOut
        findViewById<SwipeLayout>(R.id.swipeLayout).addSwipeListener(swipeListener)
    }

    /**
     * Default colors are resolved from the application context when an instance is built, so
     * GBApplication.applicationObj must already be set.
     */
    data class OrderUIParameters(
            val defaultTextColor: Int = ContextCompat.getColor(
                    GBApplication.applicationObj.applicationContext,
                    R.color.clientTextColor100Opacity),
            val defaultColorSlotHour: Int =
                    ContextCompat.getColor(
                            GBApplication.applicationObj.applicationContext,
                            R.color.deliverySlotTextColor),
            val defaultTypeface: Typeface = Typeface.DEFAULT,
            val textColorTodayHour: Int = ContextCompat.getColor(
                    GBApplication.applicationObj.applicationContext,
                    R.color.colorTabLayoutText),
            val boldTypeface: Typeface = Typeface.DEFAULT_BOLD
    ) : BaseUIParameters()

    /**
     * One listener per row view; leftSide is its only state and is carried from onUpdate to
     * onOpen.
     */
    private val swipeListener = object : SwipeLayout.SwipeListener {
        var leftSide = false

        override fun onStartOpen(layout: SwipeLayout?) = Unit

        override fun onOpen(layout: SwipeLayout?) {
            // Opening the cell from the left side triggers the next-state action
            if (leftSide) layout!!.findViewById<LinearLayout>(R.id.nextState).performClick()
        }

        override fun onStartClose(layout: SwipeLayout?) = Unit

        override fun onClose(layout: SwipeLayout?) = Unit

        override fun onUpdate(layout: SwipeLayout?, offsetX: Int, offsetY: Int) {
            // A positive horizontal offset means the surface was dragged to the right, which
            // exposes the left side. Because the flag is rewritten on every movement, onOpen sees
            // the last direction, for example offsetX 40 sets it to true and -40 sets it to false.
            leftSide = offsetX > 0
        }

        override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) = Unit
    }
}
