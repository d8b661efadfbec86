/*
 * Builds a composite text field: it inflates a layout holding a bordered background, a hint, an
 * inner edit text, a helper line and a character counter, and drives their look through a state
 * handler fed with the states of a pluggable style, outlined by default. Focus moves the handler
 * between normal and selected, the disabled flag pins it to disabled, and error settings refresh
 * whatever state is current. Every edit passes through one internal TextWatcher that updates the
 * counter, runs the validators and then forwards to the public watcher queue. Validation results
 * set the error flag and message, which switch the helper line between helper text and error text.
 * Text set before the view is shown is posted or held until the view's visibility changes.
 */
package com.obvizo.gbuikit.material.edittext

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.background.GBUIBorderBackgroundView
import com.obvizo.gbuikit.components.counterview.GBUICharacterCounterView
import com.obvizo.gbuikit.components.edittext.GBUIBaseEditText
import com.obvizo.gbuikit.components.edittext.GBUIEditText
import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidatorHandler
import com.obvizo.gbuikit.components.indicator.GBUIIndicator
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.material.edittext.outlined.GBUIMatEditTextOutlined
import com.obvizo.gbuikit.states.GBUIErrorHandler
import com.obvizo.gbuikit.states.GBUIState
import com.obvizo.gbuikit.states.GBUIStateHandler
import com.obvizo.gbuikit.states.GBUIStateful
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUIDimension
import com.obvizo.gbuikit.utils.GBUIPoint
import com.obvizo.gbuikit.utils.GBUiUtils

import kotlinx.android.synthetic.main.gb_mat_edittext.view.*
import kotlinx.android.synthetic.main.gb_edittext.view.*
import kotlinx.android.synthetic.main.gb_base_edittext.view.*

/**
 * Material Edit text
 */
open class GBUIMatEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), GBUIStateful {

    private val LAYOUT_ID = R.layout.gb_mat_edittext


