package com.obvizo.gbuikit.components.dropdown.helpers

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.components.textview.GBUITextView
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.gbuikit.utils.GBUiUtils

/**
 * Helper class to inflate the spinner view of a GBUIDropdown with a GBUISpinnerStyle.
 */
class GBUISpinnerHelper(var spinnerStyle: GBUISpinnerStyle, var context: Context) {
    var spinnerView: View? = null

    /**
     * Inflates the spinner view containing the selected item, applies the styling, and returns the view.
     * @param parent The parent ViewGroup that the spinner view will be attached to.
     * @param selectedValue The value of the currently selected item.
     * @return The inflated spinner view.
     */
    fun getSpinnerView(parent: ViewGroup, selectedValue: String?): View {
        val layoutInflater = LayoutInflater.from(context)
        // Inflating against the parent gives the root the parent's LayoutParams type. attachToRoot
        // is false because the spinner attaches the returned view itself.
        spinnerView = layoutInflater.inflate(R.layout.gb_dropdown_selected_item, parent, false)

        val selectedItemTextView: GBUITextView = spinnerView!!.findViewById(R.id.viewSelectedItem)

        selectedItemTextView.setTextColor(spinnerStyle.primaryColor.toInt())
        selectedItemTextView.text = selectedValue
        selectedItemTextView.textSize = spinnerStyle.valueTextSize

        // -1 means "no limit": the layout's own maxEms is kept.
        if (spinnerStyle.valueMaxEms != -1) {
            selectedItemTextView.maxEms = spinnerStyle.valueMaxEms
        }

        // Compatibility code to load the vector drawable correctly on different Android versions.
        val arrowDropdownVecDrawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            VectorDrawableCompat.create(context.resources, R.drawable.gb_dropdown_arrow, null)
        } else {
            AppCompatResources.getDrawable(context, R.drawable.gb_dropdown_arrow)
        }

        // The arrow is looked up as optional, so a layout without it still gets text and border
        // styling.
        val imageView: AppCompatImageView? = spinnerView!!.findViewById(R.id.viewDropdownArrow)
        if (imageView != null) {
            imageView.setImageDrawable(arrowDropdownVecDrawable)
            // MULTIPLY keeps the drawable's transparent pixels transparent and tints only the
            // opaque arrow with primaryColor.
            imageView.setColorFilter(spinnerStyle.primaryColor.toInt(), PorterDuff.Mode.MULTIPLY)
        }

        // The background is set before the padding, so any padding the new background brings
        // cannot replace contentPadding.
        setBorder()
        spinnerView!!.setPadding(
            spinnerStyle.contentPadding.left, spinnerStyle.contentPadding.top,
            spinnerStyle.contentPadding.right, spinnerStyle.contentPadding.bottom
        )

        if (spinnerStyle.centerContent) {
            centerSpinnerContent()
        }

        return spinnerView!!
    }

    /**
     * Returns the arrow ImageView of the spinner.
     * @return The arrow ImageView.
     */
    fun getArrowImageView(): AppCompatImageView? {
        // Requires getSpinnerView to have run first; otherwise spinnerView is null and this
        // throws.
        return spinnerView!!.findViewById(R.id.viewDropdownArrow)
    }

    /**
     * Centers the content of the spinner view.
     */
    private fun centerSpinnerContent() {
        if (spinnerView != null) {
            val selectedItemTextView: GBUITextView? = spinnerView!!.findViewById(R.id.viewSelectedItem)
            if (selectedItemTextView != null) {
                (selectedItemTextView.layoutParams as LinearLayout.LayoutParams).weight = 0f
            }
        }
    }

    /**
     * Sets the border style of the spinner view.
     */
    private fun setBorder() {
        if (spinnerView == null)
            return

        // We currently want to have 3 possibilities for the Spinner border:
        // 1/ Circle Shape:
        // 2/ Rounded Rectangle Shape:
        // 3/ square shape:
        val shape = GradientDrawable()
        shape.setColor(spinnerStyle.secondaryColor.toInt())
        // A primaryColor of 0 (fully transparent) draws no stroke at all. Any other colour gets a
        // 1dp outline.
        if (spinnerStyle.primaryColor.toInt() != 0) {
            shape.setStroke(GBUiUtils.convertDpToPixel(1f, context), spinnerStyle.primaryColor.toInt())
        }

        when (spinnerStyle.borderType) {
            // ROUNDED becomes an oval, so on a wide spinner it is an ellipse, not a pill.
            // SQUAREROUNDED uses fixed 3dp corners.
            GBUISpinnerStyle.BorderType.ROUNDED -> shape.shape = GradientDrawable.OVAL
            GBUISpinnerStyle.BorderType.SQUAREROUNDED -> {
                shape.shape = GradientDrawable.RECTANGLE
                shape.cornerRadius = GBUiUtils.convertDpToPixel(3f, context).toFloat()
            }
            GBUISpinnerStyle.BorderType.SQUARE -> {
                shape.shape = GradientDrawable.RECTANGLE
            }
        }

        spinnerView!!.background = shape
    }
}
