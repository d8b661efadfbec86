package com.obvizo.gbuikit.components.pickers.slider

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.pickers.GBUIBasePicker
import com.obvizo.gbuikit.components.pickers.GBUIPickerTextView
import com.obvizo.gbuikit.utils.GBUiUtils

/**
 * RecyclerView used in the dial picker. Manage the scroll of the recycler view
 * to change its current value.
 */
class GBUIPickerRecyclerView : RecyclerView {


    // CONSTRUCTORS
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0) {}
    /**
     * Property initialisers below run before this body, so pickerSize is still 0 when the snap
     * helper is built; the pickerSize setter later passes it the real size.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {

        // Smooth scroller used to snap on a cell once the scroll is idle
        smoothScroller = CenterSmoothScroller(context)

        // Init vars
        currentValue = ""

        // Init picker layout manager
        pickerLayoutManager = PickerLayoutManager(context)
        pickerLayoutManager.cellSizeChangedListener = getCellSizeChangedListener()
        pickerLayoutManager.initialPrefetchItemCount = GBUIBasePicker.SELECTOR_ITEM_COUNT
        layoutManager = pickerLayoutManager

        // OnTouchListener
        addOnItemTouchListener(getOnItemTouchListener())

        // SnapHelper
        snapHelper = PickerSnapHelper(pickerSize)
        snapHelper.attachToRecyclerView(this)


        // Style
        isVerticalFadingEdgeEnabled = true
        // Layout params are set here because the cellHeight setter writes layoutParams.height and
        // needs them non-null.
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }


    // PROPERTIES
    // Layout manager
    val pickerLayoutManager: PickerLayoutManager

    // SnapHelper
    private var snapHelper: PickerSnapHelper

    // Scrolling
    private val smoothScroller: CenterSmoothScroller

    // Picker size
    /**
     * Define the number of values displayed by the picker
     */
    var pickerSize: Int = 0
        set(value) {
            // Non-positive sizes are ignored, so the modulo wrap in the scroll listener never
            // divides by zero. Clearing first removes every scroll listener on this view, so
            // repeated assignments keep one wrap listener.
            if (value > 0) {
                field = value
                this.clearOnScrollListeners()
                this.addOnScrollListener(getScrollListener())
                snapHelper.pickerSize = field
            }
        }

    // Values
    /**
     * Callback interface to get updates when the value of the picker changes.
     */
    var valueChangedListener: ValueChangedListener? = null

    lateinit var currentValue: String
        private set

    /**
     * The height of a cell
     */
    var cellHeight: Int = 0
        set(value) {
            // Three rows show at once: the selected row with a faded row above and below. Example:
            // cellHeight 40 gives a height of 120 and a 40 px fade.
            if (value > 0) {
                field = value
                layoutParams.height = cellHeight * GBUIBasePicker.SELECTOR_ITEM_COUNT
                this.setFadingEdgeLength(cellHeight)
                this.invalidate()
            }
        }


    // LISTENERS
    private fun getOnItemTouchListener(): RecyclerView.OnItemTouchListener {
        return object : RecyclerView.OnItemTouchListener {

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_MOVE) {
                    // During a drag the parent is kept from intercepting; returning false leaves
                    // the gesture to the RecyclerView itself.
                    GBUiUtils.preventParentTouchEventFocus(this@GBUIPickerRecyclerView, true)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        }
    }

    private fun getCellSizeChangedListener(): CellSizeChangedListener {
        return object : CellSizeChangedListener {

            override fun onCellHeightChanged(height: Int) {
                // Avoids rewriting layout params and invalidating on every layout pass when the
                // height is unchanged.
                if (height != cellHeight) {
                    cellHeight = height
                }
            }
        }
    }

    private fun getScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                val position = layoutManager.findFirstVisibleItemPosition()

                // Values repeat every pickerSize rows and row 1 is the reference row. With
                // pickerSize 10, a first visible row of 11 jumps to 1 and 15 jumps to 5.
                if (position != 1 && position % pickerSize == 1) {
                    layoutManager.scrollToPosition(1)

                } else if (position != 1 && position > pickerSize && position % pickerSize > 1) {
                    layoutManager.scrollToPosition(position % pickerSize)

                } else if (position == 0) {
                    // Reaching row 0 jumps forward to its equivalent row pickerSize, keeping the
                    // current scroll offset so the jump does not show.
                    layoutManager.scrollToPositionWithOffset(pickerSize, -recyclerView.computeVerticalScrollOffset())
                }

                // Get the current value of the picker
                val currentPositionView = layoutManager.findViewByPosition(position + 1)
                if (null != currentPositionView) {
                    val pickerTextView = currentPositionView.findViewById<GBUIPickerTextView>(R.id.viewPickerTextView)

                    if (null != pickerTextView && null != pickerTextView.text && currentValue != pickerTextView.text.toString()) {
                        currentValue = pickerTextView.text.toString()
                        valueChangedListener?.onValueChanged(currentValue)
                    }
                }
            }

        }
    }


    // GETTERS / SETTERS
    override fun getTopFadingEdgeStrength(): Float {
        // Full strength at both edges, so the outer rows stay faded even at the ends of the list.
        return 1.0f
    }

    override fun getBottomFadingEdgeStrength(): Float {
        return 1.0f
    }

    /**
     * Force a scroll position.
     * @param position Scroll position
     */
    fun moveToPosition(position: Int) {
        pickerLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Get the PickerTextView currently displayed at [position].
     * @param position Index at which to get the PickerTextView.
     * @return GBUIPickerTextView at [position], or null if there is none.
     */
    fun getPickerTextAt(position: Int): GBUIPickerTextView? {
        val currentPositionView = getRow(position) ?: return null
        return currentPositionView.findViewById(R.id.viewPickerTextView)
    }


    // HELPERS
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        // Once scrolling stops between rows, smoothly scroll so a row lines up; an offset of a
        // whole number of cells needs no correction, and before any row is laid out there is none.
        if (state == RecyclerView.SCROLL_STATE_IDLE && cellHeight > 0 && computeVerticalScrollOffset() % cellHeight != 0) {
            val snapPosition = snapHelper.getSnapPosition(this)
            smoothScroller.targetPosition = snapPosition
            this.layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    fun getRow(position: Int): View? {
        return this.layoutManager?.findViewByPosition(position)
    }

    /**
     * Read the value of the row following the first visible one and
     * notify the listener if it differs from the current value.
     */
    fun forceUpdate() {
        val row = getRow(pickerLayoutManager.findFirstVisibleItemPosition() + 1)
        val rowValue = row?.findViewById<GBUIPickerTextView>(R.id.viewPickerTextView)?.text
        if (rowValue != null && currentValue != rowValue.toString()) {
            currentValue = rowValue.toString()
            valueChangedListener?.onValueChanged(currentValue)
        }
    }

}