    // Changing this color repaints only when the handler is currently in NORMAL; in any other
    // state the value is just stored. The setter is not run by this initializer, so the
    // stateHandler it reads is never touched before the init block assigns it.
    var normalColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.inactive_edit_text))
        set(value) {
            field = value
            if (stateHandler.currentState == GBUIStateHandler.NORMAL)
                stateHandler.updateCurrentState()
        }

    // Same pattern as normalColor, but the repaint happens only while the field is in SELECTED.
    var selectedColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.focus_edit_text))
        set(value) {
            field = value
            if (stateHandler.currentState == GBUIStateHandler.SELECTED)
                stateHandler.updateCurrentState()
        }

    // Same pattern as normalColor, but the repaint happens only while the field is in DISABLED.
    var disabledColor: GBUIColor = GBUIColor(ContextCompat.getColor(context, R.color.disabled_edit_text))
        set(value) {
            field = value
            if (stateHandler.currentState == GBUIStateHandler.DISABLED)
                stateHandler.updateCurrentState()
        }

    // Text assigned while the view was not shown; onVisibilityChanged replays it and then clears
    // it.
    private var textInMemory: String? = null
    // Object that manage state changing, just pass it all the states and voilà !
    // States are indexed as 0 = normal, 1 = focus, 2 = disabled
    private val stateHandler: GBUIStateHandler

    // Starts as the outlined style, and the init block reads its background, border and states.
    // Because property initializers run in declaration order, this must stay above shouldAnimate,
    // whose initial value is read from it.
    private var matStyle: GBUIMatEditTextStyle = GBUIMatEditTextOutlined(this)

    // Swaps the visual style at runtime. init() runs first, so the background, border and states
    // are read from the style after it has set them up. States are replaced only when the style
    // reports them as valid; otherwise the handler keeps its previous states.
    fun setMatStyle(matStyle: GBUIMatEditTextStyle) {
        this.matStyle = matStyle
        matStyle.init()
        this.viewBackgroundContainer.setBackground(matStyle.gbBackground)
        this.viewBackgroundContainer.setBorder(matStyle.gbBorder, matStyle.gbBorderStyle)
        // Tell the state manager to replace all and update
        if (matStyle.areStatesValid()) {
            stateHandler.putAllStates(matStyle.gbStates)
        }
    }

    private val errorHandler: GBUIErrorHandler =
        GBUIErrorHandler(GBUIColor(ContextCompat.getColor(context, R.color.error_edit_text)))

    // Text shown in the helper view while no error is active.
    private var helperMessage: String = ""
    // Visibility used for the helper view whenever the error text is not being shown.
    // setHelperEnabled computes it from the helper view's text at the moment of that call.
    private var helperVisibility: Int = View.GONE

    // Validators run on every edit with checkAll false, and with checkAll true when focus is lost
    // or text is applied.
    val inputValidators = GBUIInputValidatorHandler()

    var errorColor: GBUIColor
        get() = errorHandler.errorColor
        set(color) {
            // We update the background if error color changes
            errorHandler.errorColor = color
            // Refreshes the current state so the new error color takes effect at once, whichever
            // state is active.
            stateHandler.updateCurrentState()
        }

    // Indicate if the state is on error state or not
    var errorEnabled: Boolean
        get() = errorHandler.errorEnabled
        set(enabled) {
            // The helper line is refreshed before the state repaint, so the error or helper text
            // is already in place when the colors change.
            errorHandler.errorEnabled = enabled
            handleHelperState()
            stateHandler.updateCurrentState()
        }

    // Set this message to display it as error when the state is on "error"
    var errorMessage: String
        get() = errorHandler.errorMessage
        set(message) {
            // Only the helper line is refreshed here; no state repaint happens, because the
            // message does not change colors.
            errorHandler.errorMessage = message
            handleHelperState()
        }

    // Reads the style at construction. setMatStyle does not copy this value into a new style, so
    // set it again after changing the style if needed.
    var shouldAnimate: Boolean = matStyle.shouldAnimate
        set(value) {
            field = value
            matStyle.shouldAnimate = shouldAnimate
        }

    // Mirrors the field for left or right alignment. Nothing happens when the value is unchanged,
    // so assigning LEFT while it is already LEFT keeps the arrangement the inflated layout gives.
    var fieldAlignment: GBUIMatEditTextStyle.FieldAlignment = GBUIMatEditTextStyle.FieldAlignment.LEFT
        set(value) {
            if (field != value) {
                field = value

                // RelativeLayout rules stay on the params until they are removed. Both
                // parent-alignment rules are cleared first so the hint never keeps a stale START
                // rule next to a new END rule, which would stretch it across the row.
                val hintParams = (this.viewHint.layoutParams as RelativeLayout.LayoutParams)
                hintParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                hintParams.removeRule(RelativeLayout.ALIGN_PARENT_END)

                val helperParams = (this.viewHelper.layoutParams as RelativeLayout.LayoutParams)
                val counterParams = (this.viewCharCounter.layoutParams as RelativeLayout.LayoutParams)
                val marginBetweenHelperAndCounter = resources.getDimensionPixelSize(R.dimen.gb_matedittext_helper_margin)

                // RIGHT: the helper sits at the parent end and the counter sits at the parent
                // start, kept before the helper through START_OF. The margin separating them moves
                // to the helper's end side.
                if (value == GBUIMatEditTextStyle.FieldAlignment.RIGHT) {
                    this.editText.gravity = Gravity.END or Gravity.TOP
                    hintParams.addRule(RelativeLayout.ALIGN_PARENT_END)

                    helperParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    helperParams.removeRule(RelativeLayout.START_OF)
                    helperParams.marginStart = 0

                    counterParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    counterParams.marginEnd = 0

                    helperParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    helperParams.marginEnd = marginBetweenHelperAndCounter
                    counterParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    counterParams.addRule(RelativeLayout.START_OF, this.viewHelper.id)

                } else {
                    // LEFT: the mirror image. The helper is pinned to the start and kept before
                    // the counter, and the counter is pinned to the end, with the margin on the
                    // helper's start and the counter's end.
                    this.editText.gravity = Gravity.START or Gravity.TOP
                    hintParams.addRule(RelativeLayout.ALIGN_PARENT_START)

                    helperParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    helperParams.marginEnd = 0

                    counterParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    counterParams.removeRule(RelativeLayout.START_OF)

                    helperParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    helperParams.addRule(RelativeLayout.START_OF, this.viewCharCounter.id)
                    helperParams.marginStart = marginBetweenHelperAndCounter
                    counterParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    counterParams.marginEnd = marginBetweenHelperAndCounter
                }
            }
        }

    // Outside watchers that are called from the single internal watcher. Their afterTextChanged
    // runs after the counter and validation have already been updated for the same edit.
    val textWatcherQueue = ArrayList<TextWatcher>()

    // When true, the next applied text and blur skip validation. clearText sets it, and only
    // applyText resets it, so it stays set until the deferred text is actually applied.
    private var disableNextValidation: Boolean = false

    var text: String
        get() = this.viewMatEditText.text ?: ""
        set(text) {
            // Applies immediately only if the inner EditText is shown. Otherwise it waits one
            // message-queue turn, and if the whole view is still hidden, it keeps the text in
            // textInMemory for onVisibilityChanged to replay. Text set from XML attributes during
            // construction takes this deferred path when the view is not yet shown.
            if (this.editText.isShown) {
                applyText(text)
            } else {
                this.viewMatEditText.post {
                    if (this.isShown) {
                        applyText(text)
                    } else {
                        textInMemory = text
                    }
                }
            }
        }

    val backgroundView: GBUIBorderBackgroundView
        get() = viewBackgroundContainer

    val editText: EditText
        get() = viewEditText

    // The helper message linked to this GBUIMatEditText
    var helper: String
        get() = helperMessage
        set(text) {
            helperMessage = text
            handleHelperState()
        }

    // Direct access to the underlying helper view
    val helperView: GBUITextView
        get() = viewHelper

    // Direct access to the underlying hint view
    val hintView: GBUITextView
        get() = viewHint

    // Direct access to the underlying left indicator
    val leftIndicator: GBUIIndicator
        get() = viewMatEditText.leftIndicator

    // Direct access to the underlying right indicator
    val rightIndicator: GBUIIndicator
        get() = viewMatEditText.rightIndicator

    var hint: String
        get() = viewMatEditText.hint ?: ""
        set(text) {
            viewMatEditText.hint = text
            // Links the hint view to the inner edit text as its label for accessibility services.
            hintView.labelFor = R.id.viewEditText
        }

    // The related GBEditText instance using this view
    val matEditTextView: GBUIEditText
        get() = viewMatEditText

    // Indicate if the field is required or not
    fun isRequired(): Boolean {
        return viewMatEditText.isRequired
    }

    fun setIsRequired(required: Boolean) {
        viewMatEditText.isRequired = required
    }

    // Manually ask focus
    fun askFocus() {
        // Before the view is shown, a focus request is posted to run after pending layout work.
        if (this.editText.isShown) {
            this.editText.requestFocus()
        } else {
            this.editText.post { this.editText.requestFocus() }
        }
    }

    // Updates the state, and the validation when the focus is lost
    fun onFocusChanged(hasFocus: Boolean) {
        // While disabled, focus events neither change the state nor trigger validation.
        if (stateHandler.currentState != GBUIStateHandler.DISABLED) {
            stateHandler.currentState = if (hasFocus) GBUIStateHandler.SELECTED else GBUIStateHandler.NORMAL
            // Leaving the field validates with checkAll true; typing validates with checkAll false
            // in afterTextChanged.
            if (!hasFocus && !disableNextValidation) {
                updateValidationForAll()
            }
        }
    }

    // Order matters here. The layout must be inflated before any child view is touched.
    // stateHandler must exist before readAndApplyAttributes, because the color setters call into
    // it. The default style's background, border and states are applied before its init() runs,
    // which happens after the listeners are attached.
    init {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        this.orientation = VERTICAL
        this.viewBackgroundContainer.setBackground(matStyle.gbBackground)
        this.viewBackgroundContainer.setBorder(this.matStyle.gbBorder, matStyle.gbBorderStyle)

        val matStates = getStates()

        stateHandler = GBUIStateHandler(matStates)

        readAndApplyAttributes(attrs)

        // Tapping anywhere on the bordered background focuses the inner edit text.
        this.viewBackgroundContainer.setOnClickListener {
            askFocus()
        }

        // Set focus on field update color
        this.viewEditText.setOnFocusChangeListener { _, hasFocus ->

            onFocusChanged(hasFocus)
        }

        this.viewEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                textWatcherQueue.forEach { tw -> tw.beforeTextChanged(s, start, count, after) }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textWatcherQueue.forEach { tw -> tw.onTextChanged(s, start, before, count) }
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter is updated for every edit, even when validation is suppressed. The
                // non-null assertion relies on the framework always passing an Editable here.
                viewCharCounter.charCount = s!!.length
                // Skipped while a clearText is pending, so clearing the field does not immediately
                // show a required-field or format error.
                if (!disableNextValidation) {
                    updateValidation(s.toString(), false)
                }

                textWatcherQueue.forEach { tw -> tw.afterTextChanged(s) }
            }
        })

        matStyle.init()

        // Set default state
        stateHandler.currentState = GBUIStateHandler.NORMAL
        // Forces a first repaint with the NORMAL state once everything is wired.
        stateHandler.updateCurrentState()
    }

    // Easy setter : allow to disable or enable freely
    var isDisabled: Boolean = false
        set(value) {
            field = value
            // Apply the new state
            stateHandler.currentState = if (isDisabled) GBUIStateHandler.DISABLED else GBUIStateHandler.NORMAL
        }


    // Maps standard android attributes and library attributes from XML onto the child views.
    // Nothing happens when attrs is null, which is the case when the view is created from code.
    private fun readAndApplyAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.GBUIMatEditText)
            var height = ta.getLayoutDimension(R.styleable.GBUIMatEditText_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A layout dimension of 0, as with 0dp under a weight, is given to the inner base edit
            // text as MATCH_PARENT so it fills whatever size the outer view receives. An absent
            // value defaults to WRAP_CONTENT.
            if (height == 0) {
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            var width = ta.getLayoutDimension(R.styleable.GBUIMatEditText_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (width == 0) {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            val params = this.viewBaseEditText.layoutParams
            params.width = width
            params.height = height

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_inputType)) {
                val inputType = ta.getInt(R.styleable.GBUIMatEditText_android_inputType, 0)
                // An inputType of 0 leaves the edit text's own input type in place.
                if (inputType != 0) {
                    this.editText.inputType = inputType
                }
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_hint)) {
                this.hint = ta.getString(R.styleable.GBUIMatEditText_android_hint)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_text)) {
                this.text = ta.getString(R.styleable.GBUIMatEditText_android_text)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_textColor)) {
                val textColor = ta.getColorStateList(R.styleable.GBUIMatEditText_android_textColor)
                this.editText.setTextColor(textColor)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_textAllCaps)) {
                this.editText.isAllCaps = ta.getBoolean(R.styleable.GBUIMatEditText_android_textAllCaps, false)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_maxLength)) {
                // Uses setMaxLength, so the length filter and the counter limit are set together.
                setMaxLength(ta.getInt(R.styleable.GBUIMatEditText_android_maxLength, Int.MAX_VALUE))
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_imeOptions)) {
                this.editText.imeOptions = ta.getInt(R.styleable.GBUIMatEditText_android_imeOptions, 0)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_singleLine)) {
                this.editText.isSingleLine = ta.getBoolean(R.styleable.GBUIMatEditText_android_singleLine, false)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_minLines)) {
                this.editText.minLines = ta.getInt(R.styleable.GBUIMatEditText_android_minLines, 1)
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_android_maxLines)) {
                this.editText.maxLines = ta.getInt(R.styleable.GBUIMatEditText_android_maxLines, Int.MAX_VALUE)
            }

            var fontFamilyName: String? = null
            if (ta.hasValue(R.styleable.GBUIMatEditText_android_fontFamily)) {
                fontFamilyName = ta.getString(R.styleable.GBUIMatEditText_android_fontFamily)
            }

            // A missing typeface or textStyle falls back to index 0.
            val typefaceIndex = if (ta.hasValue(R.styleable.GBUIMatEditText_android_typeface)) {
                ta.getInt(R.styleable.GBUIMatEditText_android_typeface, 0)
            } else {
                0
            }

            val styleIndex = if (ta.hasValue(R.styleable.GBUIMatEditText_android_textStyle)) {
                ta.getInt(R.styleable.GBUIMatEditText_android_textStyle, 0)
            } else {
                0
            }
            // Always runs, even without typeface attributes. Without a family the typeface index
            // picks sans, serif or monospace, and index 0 gives the default typeface. The hint
            // view gets the same face and style as the field.
            val typeface = Typeface.create(
                fontFamilyName ?: listOf(null, "sans-serif", "serif", "monospace")[typefaceIndex], Typeface.NORMAL)
            this.editText.setTypeface(typeface, styleIndex)
            this.hintView.setTypeface(typeface, styleIndex)
            // The same pixel size goes to the field and the hint, so the hint matches the typed
            // text.
            if (ta.hasValue(R.styleable.GBUIMatEditText_android_textSize)) {
                val textSize = ta.getDimensionPixelSize(R.styleable.GBUIMatEditText_android_textSize,
                    resources.getDimensionPixelSize(R.dimen.gb_edittext_default_font_size))
                this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }

            // From each color state list, only the default color is kept.
            if (ta.hasValue(R.styleable.GBUIMatEditText_normalStateColor)) {
                val cslNormalColor = ta.getColorStateList(R.styleable.GBUIMatEditText_normalStateColor)
                if (cslNormalColor != null) {
                    this.normalColor = GBUIColor(cslNormalColor.defaultColor)
                }
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_focusStateColor)) {
                val cslFocusColor = ta.getColorStateList(R.styleable.GBUIMatEditText_focusStateColor)
                if (cslFocusColor != null) {
                    this.selectedColor = GBUIColor(cslFocusColor.defaultColor)
                }
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_disabledStateColor)) {
                val cslDisabledColor = ta.getColorStateList(R.styleable.GBUIMatEditText_disabledStateColor)
                if (cslDisabledColor != null) {
                    this.disabledColor = GBUIColor(cslDisabledColor.defaultColor)
                }
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_errorColor)) {
                val cslErrorColor = ta.getColorStateList(R.styleable.GBUIMatEditText_errorColor)
                if (cslErrorColor != null) {
                    // Set on the error handler directly, without a state refresh, because the init
                    // block repaints the state at its end.
                    this.errorHandler.errorColor = GBUIColor(cslErrorColor.defaultColor)
                }
            }

            // Set the left indicator text
            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorTextLeft)) {
                val csTextLeft = ta.getText(R.styleable.GBUIMatEditText_indicatorTextLeft)
                // Empty strings are ignored, so an empty attribute leaves the indicator text as it
                // is.
                if (csTextLeft.isNotEmpty()) {
                    this.leftIndicator.setText(csTextLeft.toString())
                }
            }

            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorTextRight)) {
                val csTextRight = ta.getText(R.styleable.GBUIMatEditText_indicatorTextRight)
                if (csTextRight.isNotEmpty()) {
                    this.rightIndicator.setText(csTextRight.toString())
                }
            }

            // Set the left indicator icon
            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorIconLeft)) {
                // A resource id of 0 means the attribute did not resolve to a resource, and no
                // icon is set.
                val vectorId = ta.getResourceId(R.styleable.GBUIMatEditText_indicatorIconLeft, 0)
                if (vectorId != 0) {
                    this.leftIndicator.setIcon(GBUiUtils.getVectorDrawableFromResource(context, vectorId)!!)
                }
            }

            // Set the right indicator icon
            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorIconRight)) {
                val vectorId = ta.getResourceId(R.styleable.GBUIMatEditText_indicatorIconRight, 0)
                if (vectorId != 0) {
                    this.rightIndicator.setIcon(GBUiUtils.getVectorDrawableFromResource(context, vectorId)!!)
                }
            }

            // Set the left indicator color
            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorLeftColor)) {
                // Icons are read above, before the colors, so an icon set from XML already exists
                // and gets this color as a multiply filter. Without an icon, only the indicator
                // text is colored.
                val indicatorLeftColor = ta.getColorStateList(R.styleable.GBUIMatEditText_indicatorLeftColor)
                this.leftIndicator.textView.setTextColor(indicatorLeftColor)

                if (this.leftIndicator.imageView.drawable != null && indicatorLeftColor != null) {
                    this.leftIndicator.imageView.drawable.colorFilter = PorterDuffColorFilter(indicatorLeftColor.defaultColor,
                        PorterDuff.Mode.MULTIPLY)
                }
            }

            // Set the right indicator color
            if (ta.hasValue(R.styleable.GBUIMatEditText_indicatorRightColor)) {
                val indicatorRightColor = ta.getColorStateList(R.styleable.GBUIMatEditText_indicatorRightColor)
                this.rightIndicator.textView.setTextColor(indicatorRightColor)

                if (this.rightIndicator.imageView.drawable != null && indicatorRightColor != null) {
                    this.rightIndicator.imageView.drawable.colorFilter = PorterDuffColorFilter(indicatorRightColor.defaultColor,
                        PorterDuff.Mode.MULTIPLY)
                }
            }

            // Alignment of left and right views
            if (ta.hasValue(R.styleable.GBUIMatEditText_textAlignment)) {
                val value = ta.getInt(R.styleable.GBUIMatEditText_textAlignment,
                    GBUIMatEditTextStyle.FieldAlignment.LEFT.value)
                // The attribute's integer is used as a position in FieldAlignment.values(), so the
                // XML value must match an existing enum position.
                this.fieldAlignment = GBUIMatEditTextStyle.FieldAlignment.values()[value]
            }

            // Recycle the attributeSet passed when construction the view to get all the values
            ta.recycle()
        }
    }

    // Does nothing when there are no validators, so a manually set errorEnabled or errorMessage is
    // never overwritten. Each setter is called only when its value differs, to avoid redundant
    // helper refreshes and repaints. Because errorEnabled is applied first, the helper can briefly
    // show the old message until errorMessage is updated right after.
    protected fun updateValidation(text: String, checkAll: Boolean) {
        if (!inputValidators.isEmpty) {
            val response = this.inputValidators.requestError(text, errorMessage, checkAll)
            if (this.errorEnabled != response.isError()) {
                this.errorEnabled = response.isError()
            }
            if (!this.errorMessage.contentEquals(response.getMessage())) {
                this.errorMessage = response.getMessage()
            }
        }
    }

    protected fun updateValidationForAll() {
        // Validates the current full text with checkAll true.
        updateValidation(text, true)
    }

    // With an error active, the helper view shows the error message and is forced visible only if
    // that message is non-empty; otherwise it uses helperVisibility. For example, an error with an
    // empty message while helpers are disabled leaves the view GONE. Each call with an error
    // active announces the text to accessibility services again.
    private fun handleHelperState() {
        val isError = errorHandler.errorEnabled

        this.viewHelper.text = if (isError) errorHandler.errorMessage else helperMessage
        this.viewHelper.setVisibility(if (isError && viewHelper.getText().isNotEmpty()) View.VISIBLE else helperVisibility)

        if (isError) {
            announceForAccessibility(this.viewHelper.getText())
        }
    }

    // Validates unless a clearText is pending, repaints the current state, and then clears the
    // suppression flag, so only one application of text is exempt.
    private fun applyText(text: String) {
        viewMatEditText.text = text

        if (!disableNextValidation) {
            updateValidationForAll()
        }
        stateHandler.updateCurrentState()
        disableNextValidation = false
    }

    // Manual resets the text of the GBUIMatEditText
    fun clearText() {
        // The flag is raised before the assignment, so validation is skipped both in
        // afterTextChanged and in applyText for this clear.
        this.disableNextValidation = true
        this.text = ""
    }

    // Set the max character length
    fun setMaxLength(length: Int) {
        // Replaces the entire filter array with a single length filter, so any filters set earlier
        // on the edit text are dropped. The counter gets the same limit, so its validity matches
        // what the filter allows.
        this.editText.filters = arrayOf(InputFilter.LengthFilter(length))
        this.viewCharCounter.maxChar = length
    }

    fun isCountValid(): Boolean {
        return this.viewCharCounter.isCountValid()
    }

    // Show or hide the helper views
    fun setHelperEnabled(enable: Boolean) {
        // Visibility is fixed from the helper view's text at this moment. Set the helper text
        // first: enabling while the text is empty stores GONE, and a later helper assignment keeps
        // that GONE.
        this.helperVisibility = if (enable && this.viewHelper.getText().isNotEmpty()) View.VISIBLE else View.GONE
        this.viewHelper.setVisibility(this.helperVisibility)
    }

    val hintPositionLeft: GBUIPoint get() {
        // Uses the base edit text's left and top, which are relative to its parent and are zero
        // before the first layout pass.
        return GBUIPoint(this.viewBaseEditText.left, this.viewBaseEditText.top)
    }

    val hintPositionRight: GBUIPoint get() {
        return GBUIPoint(this.viewBaseEditText.right, this.viewBaseEditText.top)
    }

    // Read from the hint view's own size fields, so the values are meaningful only after it has
    // been measured.
    fun getHintDimensions(): GBUIDimension {
        return GBUIDimension(this.viewHint.viewWidth, this.viewHint.viewHeight)
    }

    fun setTextSize(unit: Int, size: Float) {
        this.viewMatEditText.setTextSize(unit, size)
    }

    /**
     * Sets the start and end margins of the underlying base edit text
     * @param margin
     */
    fun setEditTextHorizontalMargins(margin: Int) {
        // The same margin goes on both sides, and the existing params object is changed in place.
        val editTextParams = this.viewMatEditText.baseEditText.layoutParams as RelativeLayout.LayoutParams
        editTextParams.marginStart = margin
        editTextParams.marginEnd = margin
    }

    /****************************GBCharacterCounter FOR MATEDITTEXT*******************************/

    //==============================================================================================
    // GBCharacterCounter FOR MATEDITTEXT
    //==============================================================================================

    /**
     * Enable the CharacterCounter view
     * @param enable
     */
    fun setCounterEnabled(enable: Boolean) {
        // Syncs the count with the current text so the counter is correct as soon as it appears,
        // without waiting for the next edit.
        this.viewCharCounter.setCounterEnabled(enable)
        this.viewCharCounter.charCount = this.editText.text.length
    }


    /**
     * Set the text size of the counterview.
     * @param unit Desired unit for the text size (use TypedValue constants)
     * @param size Desired text size
     */
    fun setCounterTextSize(unit: Int, size: Float) {
        this.viewCharCounter.setTextSize(unit, size)
    }


    /**
     * Sets the color of the text displayed in the counterview
     * @param color
     */
    fun setCounterTextColor(color: GBUIColor) {
        this.viewCharCounter.setTextColor(color)
    }

    // Always returns the states of the current style, so after setMatStyle this reflects the new
    // style.
    override fun getStates(): SparseArray<GBUIState> = matStyle.gbStates

    final override fun getStateHandler(): GBUIStateHandler = stateHandler

    // Replays any text held while the view was hidden. If the view is still not shown, the setter
    // may post and store the text again after textInMemory has been cleared here.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        textInMemory?.let {
            this.text = it
            textInMemory = null
        }
    }
}
