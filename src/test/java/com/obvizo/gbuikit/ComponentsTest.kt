/*
 * Robolectric tests that run the kit's widgets inside a live activity and check what a user would
 * see: texts, visibilities, colours, corner radii, alpha and drawn pixels. Native graphics mode is
 * on, so drawables really paint into bitmaps. Each test builds its own activity with hostActivity
 * and adds widgets through host, which lays them out before any assertion. settle runs the main
 * looper with the clock moved on, so layout passes and animators finish. The tests share no state
 * of their own.
 */
package com.obvizo.gbuikit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.obvizo.gbuikit.animations.GBAnimationHandler
import com.obvizo.gbuikit.animations.GBUIAnimationScale
import com.obvizo.gbuikit.animations.GBUIAnimationTint
import com.obvizo.gbuikit.animations.GBUIAnimationTranslate
import com.obvizo.gbuikit.borders.GBUICroppedBorder
import com.obvizo.gbuikit.borders.GBUIRoundedBorder
import com.obvizo.gbuikit.borders.GBUISquareBorder
import com.obvizo.gbuikit.components.background.GBUIBorderBackgroundView
import com.obvizo.gbuikit.components.background.GBUIBorderView
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.gbuikit.components.counterview.GBUICharacterCounterView
import com.obvizo.gbuikit.components.edittext.GBUIEditText
import com.obvizo.gbuikit.components.indicator.GBUIIndicator
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.states.GBUIState
import com.obvizo.gbuikit.states.GBUIStateHandler
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIBorderStyle
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The labelled field, indicator, button, text view and counter, backgrounds and borders, animations and states. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComponentsTest {

    @Test
    fun labelledFieldShowsTheRequiredStarAndPlacesIndicators() {
        val activity = hostActivity()
        val field = activity.host(GBUIEditText(activity))
        field.hint = "Name"
        // The required star follows whatever hint is set, before or after the flag: Name shows as
        // Name* in hintView, the hint getter returns Shop* with the star, and clearing the flag
        // drops it.
        field.isRequired = true
        assertEquals("Name*", field.hintView.text.toString())
        field.hint = "Shop"
        assertEquals("Shop*", field.hint)
        field.isRequired = false
        assertEquals("Shop", field.hint)
        field.leftIndicator.setText("€")
        // The indicator only has a width after a layout pass, so the looper must run before its
        // bounds are read. The text box is then expected to start at or right of the indicator's
        // right edge.
        settle()
        assertTrue(field.leftIndicator.width > 0 && field.baseEditText.left >= field.leftIndicator.right)
    }

    @Test
    fun indicatorShowsEitherTextOrIcon() {
        val activity = hostActivity()
        val indicator = activity.host(GBUIIndicator(activity), WRAP_CONTENT)
        // With neither text nor icon set, both child views start hidden.
        assertEquals(View.GONE, indicator.textView.visibility)
        assertEquals(View.GONE, indicator.imageView.visibility)
        indicator.setText("kg")
        assertEquals(GBUIIndicator.IndicatorType.TEXT, indicator.currentIndicatorType)
        assertEquals(View.VISIBLE, indicator.textView.visibility)
        assertEquals(View.GONE, indicator.imageView.visibility)
        val icon = ColorDrawable(Color.RED)
        // Setting an icon switches the type from TEXT to ICON and hides the text view, so in these
        // steps the two children are not shown together.
        indicator.setIcon(icon)
        assertEquals(GBUIIndicator.IndicatorType.ICON, indicator.currentIndicatorType)
        assertEquals(icon, indicator.imageView.drawable)
        assertEquals(View.GONE, indicator.textView.visibility)
        assertEquals(View.VISIBLE, indicator.imageView.visibility)
        // Setting the type straight to NONE is expected to hide the image view too.
        indicator.currentIndicatorType = GBUIIndicator.IndicatorType.NONE
        assertEquals(View.GONE, indicator.imageView.visibility)
    }

    @Test
    fun buttonStylesShapeColoursIconsAndDisabledAlpha() {
        val activity = hostActivity()
        val button = activity.host(GBUIButton(activity), WRAP_CONTENT)
        button.isAllCaps = true
        assertTrue(button.titleView.isAllCaps)

        // The button background is a RippleDrawable whose first layer is the GradientDrawable with
        // the shape and fill, so every radius check reads that layer again after a style change.
        fun shape() = (button.background as RippleDrawable).getDrawable(0) as GradientDrawable
        // Each fresh GBUIButtonStyle is read back at once, with no settle, so assigning a style
        // restyles the button synchronously.
        button.buttonStyle = GBUIButtonStyle().apply {
            buttonType = GBUIButtonStyle.ButtonType.ROUNDED
            normalBackgroundColor = GBUIColor(Color.BLUE)
            font.color = GBUIColor(Color.WHITE)
            font.size = 18f
        }
        // ROUNDED and SQUAREROUNDED take kit dimensions, read here with getDimensionPixelSize, so
        // a fractional value is rounded to whole pixels. CUSTOM uses borderRadius as given (5),
        // and a default style gives 0.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.gb_border_corner_radius_rounded).toFloat(), shape().cornerRadius)
        assertEquals(Color.BLUE, shape().color!!.defaultColor)
        assertEquals(Color.WHITE, button.titleView.currentTextColor)
        assertEquals(18f, button.titleView.viewTextSize)
        button.buttonStyle = GBUIButtonStyle().apply { buttonType = GBUIButtonStyle.ButtonType.SQUAREROUNDED }
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.gb_border_corner_radius_squarerounded).toFloat(), shape().cornerRadius)
        button.buttonStyle = GBUIButtonStyle().apply { buttonType = GBUIButtonStyle.ButtonType.CUSTOM; borderRadius = 5f }
        assertEquals(5f, shape().cornerRadius)
        button.buttonStyle = GBUIButtonStyle()
        assertEquals(0f, shape().cornerRadius)
        // setTextColor writes through to buttonStyle.font.color, not only to the title view.
        button.setTextColor(Color.YELLOW)
        assertEquals(Color.YELLOW, button.buttonStyle.font.color.toInt())

        // The tinted left icon should carry a MULTIPLY filter of the tint colour. The right icon,
        // given no tint, has no filter at all.
        button.setLeftIcon(ColorDrawable(Color.WHITE), GBUIColor(Color.GREEN))
        button.setRightIcon(ColorDrawable(Color.WHITE))
        assertEquals(View.VISIBLE, button.leftIconView.visibility)
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY), button.leftIconView.colorFilter)
        assertEquals(View.VISIBLE, button.rightIconView.visibility)
        assertNull(button.rightIconView.colorFilter)
        assertEquals(View.GONE, button.progressBar.visibility)
        button.setProgressBarVisibility(View.VISIBLE)
        assertEquals(View.VISIBLE, button.progressBar.visibility)

        // Disabling drops the whole button to 0.6 alpha, and enabling restores 1.
        button.isEnabled = false
        assertEquals(0.6f, button.alpha)
        button.isEnabled = true
        assertEquals(1f, button.alpha)
    }

    @Test
    fun textViewReportsItsTextSizeAndCounterFlagsTooManyCharacters() {
        val activity = hostActivity()
        val text = activity.host(GBUITextView(activity).apply { text = "Hello" }, WRAP_CONTENT)
        // viewTextSize is reported in scaled pixels: 30 raw pixels divided by scaledDensity, so a
        // scaledDensity of 2 would read 15.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f)
        assertEquals(30f / activity.resources.displayMetrics.scaledDensity, text.viewTextSize)
        // Right after animTextSize, with no looper run between, the reported size is still the old
        // one.
        text.animTextSize(10f)
        assertEquals(30f / activity.resources.displayMetrics.scaledDensity, text.viewTextSize)

        val counter = activity.host(GBUICharacterCounterView(activity), WRAP_CONTENT)
        // The counter shows count / max. 2 of 3 is valid; 4 of 3 still shows as 4 / 3 but fails
        // isCountValid.
        counter.maxChar = 3
        counter.charCount = 2
        assertEquals("2 / 3", (counter.view as GBUITextView).text.toString())
        assertTrue(counter.isCountValid())
        counter.charCount = 4
        assertEquals("4 / 3", (counter.view as GBUITextView).text.toString())
        assertFalse(counter.isCountValid())
        counter.setCounterEnabled(false)
        assertEquals(View.GONE, counter.visibility)

        // In the material field the counter follows the typed text and the length limit
        val field = activity.host(GBUIMatEditText(activity))
        // Seven characters are typed against a limit of 5, yet the counter reads 5 / 5 and the
        // field is valid, so the limit must cut the text before it is counted.
        field.setMaxLength(5)
        field.setCounterEnabled(true)
        field.editText.setText("abcdefg")
        val fieldCounter = field.findViewById<GBUICharacterCounterView>(R.id.viewCharCounter)
        assertEquals(View.VISIBLE, fieldCounter.visibility)
        assertEquals("5 / 5", (fieldCounter.view as GBUITextView).text.toString())
        assertTrue(field.isCountValid())
    }

    @Test
    fun backgroundsAndBordersTakeTheirShapes() {
        val activity = hostActivity()
        val one = activity.host(GBUIBorderBackgroundView(activity))
        val two = activity.host(GBUIBorderBackgroundView(activity))
        // Unlike the button test, these radii are compared unrounded, through getDimension.
        one.setBackground(GBUIBackground(GBUIBackground.BackgroundType.ROUNDED, GBUIColor(Color.RED)))
        two.setBackground(GBUIBackground(GBUIBackground.BackgroundType.SQUAREROUNDED, GBUIColor(Color.BLUE)))
        val first = one.backgroundView.background as GradientDrawable
        // Each view styles its own drawable
        assertEquals(Color.RED, first.color!!.defaultColor)
        assertEquals(activity.resources.getDimension(R.dimen.gb_border_corner_radius_rounded), first.cornerRadius)
        assertEquals(activity.resources.getDimension(R.dimen.gb_border_corner_radius_squarerounded),
            (two.backgroundView.background as GradientDrawable).cornerRadius)
        // A CUSTOM background uses the drawable passed in, and setBackgroundRadius(9) then gives
        // it a 9f radius.
        two.setBackground(GBUIBackground(GBUIBackground.BackgroundType.CUSTOM), GradientDrawable())
        two.setBackgroundRadius(9)
        assertEquals(9f, (two.backgroundView.background as GradientDrawable).cornerRadius)
        // NONE leaves no background drawable, which isBackgroundNull reports.
        one.setBackground(GBUIBackground(GBUIBackground.BackgroundType.NONE))
        assertTrue(one.isBackgroundNull())

        // A SQUARE border is a GBUISquareBorder, built on GBUIBaseBorder with a 0f radius, and the
        // cast shows it is itself a GradientDrawable.
        one.initBorderByType(GBUIBorderView.BorderType.SQUARE, GBUIBorderStyle(3, GBUIColor(Color.BLACK)))
        assertTrue(one.borderView.background is GBUISquareBorder)
        assertEquals(0f, (one.borderView.background as GradientDrawable).cornerRadius)
        // The rounded border starts at the kit's rounded radius. A style whose second argument is
        // 7 then sets 7f, and setBorderRadius overrides that with 11f, all on the same drawable
        // instance.
        one.initBorderByType(GBUIBorderView.BorderType.ROUNDED, GBUIBorderStyle(3))
        val rounded = one.borderView.background as GBUIRoundedBorder
        assertEquals(activity.resources.getDimension(R.dimen.gb_border_corner_radius_rounded), rounded.cornerRadius)
        one.setBorderStyle(GBUIBorderStyle(2, 7))
        assertEquals(7f, rounded.cornerRadius)
        one.setBorderRadius(11)
        assertEquals(11f, rounded.cornerRadius)
        // A width of 0 is expected to leave the padding at the last width, 4, rather than clear
        // it.
        one.setBorderWidth(4)
        one.setBorderWidth(0)
        assertEquals(4, one.borderView.paddingLeft)

        // A cropped border leaves a gap in its top edge
        val cropped = GBUICroppedBorder(0f).apply { setStroke(4, Color.BLACK); setBounds(0, 0, 100, 40) }
        // With a 4 px stroke on 100 by 40 bounds, rows 1 and 38 lie inside the top and bottom
        // stroke. On the top row, x 10 keeps the stroke and x 35 falls in the blank gap, while the
        // bottom edge at x 35 is still drawn.
        cropped.setBlank(true, 20, 30)
        // Reading pixels back needs a real bitmap, which the native graphics mode provides.
        val bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)
        cropped.draw(Canvas(bitmap))
        assertEquals(Color.BLACK, bitmap.getPixel(10, 1))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(35, 1))
        assertEquals(Color.BLACK, bitmap.getPixel(35, 38))
    }

    @Test
    fun animationQueueRunsInOrderAndStateHandlerAppliesRegisteredStates() {
        val activity = hostActivity()
        val label = activity.host(GBUITextView(activity).apply { text = "Label" }, WRAP_CONTENT)
        // Queues two vertical translations, a scale and a text tint on the label.
        val animations = GBAnimationHandler(label)
        animations.addAnimation(GBUIAnimationTranslate(0f, -20f, 100))
        animations.addAnimation(GBUIAnimationTranslate(0f, -40f, 100))
        animations.addAnimation(GBUIAnimationScale(0.5f, 100))
        animations.addAnimation(GBUIAnimationTint(GBUIColor(Color.BLACK), GBUIColor(Color.RED), 100))
        // play(true) keeps the queue for later. After 300 ms of looper time all four have ended,
        // and translationY is -40, not -60, so each translation ends at its own target instead of
        // adding to the previous one.
        animations.play(true)
        settle(300)
        assertEquals(-40f, label.translationY)
        assertEquals(0.5f, label.scaleX)
        assertEquals(Color.RED, label.currentTextColor)
        // A saved queue plays again; a plain play empties it
        label.translationY = 0f
        // translationY is reset to 0 before each replay. Reaching -40 after this play shows the
        // saved queue ran again, and staying 0 after the next one shows this plain play emptied
        // it.
        animations.play()
        settle(300)
        assertEquals(-40f, label.translationY)
        label.translationY = 0f
        animations.play()
        settle(300)
        assertEquals(0f, label.translationY)

        val applied = mutableListOf<String>()
        // Each fake state records its name and the isUpdate flag it got, so the order of
        // applications can be compared at the end.
        fun state(name: String) = object : GBUIState() {
            override fun applyStateStyle(isUpdate: Boolean) { applied += "$name:$isUpdate" }
        }
        val states = SparseArray<GBUIState>().apply {
            put(GBUIStateHandler.NORMAL, state("normal")); put(GBUIStateHandler.SELECTED, state("focus")); put(GBUIStateHandler.DISABLED, state("disabled"))
        }
        val handler = GBUIStateHandler(states)
        // Trace: this first update adds nothing. Setting SELECTED applies focus with false, and
        // updating again applies it with true. State 7 has no entry and adds nothing. putState
        // replaces NORMAL, so switching to it applies other with false and the first normal state
        // never runs.
        handler.updateCurrentState()
        handler.currentState = GBUIStateHandler.SELECTED
        handler.updateCurrentState()
        handler.currentState = 7
        handler.putState(GBUIStateHandler.NORMAL, state("other"))
        handler.currentState = GBUIStateHandler.NORMAL
        assertEquals(listOf("focus:false", "focus:true", "other:false"), applied)
    }
}
