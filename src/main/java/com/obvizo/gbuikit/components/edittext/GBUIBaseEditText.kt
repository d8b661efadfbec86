package com.obvizo.gbuikit.components.edittext

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.textview.GBUITextView

/**
 * ObviZo Object : Inherited from RelativeLayout
 * <p>
 *
 * <b>Custom XML Layout</b>
 * <p>
 *     From the gbuikit library, inflate the layout: <i>gb_base_edittext.xml</i>
 *     containing a GBUITextView for the hint and a EditText for the actual input field.
 * <p>
 *
 * <p>Simply use the editText property to access the EditText object and benefit from all its properties/methods,
 * the hint view is also public in order to modify it.
 *
 * <p>The isRequired property allows to display a star at the end of the hint if set to true
 * <p>The hint and text properties should be used rather than hint and text from the original EditText to avoid possible unwanted behaviors
 *
 * <p>From the XML just use &lt;com.obvizo.gbuikit.components.edittext.GBUIBaseEditText/&gt;
 *
 */
open class GBUIBaseEditText : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaching to this layout makes viewEditText and viewHint reachable through this view's
        // findViewById in every accessor below.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    /**
     * Already set when the constructor body inflates it, since property initializers run right
     * after the super call.
     */
    private val LAYOUT_ID = R.layout.gb_base_edittext

    /**
     * Set the text of the EditText
     *
     * */
    var text
        get() = findViewById<EditText>(R.id.viewEditText).text.toString()
        set(text) {
            findViewById<EditText>(R.id.viewEditText).setText(text)
        }

    /**
     * Set the text size of the EditText
     *
     * */
    fun setTextSize(unit: Int, size: Float) {
        // The hint and the input share one size so the label matches the typed text.
        findViewById<EditText>(R.id.viewEditText).setTextSize(unit, size)
        findViewById<GBUITextView>(R.id.viewHint).setTextSize(unit, size)
    }

    /**
     * True while the hint view ends with the appended star; keeps the setters from adding it
     * twice.
     */
    private var isRequiredSuffixDisplayed = false

    /**
     * Diplay a star at the end of the hint if set to true
     *
     * */
    var isRequired: Boolean = false
        set(value) {
            // With an empty hint no star is shown now; the hint setter adds it later because it
            // reads isRequired.
            when {
                (hint.isNotEmpty()) -> {
                    when {
                        (isRequired && !value && isRequiredSuffixDisplayed) -> {
                            findViewById<GBUITextView>(R.id.viewHint).text = hint.removeSuffix("*")
                            isRequiredSuffixDisplayed = false
                        }
                        (!isRequired && value && !isRequiredSuffixDisplayed) -> {
                            findViewById<GBUITextView>(R.id.viewHint).text = "$hint*"
                            isRequiredSuffixDisplayed = true
                        }
                    }
                }
            }
            // Stored last because the checks above compare against the old value.
            field = value
        }

    /**
     * @returns the input hint (label)
     * */
    /**
     * Set the input hint (label)
     *
     * */
    var hint : String
        get() = findViewById<GBUITextView>(R.id.viewHint).text.toString()
        set(text) {
            findViewById<GBUITextView>(R.id.viewHint).text = text
            // the new hint replaces any previously displayed suffix
            isRequiredSuffixDisplayed = false
            if (isRequired && !isRequiredSuffixDisplayed) {
                // hint re-reads the view, so "Title" becomes "Title*", and the getter then returns
                // it with the star.
                findViewById<GBUITextView>(R.id.viewHint).text = "${hint}*"
                isRequiredSuffixDisplayed = true
            }
        }

    val hintView: GBUITextView
        get() = findViewById(R.id.viewHint)

    val editText: EditText
        get() = findViewById(R.id.viewEditText)
}
