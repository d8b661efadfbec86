/*
 * Drives three kit pickers hosted in an activity: GBUIMatDropdown through its spinner and adapter,
 * GBUIBasePicker through its slider RecyclerView, and GBUITimePicker through its wheels and
 * limits. Each test changes state in steps, calls settle, and asserts on the views and on what
 * listeners recorded, so later steps rely on the state earlier ones left. The two time-picker
 * tests check that limits clamp the selected time and reshape the values each wheel offers,
 * including when new limits replace old ones.
 */
package com.obvizo.gbuikit

import android.graphics.Color
import android.view.View
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.components.dropdown.spinner.GBUISpinnerArrayAdapter
import com.obvizo.gbuikit.components.pickers.GBUIBasePicker
import com.obvizo.gbuikit.components.pickers.GBUITimePicker
import com.obvizo.gbuikit.components.pickers.GBUITimePicker.GBUITime
import com.obvizo.gbuikit.components.pickers.slider.GBUIPickerRecyclerView
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.gbuikit.styles.GBUIColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The dropdown, the wheel picker and the time picker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickersTest {

    @Test
    fun dropdownSelectsAnItemAndReportsIt() {
        val activity = hostActivity()
        val dropdown = activity.host(GBUIMatDropdown(activity))
        val spinner = dropdown.spinnerSelectorView
        // Each reported pick is recorded as "position:value", so both the order of picks and their
        // positions can be checked.
        val picked = mutableListOf<String>()
        dropdown.setDropdownEventListener(object : GBUIMatDropdown.OnDropdownEventListener {
            override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) { picked += "$itemPosition:${item.value}" }
        })
        // The list opens before any items are set
        spinner.performClick()
        settle()
        dropdown.setDropdownItems(arrayListOf(GBUIDropdownItem("Paris"), GBUIDropdownItem("Lyon"), GBUIDropdownItem("Nice")))
        dropdown.setLabel("City")
        settle()
        // shown() reads the selected-item text in the spinner's first child. Before any selection
        // that text is the label "City".
        fun shown() = spinner.getChildAt(0).findViewById<GBUITextView>(R.id.viewSelectedItem).text.toString()
        assertEquals("City", shown())

        spinner.setSelection(1)
        settle()
        assertEquals("Lyon", shown())
        // setSelection(1) both updates the shown value and reaches the listener with position 1
        // and value Lyon.
        assertEquals(listOf("1:Lyon"), picked)
        val adapter = spinner.adapter as GBUISpinnerArrayAdapter
        // rowColour builds a fresh dropdown row on every call (null convertView) and reads its
        // text colour. Row 1, the selected one, must use selectedItemColor, and the others
        // itemColor.
        fun rowColour(position: Int) =
            adapter.getDropDownView(position, null, spinner).findViewById<GBUITextView>(R.id.viewDropdownItemText).currentTextColor
        assertEquals(dropdown.dropdownItemStyle.selectedItemColor.toInt(), rowColour(1))
        assertEquals(dropdown.dropdownItemStyle.itemColor.toInt(), rowColour(0))

        // Without auto selection the pick is reported but the shown value stays
        dropdown.setAutoItemSelectionEnabled(false)
        spinner.setSelection(2)
        settle()
        assertEquals("Lyon", shown())
        assertEquals("2:Nice", picked.last())
        // Position 5 lies outside the three items, so selectItem returns false.
        assertFalse(dropdown.selectItem(5))
        // setSelectedValue writes a value that is not among the items, and shown() returns it
        // afterwards.
        dropdown.setSelectedValue("Elsewhere")
        dropdown.setArrowAnimationEnabled(true)
        settle()
        assertEquals("Elsewhere", shown())

        spinner.performClick()
        settle()
        // With arrow animation on, opening the spinner leaves the arrow turned to 180 degrees.
        assertEquals(180f, spinner.getChildAt(0).findViewById<View>(R.id.viewDropdownArrow).rotation)
    }

    @Test
    fun wheelPickerLoopsSnapsAndReportsTheCentredValue() {
        val activity = hostActivity()
        val picker = activity.host(GBUIBasePicker(activity))
        val slider = picker.findViewById<GBUIPickerRecyclerView>(R.id.viewPickerSlider)
        val heard = mutableListOf<String?>()
        // The listener appends every reported value, nulls included, so heard.last() is the latest
        // centred value.
        picker.setValueChangedListener { heard += it }
        // A scroll before any values are set stops with no row to snap to
        slider.smoothScrollBy(0, 50)
        settle(500)
        picker.displayedValues = arrayListOf("a", "b", "c", "d", "e")
        settle()
        // "c" is index 2 of the five values; selecting it centres that row and notifies the
        // listener.
        picker.selectValue("c")
        settle()
        assertEquals("c", picker.currentValue)
        assertEquals(2, picker.getCurrentPosition())
        assertEquals("c", heard.last())
        val row = picker.rowHeight
        assertTrue(row > 0)
        // The slider is exactly three rows tall: the centred row plus one neighbour above and one
        // below.
        assertEquals(3 * row, slider.height)

        // The first value has the last one above it
        picker.selectValue("a")
        settle()
        assertEquals("a", picker.currentValue)
        // The list wraps round. With "a" centred, the first visible row is "e", the last value.
        assertEquals("e", slider.getPickerTextAt(slider.pickerLayoutManager.findFirstVisibleItemPosition())!!.text.toString())

        // A scroll that stops between rows snaps the nearest row to the centre
        slider.smoothScrollBy(0, row + row / 3)
        settle(3000)
        assertEquals(0, slider.computeVerticalScrollOffset() % row)
        assertEquals("b", picker.currentValue)
        assertEquals("b", heard.last())

        // A single value sits between blanks and does not scroll
        picker.displayedValues = arrayListOf("x")
        // One value is padded with an empty string on each side, giving three entries, and
        // vertical scrolling is turned off.
        assertEquals(listOf("", "x", ""), picker.displayedValues)
        assertFalse(slider.pickerLayoutManager.canScrollVertically())
    }

    @Test
    fun timePickerKeepsToItsLimits() {
        val activity = hostActivity()
        val time = activity.host(GBUITimePicker(activity))
        fun values(id: Int) = time.findViewById<GBUIBasePicker>(id).displayedValues
        // withinLimits compares the value of the selected, minimum and maximum times.
        fun withinLimits() = time.selectedTime.value in time.minTime.value..time.maxTime.value
        // GBUITime.new takes seconds, minutes and hours in that order, as the later checks show.
        // So new(0, 30, 1) is 01:30:00 and new(30, 15, 3) is 03:15:30.
        time.setLimits(GBUITime.new(0, 30, 1), GBUITime.new(30, 15, 3))
        settle()
        // The hours wheel lists only 01 to 03, the hours inside the limits.
        assertEquals(listOf("01", "02", "03"), values(R.id.viewTimePickerHours))
        // The three wheels sit side by side, each with a width of its own
        val wheels = listOf(R.id.viewTimePickerHours, R.id.viewTimePickerMinutes, R.id.viewTimePickerSeconds)
            .map { IntArray(2).also { xy -> time.findViewById<View>(it).getLocationInWindow(xy) }[0] to time.findViewById<View>(it).width }
        wheels.zipWithNext { (x, w), (nextX, _) -> assertTrue(w > 0 && nextX >= x + w) }
        assertTrue(wheels.last().second > 0)

        // A time before or after the limits is brought back within them
        time.setCurrentTime(GBUITime.new(0, 0, 1))
        settle()
        assertTrue(withinLimits())
        assertEquals("30", values(R.id.viewTimePickerMinutes).first())
        // new(0, 0, 5) is 05:00:00, after the 03:15:30 maximum.
        time.setCurrentTime(GBUITime.new(0, 0, 5))
        settle()
        assertTrue(withinLimits())
        time.setCurrentTime(GBUITime.new(0, 45, 2))
        settle()
        // 02:45:00 lies inside the limits and is kept. Seconds are subtracted so that only hours
        // and minutes are compared: 2*3600 + 45*60 = 9900.
        assertEquals(2 * 3600 + 45 * 60, time.selectedTime.value - time.selectedTime.seconds)

        // Reversed limits are refused
        time.setLimits(GBUITime.newFromHours(4), GBUITime.newFromHours(2))
        // A minimum of 04:00 above a maximum of 02:00 is rejected, so the minimum stays 01:30:00,
        // which is 5400 seconds.
        assertEquals(5400, time.minTime.value)

        // A column switched off hides and zeroes its unit
        time.enableSeconds(false)
        settle()
        assertEquals(View.GONE, time.findViewById<View>(R.id.viewTimePickerSecondsContainer).visibility)
        // With seconds off, the maximum 03:15:30 loses its 30 seconds: 3*3600 + 15*60 = 11700.
        assertEquals(3 * 3600 + 15 * 60, time.maxTime.value)
        assertTrue(withinLimits())

        time.setSeparator("h")
        // setSeparator changes the text shown after the hours wheel.
        assertEquals("h", time.findViewById<GBUITextView>(R.id.viewTimePickerHoursSeparator).text.toString())
        time.setHighlightColor(GBUIColor(Color.YELLOW))
        time.highlightEnabled = true
        settle()
        val highlight = time.findViewById<View>(R.id.viewTimePickerHighlight)
        assertEquals(View.VISIBLE, highlight.visibility)
        // The highlight band is one row tall, the hours wheel's rowHeight.
        assertEquals(time.findViewById<GBUIBasePicker>(R.id.viewTimePickerHours).rowHeight, highlight.height)
    }

    @Test
    fun timePickerNewLimitsKeepEveryReachableValue() {
        val activity = hostActivity()
        val time = activity.host(GBUITimePicker(activity))
        fun values(id: Int) = time.findViewById<GBUIBasePicker>(id).displayedValues
        // new(45, 30, 0) selects 00:30:45.
        time.setCurrentTime(GBUITime.new(45, 30, 0))
        settle()
        // From 00:30:45, 01:00 and 00:31 are still within a maximum of 01:10 or 00:31
        time.setLimits(GBUITime.new(), GBUITime.new(0, 10, 1))
        // With a 01:10:00 maximum, the hours list is checked as an empty entry followed by 00 and
        // 01.
        assertEquals(listOf("", "00", "01"), values(R.id.viewTimePickerHours))
        time.setLimits(GBUITime.new(), GBUITime.new(0, 31))
        // With a 00:31:00 maximum, the minutes wheel must still end at 31.
        assertEquals("31", values(R.id.viewTimePickerMinutes).last())
        // A minimum past the old maximum is taken
        time.setLimits(GBUITime.newFromHours(2), GBUITime.newFromHours(3))
        // The 02:00:00 minimum lies past the previous 00:31:00 maximum. It is still taken, giving
        // 7200 seconds.
        assertEquals(7200, time.minTime.value)
    }
}
