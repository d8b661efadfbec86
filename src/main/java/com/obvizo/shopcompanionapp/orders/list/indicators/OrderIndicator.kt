/*
 * Binds one Order to a row of the orders list and turns taps on the row's swipe buttons into order
 * status changes. The recycler framework asks getViewCell for an OrderItemView, initCell applies
 * the parameters from getUIParameters, and refreshCell fills the row from objectData on every
 * bind. refreshCell picks swipe edges, labels, icons and colors from the order's current and last
 * status, then setupSwipeListeners wires the buttons to OrdersViewModel.updateOrderStatus followed
 * by an adapter notification. The view model is fetched inside refreshCell and kept in a field, so
 * the swipe listeners rely on refreshCell having run for this indicator. Tapping the row opens an
 * OrderDetailsFragment bottom sheet.
 */
package com.obvizo.shopcompanionapp.orders.list.indicators

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.daimajia.swipe.SwipeLayout
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.orders.details.fragments.OrderDetailsFragment
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.orders.list.views.OrderItemView
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.models.enumerations.ShippingType
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.utils.DateUtils

class OrderIndicator(objectData: Order) : GBRecyclerViewIndicator<OrderItemView, Order, OrderItemView.OrderUIParameters>(objectData) {
    /**
     * Activity-scoped view model, reassigned on every refreshCell and read by the swipe click
     * listeners; it is null until the first bind.
     */
    private var ordersViewModel: OrdersViewModel? = null
    companion object {
        /**
         * Placeholders substituted into localized strings: HOUR_START and HOUR_END in the delivery
         * window text, ITEMS_NUMBER in the item count text.
         */
        const val HOUR_START = "[HOUR_START]"
        const val HOUR_END = "[HOUR_END]"
        const val ITEMS_NUMBER = "[X]"
        /**
         * Fragment manager tag used for every details sheet this indicator opens.
         */
        const val ORDER_DETAILS_FRAGMENT_TAG = "OrderDetailsActivity"
        /**
         * Pattern of the slot start and end strings as received; they are reformatted to the
         * localized time pattern for display.
         */
        const val DEFAULT_SLOT_HOUR_FORMAT = "HH:mm"
        /**
         * Pattern for parsing purchaseDate: a UTC timestamp with milliseconds and a literal Z.
         */
        const val ORDER_CREATION_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }

