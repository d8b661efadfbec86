/*
 * Draws a date header row in an indicator-driven recycler list, where the indicator's data is a
 * date string. getViewCell creates a TitleItemView, initCell applies the given color and size
 * through its initUI, and refreshCell sets the header text whenever the row is bound. The date
 * that equals today shows a localized "today" label; any other date is reformatted with a resource
 * pattern. Every header is upper-cased with the default locale.
 */
package com.obvizo.shopcompanionapp.orders.list.indicators

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.orders.list.views.TitleItemView
import com.obvizo.shopcompanionapp.utils.DateUtils
import java.util.Locale

class DaysIndicator(title: String) : GBRecyclerViewIndicator<TitleItemView, String, TitleItemView.TitleUIParameters>(title) {
    override fun getViewCell(context: Context?, parent: ViewGroup?): TitleItemView? {
        return TitleItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<TitleItemView>?, uiParameters: TitleItemView.TitleUIParameters?) {
        // Both arguments are force-unwrapped, so a null holder or null parameters throws here.
        gbRecyclerViewHolder!!.view.initUI(uiParameters!!)
    }

    override fun refreshCell(
            viewHolder: GBRecyclerViewHolder<TitleItemView>?,
            adapter: GBBaseRecyclerAdapter<*>?,
            uiParameters: TitleItemView.TitleUIParameters?,
            position: Int,
            columnPosition: Int
    ) {
        // The output pattern is read from the view's resources on every bind, so it follows the
        // current resource configuration.
        val pattern: String = viewHolder!!.view.getResources().getString(R.string.COMPANION_DATE_DELIVERY_SLOTS)

        // This matches only if objectData uses the same DEFAULT_SLOT_DATE_FORMAT text that
        // todayDate produces.
        if (objectData == DateUtils.todayDate(DateUtils.DEFAULT_SLOT_DATE_FORMAT)) {
            val todayTitle =  GBApplication.applicationObj.getString(R.string.COMPANION_ORDER_TODAY_ORDERS).uppercase(Locale.getDefault())
            viewHolder.view.findViewById<TextView>(R.id.txtViewOrdersTitle).text = todayTitle
        } else {
            objectData.let { it ->
                var formattedDate = DateUtils.parseDateTime(it, DateUtils.DEFAULT_SLOT_DATE_FORMAT, pattern, true)
                // The day suffix is built from the text after the last '-' in the raw value, so
                // "x-y-03" passes "03". It is added only when DateUtils reports the English
                // locale.
                if (DateUtils.getLocale() == Locale.ENGLISH) formattedDate += DateUtils.englishDateSuffix(it.split("-").last())
                viewHolder.view.findViewById<TextView>(R.id.txtViewOrdersTitle).text = formattedDate.uppercase(Locale.getDefault())
            }
        }
    }

    override fun getUIParameters(sectionId: String?): TitleItemView.TitleUIParameters {
        val uiParams = TitleItemView.TitleUIParameters()
        uiParams.textColor = ContextCompat.getColor(GBApplication.applicationObj.applicationContext, R.color.colorDaysIndicator)
        // This replaces TitleUIParameters' default size of 18f, so day headers are smaller than a
        // plain title row.
        uiParams.textSize = 12f
        return uiParams
    }
}
