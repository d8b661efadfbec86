package com.obvizo.gbuikit.components.pickers

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.pickers.slider.ValueChangedListener
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIFont

import kotlinx.android.synthetic.main.gb_timepicker.view.*

import java.util.ArrayList

class GBUITimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    class GBUITime private constructor(
        val seconds: Int,
        val minutes: Int,
        val hours: Int
    ) {
        /**
         * Total in seconds, used for every comparison against the limits. Example: 1 h 2 min 3 s
         * gives 3723.
         */
        val value: Int
            get() = seconds + minutes * 60 + hours * 3600

        companion object {
            /**
             * Create a new instance of GBUITime.
             *
             * @param seconds Seconds value
             * @param minutes Minutes value
             * @param hours   Hours value
             * @return A new instance of GBUITime
             */
            fun new(seconds: Int = 0, minutes: Int = 0, hours: Int = 0): GBUITime {
                // Fields are stored as given, with no range check.
                return GBUITime(seconds, minutes, hours)
            }

            /**
             * Create a new instance of GBUITime with a given second.
             *
             * @param seconds time in seconds.
             * @return A new instance of GBUITime
             */
            fun newFromSeconds(seconds: Int = 0): GBUITime {
                if (seconds >= 0) {
                    // Example: 3725 seconds gives 1 hour, 1 minute and 5 seconds.
                    val hours = seconds / 3600
                    val minutes = (seconds - hours * 3600) / 60
                    return GBUITime(seconds - (hours * 3600) - minutes * 60, minutes, hours)
                }
                // Negative input yields 00:00:00.
                return new()
            }

            /**
             * Create a new instance of GBUITime with a given minute.
             *
             * @param minutes time in minutes.
             * @return A new instance of GBUITime
             */
            fun newFromMinutes(minutes: Int = 0): GBUITime {
                if (minutes >= 0) {
                    // Example: 125 minutes gives 2 hours and 5 minutes.
                    val hours = minutes / 60
                    return GBUITime(0, minutes - hours * 60, hours)
                }
                return new()
            }

            /**
             * Create a new instance of GBUITime with a given hour.
             *
             * @param hours time in hours.
             * @return A new instance of GBUITime
             */
            fun newFromHours(hours: Int = 0): GBUITime {
                if (hours >= 0) {
                    return GBUITime(0, 0, hours)
                }
                return new()
            }
        }
    }

    private val LAYOUT_ID = R.layout.gb_timepicker
    private val SECONDS_LIMIT = 59
    private val MINUTES_LIMIT = 59

    var selectedTime: GBUITime = GBUITime.new()
        private set(value) {
            val correctedValue = correctTimeValue(value)
            // Disabled units are zeroed first, then the total is clamped to the limits; when
            // clamped, the limit instance itself is stored.
            if (correctedValue.value < minTime.value) {
                field = minTime
            } else if (correctedValue.value > maxTime.value) {
                field = maxTime
            } else {
                field = correctedValue
            }
        }

    var minTime: GBUITime = GBUITime.new()
            set(value) {
                // We must correct the time entered in function of the hoursEnabled,
                // minutesEnabled and secondsEnabled properties
                val correctedValue = correctTimeValue(value)
                // An out-of-range value is silently ignored and the previous minTime and displayed
                // lists stay unchanged.
                if (correctedValue.value >= 0 && correctedValue.value <= maxTime.value) {
                    field = correctedValue
                    updateValuesDisplayed()
                }
            }
    var maxTime: GBUITime = GBUITime.new()
            set(value) {
                // We must correct the time entered in function of the hoursEnabled,
                // minutesEnabled and secondsEnabled properties
                val correctedValue = correctTimeValue(value)
                // Ignored when below minTime, so a new maxTime must not be lower than the current
                // minTime.
                if (correctedValue.value >= minTime.value) {
                    field = correctedValue
                    updateValuesDisplayed()
                }
            }

    var hoursEnabled: Boolean = true
        private set
    var minutesEnabled: Boolean = true
        private set
    var secondsEnabled: Boolean = true
        private set

    var highlightEnabled: Boolean = false
        set(value) {
            field = value
            viewTimePickerHighlight.visibility = if (highlightEnabled) View.VISIBLE else View.GONE
        }
    val highlightDrawable: GradientDrawable = GradientDrawable()

    private var maxCharactersInTimeValues: Int = 0

    var labelsFont: GBUIFont = GBUIFont()
        set(value) {
            field = value

            viewTimePickerHoursLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsFont.size)
            viewTimePickerHoursLabel.setTextColor(labelsFont.color.toInt())
            viewTimePickerHoursLabel.typeface = labelsFont.typeface

            viewTimePickerMinutesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsFont.size)
            viewTimePickerMinutesLabel.setTextColor(labelsFont.color.toInt())
            viewTimePickerMinutesLabel.typeface = labelsFont.typeface

            viewTimePickerSecondsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelsFont.size)
            viewTimePickerSecondsLabel.setTextColor(labelsFont.color.toInt())
            viewTimePickerSecondsLabel.typeface = labelsFont.typeface
        }
    var pickersFont: GBUIFont = GBUIFont()
        set(value) {
            field = value

            viewTimePickerHours.pickerFont = pickersFont
            viewTimePickerMinutes.pickerFont = pickersFont
            viewTimePickerSeconds.pickerFont = pickersFont

            // Separators take the pickers font, so separatorsFont must be set after pickersFont to
            // differ.
            separatorsFont = pickersFont
        }
    var separatorsFont: GBUIFont = GBUIFont()
        set(value) {
            field = value

            viewTimePickerHoursSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, separatorsFont.size)
            viewTimePickerHoursSeparator.setTextColor(separatorsFont.color.toInt())
            viewTimePickerHoursSeparator.typeface = separatorsFont.typeface

            viewTimePickerMinutesSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, separatorsFont.size)
            viewTimePickerMinutesSeparator.setTextColor(separatorsFont.color.toInt())
            viewTimePickerMinutesSeparator.typeface = separatorsFont.typeface
        }

    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        // minTime is set while maxTime is still 0, which passes its check; views are already
        // inflated because both setters refresh the displayed lists.
        minTime = GBUITime.new()
        // Value 89999 (24 * 3600 + 59 * 60 + 59), which gives hours 0 to 24 when nothing is
        // selected.
        maxTime = GBUITime.new(SECONDS_LIMIT, MINUTES_LIMIT, 24)
        setCurrentTime(selectedTime)

        enableHours(true)
        enableMinutes(true)
        enableSeconds(true)

        // We need to set the highlight size according to the items height
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed first so the sizing runs once; rowHeight is only known once the pickers
                // have been laid out.
                viewTreeObserver.removeOnPreDrawListener(this)

                val rowHeight = viewTimePickerHours.rowHeight
                // The highlight sits one row below the top of the picker
                val highlightPositionY = viewTimePickerHours.y + rowHeight * 1
                viewTimePickerHighlight.run {
                    val layoutParams = this.layoutParams

                    // Size and position are set only while width or height is still 0, so a size
                    // already given to the highlight is kept.
                    if (layoutParams.width == 0 || layoutParams.height == 0) {
                        layoutParams.width = this@GBUITimePicker.width
                        layoutParams.height = rowHeight

                        y = highlightPositionY
                    }
                }

                // Separators are vertically centred on the highlighted row. Example: picker y 0
                // and rowHeight 40 put the highlight at y 40 and the centre at 60, so a separator
                // 20 tall goes to y 50.
                val separatorsVerticalCenter = highlightPositionY + rowHeight / 2

                viewTimePickerHoursSeparator.y = separatorsVerticalCenter - viewTimePickerHoursSeparator.viewHeight / 2
                viewTimePickerMinutesSeparator.y = separatorsVerticalCenter - viewTimePickerMinutesSeparator.viewHeight / 2

                // The highlight's layoutParams were changed in place, so a new layout pass is
                // needed to apply them.
                requestLayout()

                return true
            }
        })

        // Initialize the highlight
        highlightDrawable.run {
            // If we need to use GradientDrawable to create the corner radius, we must use those parameters
            this.shape = GradientDrawable.RECTANGLE
            this.cornerRadius = context.resources?.getDimension(R.dimen.gb_border_corner_radius_squarerounded) ?: 0f
        }
        viewTimePickerHighlight.background = highlightDrawable
    }

    private fun updateMaxCharactersInTimeValues() {
        var maxForTimePickerHours = 0
        viewTimePickerHours.displayedValues.forEach {
            if (it.length > maxForTimePickerHours) {
                maxForTimePickerHours = it.length
            }
        }
        var maxForTimePickerMinutes = 0
        viewTimePickerMinutes.displayedValues.forEach {
            if (it.length > maxForTimePickerMinutes) {
                maxForTimePickerMinutes = it.length
            }
        }
        var maxForTimePickerSeconds = 0
        viewTimePickerSeconds.displayedValues.forEach {
            if (it.length > maxForTimePickerSeconds) {
                maxForTimePickerSeconds = it.length
            }
        }

        // Runs after the lists are assigned, so the width found here is used by the next
        // formatValueDisplay call, not by the strings just built.
        maxCharactersInTimeValues =
            maxOf(maxForTimePickerHours, maxForTimePickerMinutes, maxForTimePickerSeconds)
    }

    private fun updateHighlightPosition() {
        val rowHeight = viewTimePickerHours.rowHeight
        // The highlight sits one row below the top of the picker
        val highlightPositionY = viewTimePickerHours.y + rowHeight * 1
        viewTimePickerHighlight.run {
            val layoutParams = this.layoutParams

            // Before the first layout the picker's width is 0, so this branch sets a zero width
            // and the pre-draw pass enters it again with real sizes.
            if (layoutParams.width == 0 || layoutParams.height == 0) {
                layoutParams.width = this@GBUITimePicker.width
                layoutParams.height = rowHeight

                y = highlightPositionY
            }
        }
    }

    private fun formatValueDisplay(intValue: Int): String {
        val stringValue = intValue.toString()
        val stringValueLength = stringValue.length

        // Left-pads with zeros to the widest displayed value so the strings match the picker
        // entries. Example: width 2 turns 5 into "05"; longer values are returned unchanged, and
        // width 0 adds no padding.
        if ((maxCharactersInTimeValues - stringValueLength) > 0) {
            val zeroToAdd = maxCharactersInTimeValues - stringValueLength
            return "0".repeat(zeroToAdd) + stringValue
        }
        return stringValue
    }

    private fun correctTimeValue(time: GBUITime): GBUITime {
        val correctedHours   = if (hoursEnabled)   time.hours else 0
        val correctedMinutes = if (minutesEnabled) time.minutes else 0
        val correctedSeconds = if (secondsEnabled) time.seconds else 0
        return GBUITime.new(correctedSeconds, correctedMinutes, correctedHours)
    }

    private fun updateMinuteValuesDisplayed() {
        val timeDiff = maxTime.value - selectedTime.value

        val minutesToDisplay = ArrayList<String>()
        val limit = if ((selectedTime.minutes + (timeDiff + selectedTime.seconds) / 60) > MINUTES_LIMIT) MINUTES_LIMIT
                    else selectedTime.minutes + (timeDiff + selectedTime.seconds) / 60

        for (i in (if ((selectedTime.hours > minTime.hours)) 0
                   else minTime.minutes)..limit) {
            minutesToDisplay.add(formatValueDisplay(i))
        }

        // Read before the list is replaced so the same minute can be selected again.
        val currentMinute    = viewTimePickerMinutes.currentValue
        viewTimePickerMinutes.displayedValues = minutesToDisplay

        // The previous minute is reselected only when more than three entries remain.
        if (viewTimePickerMinutes.displayedValues.size > GBUIBasePicker.SELECTOR_ITEM_COUNT)
            viewTimePickerMinutes.selectValue(currentMinute)

        updateMaxCharactersInTimeValues()
    }

    private fun updateSecondValuesDisplayed() {
        val timeDiff = maxTime.value - selectedTime.value

        val secondsToDisplay = ArrayList<String>()
        val limit = if ((selectedTime.seconds + timeDiff) > SECONDS_LIMIT) SECONDS_LIMIT
                    else selectedTime.seconds + timeDiff

        // Seconds start at minTime's seconds only while both the selected hour and minute are at
        // or below minTime's.
        for (i in (if (selectedTime.hours <= minTime.hours && selectedTime.minutes <= minTime.minutes) minTime.seconds
                   else 0)..limit) {
            secondsToDisplay.add(formatValueDisplay(i))
        }

        val currentSecond    = viewTimePickerSeconds.currentValue
        viewTimePickerSeconds.displayedValues = secondsToDisplay

        if (viewTimePickerSeconds.displayedValues.size > GBUIBasePicker.SELECTOR_ITEM_COUNT)
            viewTimePickerSeconds.selectValue(currentSecond)

        updateMaxCharactersInTimeValues()
    }

    private fun updateValuesDisplayed() {
        val timeDiff = maxTime.value - selectedTime.value

        val hoursToDisplay = ArrayList<String>()
        // Hours run from minTime's hour to maxTime's hour, the last one reachable. Example:
        // maxTime 89999 gives 0 to 24.
        for (i in minTime.hours..maxTime.hours) {
            hoursToDisplay.add(formatValueDisplay(i))
        }

        val minutesToDisplay = ArrayList<String>()
        // Minutes reachable within the remaining time, never above 59.
        val limitForMinute   = if ((selectedTime.minutes + (timeDiff + selectedTime.seconds) / 60) > MINUTES_LIMIT) MINUTES_LIMIT
                               else selectedTime.minutes + (timeDiff + selectedTime.seconds) / 60

        for(i in (if ((selectedTime.hours > minTime.hours)) 0
                  else minTime.minutes)..limitForMinute) {
            minutesToDisplay.add(formatValueDisplay(i))
        }

        val secondsToDisplay = ArrayList<String>()
        val limitForSecond   = if ((selectedTime.seconds + timeDiff) > SECONDS_LIMIT) SECONDS_LIMIT
                               else selectedTime.seconds + timeDiff

        // Seconds start at 0 once the selected hour or minute is past minTime's; otherwise they
        // start at minTime's seconds.
        for(i in (if ((selectedTime.hours > minTime.hours) || (selectedTime.minutes > minTime.minutes)) 0
                  else minTime.seconds)..limitForSecond) {
            secondsToDisplay.add(formatValueDisplay(i))
        }

        viewTimePickerHours.displayedValues = hoursToDisplay
        viewTimePickerMinutes.displayedValues = minutesToDisplay
        viewTimePickerSeconds.displayedValues = secondsToDisplay

        updateMaxCharactersInTimeValues()
    }

    /**
     * Set the current selected time
     *
     * @param time GBUITime instance
     */
    fun setCurrentTime(time: GBUITime) {
        // Only moves the pickers; selectedTime follows through the value listeners. Disabled
        // columns are left untouched.
        val correctedValue = correctTimeValue(time)

        // Set the time picker
        if (hoursEnabled)
            viewTimePickerHours.selectValue(formatValueDisplay(correctedValue.hours))

        if (minutesEnabled)
            viewTimePickerMinutes.selectValue(formatValueDisplay(correctedValue.minutes))

        if (secondsEnabled)
            viewTimePickerSeconds.selectValue(formatValueDisplay(correctedValue.seconds))
    }

    /**
     * Used to limit the choice of the time by the user
     *
     * @param minTime GBUITime instance used as the lower limit
     * @param maxTime GBUITime instance used as the upper limit
     */
    fun setLimits(minTime: GBUITime, maxTime: GBUITime) {
        // Does nothing when minTime is later than maxTime. A minTime past the old maxTime needs
        // the new maxTime first, or the minTime setter refuses it.
        if (minTime.value <= maxTime.value) {
            if (minTime.value > this.maxTime.value) this.maxTime = maxTime
            this.minTime = minTime
            this.maxTime = maxTime
        }
    }

    /**
     * Enable or not the time picker for allow the user to choose the hours
     *
     * @param enabled Boolean to enable or disable the time picker to select the hour
     */
    fun enableHours(enabled: Boolean) {
        hoursEnabled = enabled

        if (enabled) {
            viewTimePickerHours.setValueChangedListener(getHoursValueChangedListener())

            viewTimePickerHoursContainer.visibility  = View.VISIBLE
            viewTimePickerHoursSeparator.visibility  = View.VISIBLE
        } else {
            viewTimePickerHours.setValueChangedListener(null)

            viewTimePickerHoursContainer.visibility  = View.GONE
            viewTimePickerHoursSeparator.visibility  = View.GONE
        }

        // Reassigning through the setters zeroes the now disabled units and refreshes every
        // displayed list.
        minTime = correctTimeValue(minTime)
        maxTime = correctTimeValue(maxTime)

        updateHighlightPosition()
    }

    /**
     * Enable or not the time picker for allow the user to choose the minutes
     *
     * @param enabled Boolean to enable or disable the time picker to select the minute
     */
    fun enableMinutes(enabled: Boolean) {
        minutesEnabled = enabled

        if (enabled) {
            viewTimePickerMinutes.setValueChangedListener(getMinutesValueChangedListener())

            viewTimePickerMinutesContainer.visibility  = View.VISIBLE
            viewTimePickerMinutesSeparator.visibility  = View.VISIBLE
        } else {
            viewTimePickerMinutes.setValueChangedListener(null)

            viewTimePickerMinutesContainer.visibility  = View.GONE
            viewTimePickerMinutesSeparator.visibility  = View.GONE
        }

        minTime = correctTimeValue(minTime)
        maxTime = correctTimeValue(maxTime)

        updateHighlightPosition()
    }

    /**
     * Enable or not the time picker for allow the user to choose the seconds
     *
     * @param enabled Boolean to enable or disable the time picker to select the second
     */
    fun enableSeconds(enabled: Boolean) {
        secondsEnabled = enabled

        if (enabled) {
            viewTimePickerSeconds.setValueChangedListener(getSecondsValueChangedListener())

            viewTimePickerSecondsContainer.visibility  = View.VISIBLE
            // The minutes separator follows the seconds column here, and enableMinutes also sets
            // it; the last call decides its visibility.
            viewTimePickerMinutesSeparator.visibility  = View.VISIBLE
        } else {
            viewTimePickerSeconds.setValueChangedListener(null)

            viewTimePickerSecondsContainer.visibility  = View.GONE
            viewTimePickerMinutesSeparator.visibility  = View.GONE
        }

        minTime = correctTimeValue(minTime)
        maxTime = correctTimeValue(maxTime)

        updateHighlightPosition()
    }

    /**
     * Set the separator to use
     *
     * @param text separator text
     */
    fun setSeparator(text: String) {
        viewTimePickerHoursSeparator.text   = text
        viewTimePickerMinutesSeparator.text = text
    }

    /** Listeners **/
    private fun getHoursValueChangedListener(): ValueChangedListener {
        return object : ValueChangedListener {
            override fun onValueChanged(newValue: String?) {
                // Strings that are not integers, or null, leave selectedTime unchanged.
                val integerValue = newValue?.toIntOrNull()
                if (integerValue != null) {
                    selectedTime = GBUITime.new(selectedTime.seconds, selectedTime.minutes, integerValue)
                    // An hour change only rebuilds the minutes list; a minute change in turn
                    // rebuilds the seconds list.
                    updateMinuteValuesDisplayed()
                }
            }
        }
    }
    private fun getMinutesValueChangedListener(): ValueChangedListener {
        return object : ValueChangedListener {
            override fun onValueChanged(newValue: String?) {
                val integerValue = newValue?.toIntOrNull()
                if (integerValue != null) {
                    selectedTime = GBUITime.new(selectedTime.seconds, integerValue, selectedTime.hours)
                    updateSecondValuesDisplayed()
                }
            }
        }
    }
    private fun getSecondsValueChangedListener(): ValueChangedListener {
        return object : ValueChangedListener {
            override fun onValueChanged(newValue: String?) {
                val integerValue = newValue?.toIntOrNull()
                if (integerValue != null) {
                    selectedTime = GBUITime.new(integerValue, selectedTime.minutes, selectedTime.hours)
                }
            }
        }
    }

    /** Getters **/
    /**
     * Get the GBUITextView used to "display" the hours label
     *
     * @return The GBUITextView used to display the hours label
     */
    fun getHoursLabel(): GBUITextView {
        return viewTimePickerHoursLabel
    }
    /**
     * Get the GBUITextView used to "display" the minutes label
     *
     * @return The GBUITextView used to display the minutes label
     */
    fun getMinutesLabel(): GBUITextView {
        return viewTimePickerMinutesLabel
    }
    /**
     * Get the GBUITextView used to "display" the seconds label
     *
     * @return The GBUITextView used to display the seconds label
     */
    fun getSecondsLabel(): GBUITextView {
        return viewTimePickerSecondsLabel
    }

    /** Setters **/
    /**
     * Set the highlight color
     *
     * @param color What GBUIColor do you want as the highlight color
     */
    fun setHighlightColor(color: GBUIColor) {
        highlightDrawable.setColor(color.toInt())
    }
}
