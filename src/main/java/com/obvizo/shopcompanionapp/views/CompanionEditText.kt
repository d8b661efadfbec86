/*
 * Restyles the library's material edit text for the shop-name field: white text, a hint from
 * resources, and a translucent rounded background. A focus listener then switches between three
 * looks: focused, unfocused and empty, and unfocused with text. configureBase must run in each
 * constructor because the library's views are styled only here.
 */
package com.obvizo.shopcompanionapp.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.obvizo.gbuikit.material.edittext.GBUIMatEditText
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.shopcompanionapp.R

class CompanionEditText : GBUIMatEditText {

    constructor(context: Context) : super(context) {
        configureBase()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        configureBase()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        configureBase()
    }

    private fun configureBase() {
        hintView.text = resources.getText(R.string.COMPANION_REGISTRATION_SHOPNAME)
        editText.setTextColor(Color.rgb(255, 255, 255))
        backgroundView.setBackground(GBUIBackground(GBUIBackground.BackgroundType.ROUNDED, GBUIColor(Color.argb(50, 255, 255, 255))))
        normalColor = GBUIColor(Color.argb(128, 255, 255, 255))
        selectedColor = GBUIColor(Color.argb(255, 255, 255, 255))
        backgroundView.borderView.setBorderColor(GBUIColor(Color.argb(0, 255, 255, 255)))

        // Assigning the listener replaces any earlier one, so onFocusChanged is called first with
        // the new state before the restyling.
        editText.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                onFocusChanged(hasFocus)
                if (hasFocus){
                    // When focused, the fill becomes fully transparent and the border is left as
                    // it was.
                    backgroundView.setBackground(GBUIBackground(GBUIBackground.BackgroundType.ROUNDED, GBUIColor(Color.argb(0, 255, 255, 255))))
                }
                else if (text.length == 0) {
                    backgroundView.borderView.setBorderColor(GBUIColor(Color.argb(0, 255, 255, 255)))
                    backgroundView.setBackground(GBUIBackground(GBUIBackground.BackgroundType.ROUNDED, GBUIColor(Color.argb(50, 255, 255, 255))))
                }
                else {
                    // When unfocused with text, the normal color becomes fully opaque and a border
                    // at alpha 128 marks the field as filled.
                    normalColor = GBUIColor(Color.argb(255, 255, 255, 255))
                    backgroundView.borderView.setBorderColor(GBUIColor(Color.argb(128, 255, 255, 255)))
                }
            }
        }
    }
}
