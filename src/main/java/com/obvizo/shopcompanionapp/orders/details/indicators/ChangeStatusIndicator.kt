/*
 * Draws one row of a status-change list from a plain status string. The string is shown as the
 * row's name and also picks the row's coloured dot. To pick the dot, the code compares the string
 * with the localized status names in the string resources. The cancelled row also hides its bottom
 * bar.
 */
package com.obvizo.shopcompanionapp.orders.details.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.views.ChangeStatusItemView
import com.obvizo.shopcompanionapp.orders.details.views.ChangeStatusItemView.ChangeStatusUIParameters

/**
 * The wrapped String is both the displayed label and the key that selects the dot icon.
 */
class ChangeStatusIndicator(status: String) : GBRecyclerViewIndicator<ChangeStatusItemView, String, ChangeStatusUIParameters>(status)
{
    override fun getUIParameters(sectionId: String?): ChangeStatusUIParameters =
        ChangeStatusItemView.ChangeStatusUIParameters

    override fun getViewCell(context: Context?, parent: ViewGroup?): ChangeStatusItemView
    {
        return ChangeStatusItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<ChangeStatusItemView>?, uiParameters: ChangeStatusUIParameters?)
    {
    }

    override
    fun refreshCell(viewHolder: GBRecyclerViewHolder<ChangeStatusItemView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: ChangeStatusUIParameters?, position: Int, columnPosition: Int)
    {
        // The raw status string is shown unchanged, so callers must pass the already-localized
        // name.
        viewHolder!!.view.findViewById<TextView>(R.id.changeStatusNameText).text = objectData

        // Matching uses string equality against resource text, so a status in another language or
        // spelling fits no branch. In that case the dot keeps whatever background the view already
        // had.
        when (objectData)
        {
            viewHolder.view.resources.getString(R.string.COMPANION_COMMON_PENDING) -> viewHolder.view.findViewById<GBUIImageView>(R.id.changeStatusDotImgView).background = ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_pending_white_dot)
            viewHolder.view.resources.getString(R.string.COMPANION_ORDER_PROCESSED) -> viewHolder.view.findViewById<GBUIImageView>(R.id.changeStatusDotImgView).background = ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_fulfilled_white_dot)
            viewHolder.view.resources.getString(R.string.COMPANION_ORDER_FINISHED) -> viewHolder.view.findViewById<GBUIImageView>(R.id.changeStatusDotImgView).background = ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_closed_white_dot)
            viewHolder.view.resources.getString(R.string.COMPANION_COMMON_CANCELLED) -> {
                // Only the cancelled row hides its bottom bar; no other branch changes this bar.
                viewHolder.view.findViewById<View>(R.id.statusCellBar).visibility = View.GONE//bottom bar
                viewHolder.view.findViewById<GBUIImageView>(R.id.changeStatusDotImgView).background = ContextCompat.getDrawable(viewHolder.view.context, R.drawable.ic_cancelled_white_dot)
            }
        }
    }
}