    /**
     * Creates an empty row view; all order data is filled later by refreshCell.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?): OrderItemView {
        return OrderItemView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<OrderItemView>?, item: OrderItemView.OrderUIParameters?) {
       // Holder and parameters are both forced non-null, so the framework must supply them.
       holder!!.view.initUI(item!!)
    }


    /**
     * Rebinds the row completely because row views are reused across orders: every style, swipe
     * edge, listener and text that depends on the order is set again here. position is captured by
     * the swipe listeners for adapter notifications.
     */
    override fun refreshCell(
        holder: GBRecyclerViewHolder<OrderItemView>?, adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: OrderItemView.OrderUIParameters?, position: Int, sectionPosition: Int
    ) {
        // Localized date and time patterns, used for both the creation date and the slot hours.
        val datePattern = GBApplication.applicationObj.resources.getString(R.string.COMPANION_DATE_FORMAT)
        val timePattern = GBApplication.applicationObj.resources.getString(R.string.COMPANION_TIME_FORMAT)
        // Today is formatted with the slot date format so it can be compared as a plain string
        // with the slot date below.
        val todayDate = DateUtils.todayDate(DateUtils.DEFAULT_SLOT_DATE_FORMAT)
        // The holder's context must be a FragmentActivity; the activity scope gives every row of
        // that activity the same view model instance.
        ordersViewModel = ViewModelProvider(holder!!.view.context as FragmentActivity).get(OrdersViewModel::class.java)
        val deliveryDate = objectData.shippingMethod?.deliverySlot?.date
        // Plain string equality: a slot dated today makes the name and hour bold and gives the
        // hour its today color, while a null slot date never matches and gets the default style.
        // Both branches set all four properties so a recycled row keeps nothing from its previous
        // order.
        if (deliveryDate == todayDate) {
            holder.view.findViewById<TextView>(R.id.textViewClientName).setTextColor(uiParams!!.defaultTextColor)
            holder.view.findViewById<TextView>(R.id.textViewClientName).typeface = uiParams.boldTypeface
            holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).setTextColor(uiParams.textColorTodayHour)
            holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).typeface = uiParams.boldTypeface
        }
        else {
            holder.view.findViewById<TextView>(R.id.textViewClientName).setTextColor(uiParams!!.defaultTextColor)
            holder.view.findViewById<TextView>(R.id.textViewClientName).typeface = uiParams.defaultTypeface
            holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).setTextColor(uiParams.defaultColorSlotHour)
            holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).typeface = uiParams.defaultTypeface
        }

        // A tap anywhere on the cell layout opens this order's details sheet.
        holder.view.findViewById<LinearLayout>(R.id.orderCellLayout).setOnClickListener(
            detailsSheetListener(objectData, holder.view.context))

        // Swipe function for each different Order status. Each status adds the edges it offers, so
        // a recycled cell's earlier edges are dropped first.
        holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).dragEdgeMap.clear()
        // Each status decides which swipe edges exist and which statuses its targets move to:
        // PENDING and FULFILLED offer three targets, DELIVERED two or one, CANCELLED one.
        when (objectData.currOrderStatus) {
            OrderStatus.PENDING -> {
                holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                    addDrag(SwipeLayout.DragEdge.Left, holder.view.findViewById(R.id.nextState))
                    addDrag(SwipeLayout.DragEdge.Right, holder.view.findViewById(R.id.rightSwipe))
                    background = ContextCompat.getDrawable(holder.view.context,R.drawable.gradient_pending_order)
                }
                // For PENDING the left button moves the order to DELIVERED, the right button to
                // CANCELLED and the next-state panel to FULFILLED; labels, designs and listeners
                // are all passed in that left, right, next order.
                setupSwipeText(holder.view, R.string.COMPANION_ORDER_FINISHED, R.string.COMPANION_COMMON_CANCELLED, R.string.COMPANION_ORDER_PROCESSED)
                setupSwipeDesign(holder.view,
                    R.drawable.ic_finished_truck_small, R.color.colorClosedOrder,  //finished
                    R.drawable.ic_cancelled_icon, R.color.colorCancelledOrder,  //CANCELLED
                    R.drawable.ic_processed_swipe_icon, R.color.colorFulfilledOrder) //fulfilled
                setupSwipeListeners(holder.view, objectData, adapter, position,
                    OrderStatus.DELIVERED, OrderStatus.CANCELLED, OrderStatus.FULFILLED)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewColorStatus).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_pending_dot)
            }

            OrderStatus.FULFILLED -> {
                holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                    addDrag(SwipeLayout.DragEdge.Left, holder.view.findViewById(R.id.nextState))
                    addDrag(SwipeLayout.DragEdge.Right, holder.view.findViewById(R.id.rightSwipe))
                    background = ContextCompat.getDrawable(holder.view.context, R.drawable.gradient_fulfilled_order)
                }
                // For FULFILLED the left button goes back to PENDING, the right button cancels and
                // the next-state panel delivers.
                setupSwipeText(holder.view, R.string.COMPANION_COMMON_PENDING, R.string.COMPANION_COMMON_CANCELLED, R.string.COMPANION_ORDER_FINISHED)
                setupSwipeDesign(holder.view,
                    R.drawable.ic_pending_icon, R.color.colorPendingOrder,  //pending
                    R.drawable.ic_cancelled_icon, R.color.colorCancelledOrder,  //CANCELLED
                    R.drawable.ic_finished_truck_small, R.color.colorClosedOrder) //delivered
                setupSwipeListeners(holder.view, objectData, adapter, position,
                    OrderStatus.PENDING, OrderStatus.CANCELLED, OrderStatus.DELIVERED)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewColorStatus).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_fulfilled_dot)
            }

            OrderStatus.DELIVERED -> {
                holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                    // Delivered orders get no next-state panel, only the right drag edge.
                    addDrag(SwipeLayout.DragEdge.Right, holder.view.findViewById(R.id.rightSwipe))
                }
                // The left button returns the order to its previous status, styled from
                // getStateDrawables as text, icon, color; for example a previous status of
                // FULFILLED gives the processed label, the processed icon and the fulfilled color.
                // The right button cancels.
                if (objectData.lastOrderStatus != OrderStatus.CANCELLED) {
                    val drawables = getStateDrawables(objectData.lastOrderStatus)
                    holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                        // Swipe background takes the previous status color at index 2.
                        background = ColorDrawable(ContextCompat.getColor(holder.view.context, drawables[2]))
                    }
                    setupSwipeText(holder.view, drawables[0], R.string.COMPANION_COMMON_CANCELLED)
                    setupSwipeDesign(holder.view,
                        drawables[1], drawables[2], //last status version
                        R.drawable.ic_cancelled_icon, R.color.colorCancelledOrder)
                    // lastOrderStatus is forced non-null here.
                    setupSwipeListeners(holder.view, objectData, adapter, position,
                        objectData.lastOrderStatus!!, OrderStatus.CANCELLED)
                } else {
                    // Delivered after a cancellation: the right button is hidden, leaving only the
                    // left one, which sets the order to CANCELLED.
                    holder.view.findViewById<RelativeLayout>(R.id.rightStateButton).visibility = View.GONE
                    holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                        background = ColorDrawable(ContextCompat.getColor(holder.view.context, R.color.colorCancelledOrder))
                    }
                    setupSwipeText(holder.view, R.string.COMPANION_COMMON_CANCELLED)
                    setupSwipeDesign(holder.view,
                        R.drawable.ic_cancelled_icon, R.color.colorCancelledOrder)  //CANCELLED
                    setupSwipeListeners(holder.view, objectData, adapter, position,
                        OrderStatus.CANCELLED)
                }
                holder.view.findViewById<GBUIImageView>(R.id.imgViewColorStatus).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_closed_dot)
            }

            // Cancelled orders offer only a return to lastOrderStatus through the left button.
            OrderStatus.CANCELLED -> {
                holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                    addDrag(SwipeLayout.DragEdge.Right, holder.view.findViewById(R.id.rightSwipe))
                }
                // Hidden before setupSwipeDesign runs; without a right image and color that method
                // leaves visibility alone, so the button stays hidden.
                holder.view.findViewById<RelativeLayout>(R.id.rightStateButton).visibility = View.GONE
                val drawables = getStateDrawables(objectData.lastOrderStatus)
                holder.view.findViewById<SwipeLayout>(R.id.swipeLayout).apply {
                    background = ColorDrawable(ContextCompat.getColor(holder.view.context, drawables[2]))
                }
                setupSwipeText(holder.view, drawables[0])
                setupSwipeDesign(holder.view,
                    drawables[1], drawables[2])
                setupSwipeListeners(holder.view, objectData, adapter, position, objectData.lastOrderStatus!!)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewColorStatus).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_cancelled_dot)
            }
        }

        // Thumbnail comes from the first product with a non-empty photo link; for photos "", "a",
        // "b" the link is "a".
        var imageLink = ""
        for (product in objectData.products) {
            if (product.productPhoto.isNotEmpty()) {
                imageLink = product.productPhoto
                break
            }
        }

        // Both branches load through Glide with a 10-pixel corner radius, so the placeholder is
        // shaped like real photos and any earlier request on the reused image view is replaced.
        if (imageLink.isNotEmpty()) {
            Glide.with(holder.view.context)
                .load(imageLink)
                .apply(bitmapTransform(RoundedCorners(10)))
                .into(holder.view.findViewById(R.id.imgViewThumbnail))
        } else {
            Glide.with(holder.view.context)
                .load(ContextCompat.getDrawable(holder.view.context, R.drawable.ic_noimage_icon))
                .apply(bitmapTransform(RoundedCorners(10)))
                .into(holder.view.findViewById(R.id.imgViewThumbnail))
        }

        // Shipping icon for the three known types; a null shipping method or any other type hides
        // the icon.
        when (objectData.shippingMethod?.shippingType){
            ShippingType.pickup -> {
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_store)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).visibility = View.VISIBLE
            }
            ShippingType.zipcode -> {
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_zipcode)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).visibility = View.VISIBLE
            }
            ShippingType.transport -> {
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).background = ContextCompat.getDrawable(holder.view.context, R.drawable.ic_truck)
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).visibility = View.VISIBLE
            }
            else -> {
                holder.view.findViewById<GBUIImageView>(R.id.imgViewShippingType).visibility = View.GONE
            }
        }

        // Sums quantities rather than counting product lines: quantities 2 and 3 give 5, shown
        // with the plural string where [X] becomes 5. Only a total of exactly 1 uses the singular
        // string; a total of 0 uses the plural.
        var totalItems = 0
        objectData.products.forEach {
            totalItems += it.productQuantity
        }
        if (totalItems == 1){
            holder.view.findViewById<TextView>(R.id.totalItems).text =
                GBApplication.applicationObj.getString(R.string.COMPANION_ORDER_ITEM).replace( ITEMS_NUMBER, totalItems.toString())

        } else
            holder.view.findViewById<TextView>(R.id.totalItems).text =
                GBApplication.applicationObj.getString(R.string.COMPANION_ORDER_ITEMS).replace( ITEMS_NUMBER, totalItems.toString())

        // Order number shown with a '#' prefix.
        holder.view.findViewById<TextView>(R.id.textViewID).text = "#" + objectData.orderNum
        holder.view.findViewById<TextView>(R.id.textViewClientName).text = objectData.firstName + " " + objectData.lastName
        // Purchase date reformatted from the UTC creation pattern to "date - time" in the
        // localized patterns; it is shown only when the order has no delivery slot.
        var creationDate= DateUtils.parseDateTime(objectData.purchaseDate, ORDER_CREATION_FORMAT, "$datePattern - $timePattern", true)

        if (objectData.shippingMethod?.deliverySlot != null) {
            // Slot hours are reformatted from HH:mm to the localized time pattern, then
            // substituted into the between text.
            val slotStartHour = DateUtils.parseDateTime(objectData.shippingMethod?.deliverySlot!!.slotStart, DEFAULT_SLOT_HOUR_FORMAT, timePattern, false)
            val slotEndHour = DateUtils.parseDateTime(objectData.shippingMethod?.deliverySlot!!.slotEnd, DEFAULT_SLOT_HOUR_FORMAT, timePattern, false)
            holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).text =
                GBApplication.applicationObj.getString(R.string.COMPANION_ORDER_BETWEEN).replace( HOUR_START, slotStartHour).replace(
                    HOUR_END, slotEndHour)
        } else holder.view.findViewById<TextView>(R.id.textViewDeliveryHour).text = creationDate

        // Needs shop info to be loaded and the order to carry pricing details with a total;
        // treatPrice turns that total into the displayed text.
        holder.view.findViewById<TextView>(R.id.textViewPrice).text = ShopInfoManager.mShopInfo.value!!.treatPrice(objectData.pricingDetails?.totalPrice!!)
    }

    /**
     * Same default parameters for every section; sectionId is ignored.
     */
    override fun getUIParameters(sectionId: String?): OrderItemView.OrderUIParameters {
        return OrderItemView.OrderUIParameters()
    }

    /**
     * Sets swipe labels from string resource ids; -1 marks an absent label and leaves that text
     * view unchanged. The optional labels follow the same left, right, next order as
     * setupSwipeDesign.
     */
    private fun setupSwipeText(view: OrderItemView, swipeRightLeftText: Int, swipeRightRightText: Int = -1, nextStateText: Int = -1) {
        view.findViewById<TextView>(R.id.swipeRightLeftText).text = view.context.getString(swipeRightLeftText)
        if (swipeRightRightText != -1)
            view.findViewById<TextView>(R.id.swipeRightRightText).text = view.context.getString(swipeRightRightText)
        if (nextStateText != -1)
            view.findViewById<LinearLayout>(R.id.nextState).findViewById<TextView>(R.id.nextStateName).text = view.context.getString(nextStateText)
    }

    /**
     * Sets the icon and background color of each swipe target, each given as a pair of image and
     * color resource ids. The left target is always styled; the right and next-state targets only
     * when both of their ids differ from -1.
     */
    private fun setupSwipeDesign(view: OrderItemView,
                                 swipeRightLeftImage: Int, swipeRightLeftColor: Int,
                                 swipeRightRightImage: Int = -1, swipeRightRightColor: Int = -1,
                                 swipeNextStateImage:Int = -1, swipeNextStateColor:Int = -1) {
        view.findViewById<GBUIImageView>(R.id.swipeRightLeftImage).background = ContextCompat.getDrawable(view.context, swipeRightLeftImage)
        view.findViewById<RelativeLayout>(R.id.leftStateButton).background = ColorDrawable(ContextCompat.getColor(view.context, swipeRightLeftColor))

        // The right button is styled, and shown again in a recycled cell, only when both the
        // image and the color are given.
        if (swipeRightRightImage!=-1 && swipeRightRightColor!=-1) {
            view.findViewById<RelativeLayout>(R.id.rightStateButton).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.rightStateButton).background =ColorDrawable(ContextCompat.getColor(view.context, swipeRightRightColor))
            view.findViewById<GBUIImageView>(R.id.swipeRightRightImage).background = ContextCompat.getDrawable(view.context, swipeRightRightImage)
        }

        if (swipeNextStateColor!=-1 && swipeNextStateImage!=-1) {
            // The next-state panel takes its icon on the inner image view and its color on the
            // panel itself.
            view.findViewById<LinearLayout>(R.id.nextState).findViewById<GBUIImageView>(R.id.imgViewSwipeIcon).background = ContextCompat.getDrawable(view.context, swipeNextStateImage)
            view.findViewById<LinearLayout>(R.id.nextState).background = ColorDrawable(ContextCompat.getColor(view.context, swipeNextStateColor))
        }
    }

    /**
     * Wires the swipe targets to status changes. Each tap calls updateOrderStatus on the view
     * model, then notifies the adapter at the bound position: a change for the left and next-state
     * targets, a removal for the right one. A null target leaves that view's listener as it was.
     */
    private fun setupSwipeListeners(view: OrderItemView,
                                    order: Order,
                                    adapter: GBBaseRecyclerAdapter<*>?,
                                    position: Int,
                                    leftState: OrderStatus,
                                    rightState: OrderStatus? = null,
                                    nextState:OrderStatus? = null) {
        if (nextState != null) view.findViewById<LinearLayout>(R.id.nextState).setOnClickListener {
            ordersViewModel!!.updateOrderStatus(order, nextState)
            if (nextState == OrderStatus.FULFILLED) {
                adapter!!.notifyItemChanged(position)
            }
            else adapter!!.notifyItemChanged(position)
        }
        view.findViewById<RelativeLayout>(R.id.leftStateButton).setOnClickListener {
            ordersViewModel!!.updateOrderStatus(order, leftState)
            adapter!!.notifyItemChanged(position)
        }
        if (rightState != null) view.findViewById<RelativeLayout>(R.id.rightStateButton).setOnClickListener {
            ordersViewModel!!.updateOrderStatus(order, rightState)
            // The right target notifies a removal instead of a change for this position.
            adapter!!.notifyItemRemoved(position)
        }

    }

    /**
     * Returns resource ids for a status at fixed indexes: 0 the label string, 1 the icon drawable,
     * 2 the color; callers read these indexes directly. A null status or any status not listed
     * yields an empty list.
     */
    private fun getStateDrawables(orderStatus: OrderStatus?): ArrayList<Int> {
        val resources = ArrayList<Int>()
        when(orderStatus){
            OrderStatus.PENDING -> {
                resources.add(R.string.COMPANION_COMMON_PENDING)
                resources.add(R.drawable.ic_pending_icon)
                resources.add(R.color.colorPendingOrder)
            }
            OrderStatus.FULFILLED -> {
                resources.add(R.string.COMPANION_ORDER_PROCESSED)
                resources.add(R.drawable.ic_processed_swipe_icon)
                resources.add(R.color.colorFulfilledOrder)
            }
            OrderStatus.DELIVERED -> {
                resources.add(R.string.COMPANION_ORDER_FINISHED)
                // Uses the full-size truck icon, while the PENDING and FULFILLED rows pass the
                // small variant directly.
                resources.add(R.drawable.ic_finished_truck)
                resources.add(R.color.colorClosedOrder)
            }
            OrderStatus.CANCELLED -> {
                resources.add(R.string.COMPANION_COMMON_CANCELLED)
                resources.add(R.drawable.ic_cancelled_icon)
                resources.add(R.color.colorCancelledOrder)
            }
            else -> {}
        }
        return resources
    }

    /**
     * Builds the row tap handler for one order. In OrderListNoSlotsActivity the sheet stored on
     * the activity is dismissed and replaced, so that activity tracks a single open sheet; any
     * other context must be a FragmentActivity and gets a new sheet on each tap without earlier
     * ones being dismissed.
     */
    private fun detailsSheetListener(order: Order, context: Context): View.OnClickListener? {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (context is OrderListNoSlotsActivity) {
                    context.orderDetailsBottomSheet?.dismiss()
                    context.orderDetailsBottomSheet =  OrderDetailsFragment(order)
                    context.orderDetailsBottomSheet?.show(context.supportFragmentManager,
                        ORDER_DETAILS_FRAGMENT_TAG
                    )

                } else {
                    val orderDetailsFragment = OrderDetailsFragment(order)
                    orderDetailsFragment.show((context as FragmentActivity).supportFragmentManager, ORDER_DETAILS_FRAGMENT_TAG)
                }
            }
        }
    }

}
