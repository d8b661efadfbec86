/*
 * Draws a plain text header row in the indicator-driven recycler list, with a TitleItemView as the
 * cell. initCell passes the indicator's color and size to the view. refreshCell then shows the
 * indicator's string upper-cased in bold. The color comes from colorTitleIndicator and the size is
 * 14f, which sets these headers apart from the 12f date headers.
 */
package com.obvizo.shopcompanionapp.orders.list.indicators

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.orders.list.views.TitleItemView
import java.util.Locale

class TitleIndicator(title: String) :
        GBRecyclerViewIndicator<TitleItemView, String, TitleItemView.TitleUIParameters>(title) {
    override fun getViewCell(context: Context?, parent: ViewGroup?): TitleItemView? {
        return TitleItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<TitleItemView>?, uiParameters: TitleItemView.TitleUIParameters?) {
        gbRecyclerViewHolder!!.view.initUI(uiParameters!!)
    }

    override fun refreshCell(
            viewHolder: GBRecyclerViewHolder<TitleItemView>?,
            adapter: GBBaseRecyclerAdapter<*>?,
            uiParameters: TitleItemView.TitleUIParameters?,
            position: Int,
            columnPosition: Int
    ) {
        // Bold is set on each refresh, apart from initUI, which only sets color and size.
        viewHolder!!.view.findViewById<TextView>(R.id.txtViewOrdersTitle).typeface = Typeface.DEFAULT_BOLD

        // Upper-casing follows the device's default locale, so the result can differ between
        // languages.
        viewHolder.view.findViewById<TextView>(R.id.txtViewOrdersTitle).text = objectData.uppercase(Locale.getDefault())
    }

    override fun getUIParameters(sectionId: String?): TitleItemView.TitleUIParameters {
        val uiParams = TitleItemView.TitleUIParameters()
        uiParams.textColor = ContextCompat.getColor(GBApplication.applicationObj.applicationContext, R.color.colorTitleIndicator)
        // The size is 14f, between the 12f of day headers and the 18f default.
        uiParams.textSize = 14f
        return uiParams
    }
}
