/*
 * Builds a replacement background for a bottom sheet. It takes the shape, such as rounded top
 * corners, from a style resource and copies the fill, tint, elevation and stroke from the sheet's
 * current MaterialShapeDrawable. The result keeps the sheet's look and changes only its shape.
 */
package com.obvizo.shopcompanionapp.utils

import android.content.Context
import android.view.View

import com.obvizo.shopcompanionapp.R
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

object FragmentUtils {

    /**
     * Creates the MaterialShapeDrawable used by the different fragment dialogs.
     * Mainly used to specify rounded corners on top of the bottom sheet.
     */
    fun createMaterialShapeDrawable(context: Context?, bottomSheet: View): MaterialShapeDrawable {

        // Passing 0 as the style attribute means the shape comes only from the given style
        // resource.
        val shapeAppearanceModel = ShapeAppearanceModel.builder(
            context,
            0,
            R.style.CustomShapeAppearanceBottomSheetDialog
        ).build()

        // The cast fails unless the sheet's background is already a MaterialShapeDrawable.
        val currentMaterialShapeDrawable = bottomSheet.background as MaterialShapeDrawable

        val newMaterialShapeDrawable = MaterialShapeDrawable(shapeAppearanceModel)
        newMaterialShapeDrawable.apply {
            // Sets up the elevation overlay from the context theme so the copied elevation can
            // adjust the fill color.
            initializeElevationOverlay(context)
            fillColor = currentMaterialShapeDrawable.fillColor
            tintList = currentMaterialShapeDrawable.tintList
            elevation = currentMaterialShapeDrawable.elevation
            strokeWidth = currentMaterialShapeDrawable.strokeWidth
            strokeColor = currentMaterialShapeDrawable.strokeColor
        }

        return newMaterialShapeDrawable
    }
}
