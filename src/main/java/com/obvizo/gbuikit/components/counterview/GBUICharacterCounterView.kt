/*
 * Shows a "count / max" label in a single-line text child that init adds to this view, and tells
 * whether the count is within the max. Setting either maxChar or charCount rewrites the label from
 * both current values; a negative value is dropped, so the old value and text stay. Init sets no
 * text, so the label is blank until one of them is set.
 */
package com.obvizo.gbuikit.components.counterview

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.GBUISingleChildView
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUIColor

class GBUICharacterCounterView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0)
    : GBUISingleChildView(context, attrs, defStyleAttr) {

    private val textView: GBUITextView = GBUITextView(context, attrs, defStyleAttr)

    var maxChar: Int = Integer.MAX_VALUE
        set(maxChar) {
            if (maxChar >= 0){
                field = maxChar
                // With charCount 5 and maxChar set to 10, the label reads "5 / 10".
                textView.text = "$charCount / $maxChar"
            }
        }

    var charCount: Int = 0
        set(charCount) {
            if (charCount >= 0){
                field = charCount
                textView.text = "$charCount / $maxChar"
            }
        }

    init {
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With COMPLEX_UNIT_PX, applyDimension returns the 12.0f it is given.
        textView.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12.0f, resources.displayMetrics)
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setTextColor(ContextCompat.getColor(context, R.color.inactive_edit_text))

        addView(textView)
    }

    /**
     * An equal count is valid, so 10 of 10 passes and 11 of 10 fails; with the default maxChar of
     * Integer.MAX_VALUE, any count passes.
     */
    fun isCountValid(): Boolean {
        return this.charCount <= this.maxChar
    }

    fun setTypeface(typeface: Typeface){
        this.textView.typeface = typeface
    }

    fun setTextSize(unit: Int, size: Float){
        this.textView.setTextSize(unit, size)
    }

    fun setTextColor(color: GBUIColor) {
        this.textView.setTextColor(color.toInt())
    }

    fun setCounterEnabled(enabled: Boolean) {
        val visibility = if (enabled) View.VISIBLE else View.GONE
        // The whole counter is hidden along with its text, whatever id it has.
        this.visibility = visibility
        this.textView.visibility = visibility
    }
}
