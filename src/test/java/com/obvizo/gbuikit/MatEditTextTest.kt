/*
 * Drives GBUIMatEditText and its validators under Robolectric with native graphics. Each view test
 * hosts a field in an activity and changes its focus, text, attributes or validators. It then
 * calls settle and reads the hint view, the border drawable, the helper view and the inner
 * EditText. The first test takes one field through focus, blur, text, error and disabled in that
 * order, so each step's assertions depend on the state the earlier steps left. The last test uses
 * GBUIInputValidatorHandler with no view at all, and checks the validator messages after
 * GBUIResources is initialised.
 */
package com.obvizo.gbuikit

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidatorHandler
import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMaximumCountInputValidator
import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator
import com.obvizo.gbuikit.components.edittext.validators.fieldtype.email.GBUIEmailInputValidator
import com.obvizo.gbuikit.components.indicator.GBUIIndicator
import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.material.edittext.GBUIMatEditTextBorder
import com.obvizo.gbuikit.material.edittext.GBUIMatEditTextStyle
import com.obvizo.gbuikit.resources.GBUIResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The material field and its input validators. Native graphics give real text metrics for the border gap. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatEditTextTest {

    @Test
    fun hintFloatsOntoTheBorderAndStatesRecolourTheField() {
        val activity = hostActivity()
        val field = activity.host(GBUIMatEditText(activity))
        // A second, plain EditText in the same activity gives focus somewhere to go when the field
        // is left later on.
        val other = activity.host(EditText(activity))
        field.hint = "Email"
        settle(500)
        // The cast requires the border view's background to be the kit's border drawable. Its
        // enableBlank flag and gap length are read again after every state change below.
        val border = field.backgroundView.borderView.background as GBUIMatEditTextBorder
        fun colour(id: Int) = ContextCompat.getColor(activity, id)
        // Unfocused and empty, the hint has no vertical shift and uses the inactive colour, and no
        // gap is cut in the border.
        assertEquals(0f, field.hintView.translationY)
        assertEquals(colour(R.color.inactive_edit_text), field.hintView.currentTextColor)
        assertFalse(border.enableBlank)

        // Focus raises the hint onto the border, cuts a gap as wide as the scaled hint, thickens the border
        field.editText.requestFocus()
        settle(500)
        assertTrue(field.hintView.translationY < 0)
        assertEquals(colour(R.color.focus_edit_text), field.hintView.currentTextColor)
        // The gap must be non-zero yet narrower than the hint view plus 20 px, because the raised
        // hint is drawn scaled.
        assertTrue(border.enableBlank && border.length > 0 && border.length < field.hintView.width + 20)
        // Focus is also seen through the border view's top padding, which must equal the large
        // border width dimension.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.gb_border_large_width), field.backgroundView.borderView.paddingTop)

        // Leaving the empty field lowers the hint and closes the gap
        other.requestFocus()
        settle(500)
        // The lowered hint is compared within 1 px rather than exactly.
        assertEquals(0f, field.hintView.translationY, 1f)
        assertFalse(border.enableBlank)
        assertEquals(colour(R.color.inactive_edit_text), field.hintView.currentTextColor)

        // Text keeps the hint raised without focus
        field.text = "shop@example.com"
        settle(500)
        // Text set while the plain EditText holds focus must still raise the hint and reopen the
        // gap.
        assertTrue(field.hintView.translationY < 0 && border.enableBlank)

        // The message is set first and the error switched on after it. The helper then shows that
        // message and the hint takes the error colour.
        field.errorMessage = "Wrong address"
        field.errorEnabled = true
        settle(500)
        assertEquals(colour(R.color.error_edit_text), field.hintView.currentTextColor)
        assertEquals("Wrong address", field.helperView.text.toString())
        assertEquals(View.VISIBLE, field.helperView.visibility)

        // With the error off and the field disabled, the disabled state sets the colour and turns
        // off the inner EditText. It closes the gap even though text remains, and hides the
        // helper.
        field.errorEnabled = false
        field.isDisabled = true
        settle(500)
        assertFalse(field.editText.isEnabled)
        assertFalse(border.enableBlank)
        assertEquals(colour(R.color.disabled_edit_text), field.hintView.currentTextColor)
        assertEquals(View.GONE, field.helperView.visibility)
    }

    @Test
    fun xmlAttributesConfigureTheField() {
        val activity = hostActivity()
        // Builds the attribute set a layout would give: platform attributes for width, hint, max
        // length and typeface, plus the kit's own attrs.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "match_parent")
            .addAttribute(android.R.attr.hint, "Name")
            .addAttribute(android.R.attr.maxLength, "4")
            .addAttribute(R.attr.indicatorTextLeft, "€")
            .addAttribute(R.attr.normalStateColor, "#FF00AA00")
            .addAttribute(R.attr.textAlignment, "right")
            .addAttribute(android.R.attr.typeface, "monospace")
            .build()
        val field = activity.host(GBUIMatEditText(activity, attrs))
        settle(500)
        assertEquals("Name", field.hint)
        // Alignment "right" gives FieldAlignment.RIGHT. That sets the inner gravity to END or TOP
        // and puts the hint's right edge past half the field width.
        assertEquals(GBUIMatEditTextStyle.FieldAlignment.RIGHT, field.fieldAlignment)
        assertEquals(Gravity.END or Gravity.TOP, field.editText.gravity)
        assertEquals(Typeface.MONOSPACE, field.editText.typeface)
        assertTrue(field.hintView.right > field.width / 2)
        // The colour #FF00AA00 becomes the unfocused hint colour. toInt() on the Long 0xFF00AA00
        // gives the same signed ARGB Int the view returns.
        assertEquals(0xFF00AA00.toInt(), field.hintView.currentTextColor)
        assertEquals(GBUIIndicator.IndicatorType.TEXT, field.leftIndicator.currentIndicatorType)
        assertEquals("€", field.leftIndicator.textView.text.toString())
        // maxLength 4 truncates six characters, so "abcdef" comes back as "abcd".
        field.text = "abcdef"
        settle()
        assertEquals("abcd", field.text)
    }

    @Test
    fun emailValidatorShowsItsErrorAndClearsItWhileTyping() {
        val activity = hostActivity()
        val field = activity.host(GBUIMatEditText(activity))
        // With the email validator added, setting field.text checks it at once: "not-an-email"
        // turns errorEnabled on and puts the validator's message in the helper.
        field.inputValidators.add(GBUIEmailInputValidator())
        field.text = "not-an-email"
        settle()
        assertTrue(field.errorEnabled)
        assertEquals("Please enter a valid email address", field.helperView.text.toString())
        assertEquals(View.VISIBLE, field.helperView.visibility)

        // Typing through the inner EditText checks again; a valid address clears the error and
        // hides the helper.
        field.editText.setText("shop@example.com")
        settle()
        assertFalse(field.errorEnabled)
        assertEquals(View.GONE, field.helperView.visibility)
    }

    @Test
    fun validatorHandlerReportsTheFirstFailureWithItsMessage() {
        val handler = GBUIInputValidatorHandler()
        assertTrue(handler.isEmpty)
        handler.add(GBUIMinimumCountInputValidator(3))
        handler.add(GBUIMaximumCountInputValidator(5))
        // An anonymous regex validator overrides only errorMessage; its pattern [a-z]+ rejects any
        // digit.
        handler.add(object : GBUIRegexInputValidator("[a-z]+") {
            override val errorMessage = "Letters only"
        })

        // Typing (checkAll = false) checks only validators that already failed
        assertFalse(handler.requestError("ab", "ok", false).isError())
        // With checkAll true, the message returned is the minimum-count one: "ab" has 2
        // characters, fewer than 3.
        val tooShort = handler.requestError("ab", "ok", true)
        assertTrue(tooShort.isError())
        assertEquals("Please enter at least 3 character(s)", tooShort.getMessage())
        // "abcdefg" has 7 characters, more than 5. "ab1" has exactly 3 characters and passes both
        // counts, so only the regex fails.
        assertEquals("Please enter a maximum of 5 character(s)", handler.requestError("abcdefg", "ok", true).getMessage())
        assertEquals("Letters only", handler.requestError("ab1", "ok", true).getMessage())
        // When nothing fails, the result carries the caller's fallback message, "ok".
        val fine = handler.requestError("abc", "ok", false)
        assertFalse(fine.isError())
        assertEquals("ok", fine.getMessage())
        // hasError takes only the text. "a1" is too short and holds a digit, while "abcd" passes
        // all three validators.
        assertTrue(handler.hasError("a1"))
        assertFalse(handler.hasError("abcd"))

        // Once initialised, the messages come from the kit's string resources
        GBUIResources.getInstance().init(RuntimeEnvironment.getApplication())
        assertEquals("Please enter a maximum of 7 character(s)", GBUIMaximumCountInputValidator(7).errorMessage)
        assertEquals("Please enter at least 2 character(s)", GBUIMinimumCountInputValidator(2).errorMessage)
        assertEquals("Please enter a valid email address", GBUIEmailInputValidator().errorMessage)
    }
}
