package com.obvizo.gbuikit.components.edittext

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.indicator.GBUIIndicator
import com.obvizo.gbuikit.components.textview.GBUITextView

/**
 * ObviZo Object : Inherited from RelativeLayout
 * <p>
 *
 * <b>Responsibility</b>
 * <p>The aim of this class is to provide a simple way to have left and right indicators to the GBUIBaseEditText object.
 *
 * <p>The GBUIBaseEditText gives direct access to the GBUITextView and the EditText objects :
 *
 * <p><code>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).text
 * <br/>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
 * <br/>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).isRequired = true
 * <br/>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).hint = "Title"
 * <br/>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).editText.addTextChangedListener(...)
 * <br/>findViewById<GBUIEditText>(R.id.myBaseEditTextObj).hintView.setTextColor(resources.inputHint)... </code>
 *
 * <b>Custom XML Layout</b>
 * <p>
 *     From the gbuikit library, inflate the layout: <i>gb_edittext.xml</i>
 *     containing a {@link GBUIBaseEditText} with a view at the left and a view at the right.
 *     Views at left and right are accessible through the leftIndicator and rightIndicator properties
 * <p>
 *
 * <p>Simply use the baseEditText property to access the GBUIBaseEditText object and benefit from all its properties/methods,
 *
 * <p>From the XML just use &lt;com.obvizo.gbuikit.components.edittext.GBUIEditText/&gt;
 *
 */
open class GBUIEditText : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Children of gb_edittext attach here, so the ids used below resolve through this view.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    /**
     * Assigned before the constructor body inflates it, as initializers run right after super.
     */
    private val LAYOUT_ID = R.layout.gb_edittext

    /**
     * Never null when read; the base view returns the EditText content as a string.
     */
    var text: String?
    get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).text
    set(value) {
    // Null clears the field by writing an empty string.
    findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).text = value ?: ""
    }

    fun setTextSize(unit: Int, size: Float) {
        findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).setTextSize(unit, size)
    }

    /**
     * Read back as displayed, so a required hint includes its trailing star.
     */
    var hint: String?
        get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).hint
        set(text) {
            // Null becomes an empty hint; if required, the base setter still appends the star,
            // showing "*".
            findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).hint = text ?: ""
        }

    val hintView: GBUITextView
        get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).hintView

    val editText: EditText
        get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).editText

    /**
     * Each accessor looks the child up again by id on every call.
     */
    val baseEditText: GBUIBaseEditText
        get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText)

    val leftIndicator: GBUIIndicator
        get() = findViewById(R.id.viewLeftIndicator)

    val rightIndicator: GBUIIndicator
        get() = findViewById(R.id.viewRightIndicator)

    var isRequired: Boolean
            get() = findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).isRequired
            /**
             * Java sees setIsRequired(boolean) rather than the default setRequired(boolean); the
             * getter stays isRequired().
             */
            @JvmName("setIsRequired")
            set(value) {
                findViewById<GBUIBaseEditText>(R.id.viewBaseEditText).isRequired = value
            }
}
