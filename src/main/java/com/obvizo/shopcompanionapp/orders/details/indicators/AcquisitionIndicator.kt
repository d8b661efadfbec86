/*
 * Shows an order's first and last acquisition channel in a detail cell, or hides that block when
 * either one is missing. The indicator wraps the Order, which is read through objectData.
 * getViewCell creates a DetailsAcquisitionView and initCell does nothing, so all binding happens
 * in refreshCell. For each channel, refreshCell turns the interaction date into the app's date and
 * time formats. It then builds a block of labelled lines and writes it into one TextView.
 */
package com.obvizo.shopcompanionapp.orders.details.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.views.DetailsAcquisitionView
import com.obvizo.shopcompanionapp.orders.details.views.DetailsAcquisitionView.AcquisitionStatusUIParameters
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.utils.DateUtils

/**
 * One recycler cell for the acquisition section of an order's details; the Order passed in is the
 * data the cell shows.
 */
class AcquisitionIndicator(order: Order) : GBRecyclerViewIndicator<DetailsAcquisitionView, Order, AcquisitionStatusUIParameters>(order)
{
    /**
     * sectionId is ignored, so every section gets the same parameters object.
     */
    override fun getUIParameters(sectionId: String?): AcquisitionStatusUIParameters =
        DetailsAcquisitionView.AcquisitionStatusUIParameters

    companion object
    {
        // Format of incoming interaction dates: date and time split by a literal T, with
        // milliseconds and a literal Z at the end.
        const val DATE_CREATION_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val CHANGE_STATUS_FRAGMENT = "statusFragment"
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): DetailsAcquisitionView
    {
        return DetailsAcquisitionView(context)
    }

    /**
     * No setup per cell is needed, because refreshCell writes every displayed value itself.
     */
    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<DetailsAcquisitionView>?, uiParameters: AcquisitionStatusUIParameters?)
    {

    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<DetailsAcquisitionView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: AcquisitionStatusUIParameters?, position: Int, columnPosition: Int)
    {
        // The output format is the resource date format and time format joined by one space, so
        // the displayed form follows the app's string resources.
        val baseDatePattern = viewHolder!!.view.resources.getString(R.string.COMPANION_DATE_FORMAT)
        val baseTimePattern = viewHolder.view.resources.getString(R.string.COMPANION_TIME_FORMAT)
        val res = viewHolder.view.resources

        // Both channels must be present to show the section; if either is null, the else branch
        // hides the whole layout.
        if(!(objectData?.channelAcquisitionFirst == null || objectData?.channelAcquisitionLast == null))
        {
            //first acquisition
            val firstInteractionDate = objectData?.channelAcquisitionFirst?.interactionDate
            // The !! throws if a channel exists but has no interactionDate, so a present channel
            // must carry a date.
            val firstDateTime = DateUtils.parseDateTime(firstInteractionDate!!, DATE_CREATION_PATTERN, "$baseDatePattern $baseTimePattern", true)
            // The text is four lines, each a resource label followed by its value: date, source,
            // medium and campaign.
            var firstContentText = res.getString(R.string.COMPANION_DETAILS_INTERACTION_DATE)
            firstContentText += firstDateTime
            firstContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_SOURCE)
            firstContentText += objectData?.channelAcquisitionFirst?.interactionSource
            firstContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_MEDIUM)
            firstContentText += objectData?.channelAcquisitionFirst?.interactionMedium
            firstContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_CAMPAIGN)
            firstContentText += objectData?.channelAcquisitionFirst?.interactionCampaign

            // The last channel is built the same way as the first, so the two blocks line up when
            // shown side by side.
            val lastInteractionDate = objectData?.channelAcquisitionLast?.interactionDate
            val lastDateTime = DateUtils.parseDateTime(lastInteractionDate!!, DATE_CREATION_PATTERN, "$baseDatePattern $baseTimePattern", true)
            var lastContentText = res.getString(R.string.COMPANION_DETAILS_INTERACTION_DATE)
            lastContentText += lastDateTime
            lastContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_SOURCE)
            lastContentText += objectData?.channelAcquisitionLast?.interactionSource
            lastContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_MEDIUM)
            lastContentText += objectData?.channelAcquisitionLast?.interactionMedium
            lastContentText += "\n" + res.getString(R.string.COMPANION_DETAILS_INTERACTION_CAMPAIGN)
            lastContentText += objectData?.channelAcquisitionLast?.interactionCampaign

            viewHolder.view.findViewById<TextView>(R.id.firstAcquisitonContent).apply {
                text = firstContentText
            }
            viewHolder.view.findViewById<TextView>(R.id.lastAcquisitionContent).apply {
                text = lastContentText
            }
        } else
        {
            // Hiding the parent layout removes the first and last text views together, with no
            // placeholder text.
            viewHolder.view.findViewById<RelativeLayout>(R.id.acquisitonLayout).visibility = View.GONE
        }
    }


}
