/*
 * Stateless view helpers: they walk up a view's ancestors to change clipping or to stop touch
 * interception, convert sizes between px, sp and dp using the display metrics, load vector
 * drawables, build a rectangle background whose corner radius comes from a dimension resource, and
 * scale a color's alpha.
 */
package com.obvizo.gbuikit.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.obvizo.gbuikit.R
import com.obvizo.gbuikit.styles.GBUIColor
import kotlin.math.ceil
import kotlin.math.roundToInt

object GBUiUtils {
	/**
	 * Applies the clip flags to the view itself if it is a ViewGroup, then recurses into its
	 * parent; the walk ends at the first view whose parent is null or is not a View.
	 */
	fun setAllParentsClips(view: View, enabled: Boolean) {
		if (view.parent == null) return
		if (view is ViewGroup) {
			view.clipChildren = enabled
			view.clipToPadding = enabled
			(view.parent as? View)?.let { setAllParentsClips(it, enabled) }
		} else {
			(view.parent as? View)?.let { setAllParentsClips(it, enabled) }
		}
	}

	fun convertPxToSp(context: Context, px: Int): Float {
		return px / context.resources.displayMetrics.scaledDensity
	}

	/**
	 * The result is truncated by toInt, so 14.7 px becomes 14.
	 */
	fun convertSpToPx(context: Context, sp: Float): Int {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
	}

	/**
	 * The scale is densityDpi over the 160-dpi baseline, rounded up: 10 dp at 480 dpi gives 10 * 3
	 * = 30 px, and 1.5 dp at 240 dpi gives 2.25, which becomes 3 px.
	 */
	fun convertDpToPixel(dp: Float, context: Context): Int {
		val metrics = context.resources.displayMetrics
		return ceil((dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toDouble()).toInt()
	}

	fun getVectorDrawableFromResource(context: Context, resourceId: Int): Drawable?{
		// On API 24 and above the drawable is created through VectorDrawableCompat; on older
		// versions it is resolved through AppCompatResources.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			VectorDrawableCompat.create(context.resources, resourceId, null)
		}
		else{
			AppCompatResources.getDrawable(context, resourceId)
		}
	}

	fun generateButtonShape(context: Context?, shape: ShapeType): GradientDrawable{
		val drawable = GradientDrawable()
		drawable.shape = GradientDrawable.RECTANGLE
		// SQUARE and CUSTOM get no radius, and neither does a null context, so the drawable keeps
		// GradientDrawable's default square corners.
		val cornerRadius: Float? = when(shape){
			ShapeType.ROUNDED -> context?.resources?.getDimensionPixelSize(R.dimen.gb_border_corner_radius_rounded)?.toFloat()
			ShapeType.SQUAREROUNDED -> context?.resources?.getDimensionPixelSize(R.dimen.gb_border_corner_radius_squarerounded)?.toFloat()
			else -> null
		}
		cornerRadius?.let{ drawable.cornerRadius = it}
		return drawable
	}

	/**
	 * Every ViewGroup from the view up to the last ancestor that has a parent is asked to disallow
	 * interception, so scrolling parents do not take over the current gesture.
	 */
	fun preventParentTouchEventFocus(view: View, enabled: Boolean) {
		if (view.parent == null) return

		if (view is ViewGroup) {
			view.requestDisallowInterceptTouchEvent(true)
			if (view.parent is View) {
				preventParentTouchEventFocus(view.parent as View, enabled)
			}
		} else if (view.parent is View) {
			preventParentTouchEventFocus(view.parent as View, enabled)
		}
	}

	/**
	 * The existing alpha is multiplied, not replaced: alpha 255 at opacity 0.5 gives 127.5, which
	 * rounds to 128, while RGB stays unchanged.
	 */
	fun addOpacityOnColor(color: GBUIColor, opacity: Float): GBUIColor {
		val colorInt = color.toInt()
		val alpha = (Color.alpha(colorInt) * opacity).roundToInt()
		val red = Color.red(colorInt)
		val green = Color.green(colorInt)
		val blue = Color.blue(colorInt)
		return GBUIColor(Color.argb(alpha, red, green, blue))
	}

	enum class ShapeType{
		SQUARE,
		ROUNDED,
		SQUAREROUNDED,
		CUSTOM
	}
}
