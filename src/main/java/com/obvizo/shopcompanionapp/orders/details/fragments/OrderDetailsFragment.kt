/*
 * Shows one order's details in a bottom sheet that opens fully expanded and closes when it
 * collapses. The order comes from the fragment arguments and is handed to a vertical
 * DetailsContainerAdapter as a one-item list. The order's current status decides the look of a
 * status button and of the shadow behind it. Tapping the button scrolls the list to the top and
 * opens ChangeStatusFragment for the same order. Status changes arrive through the activity-scoped
 * OrdersViewModel; a change for this order updates its status fields and redraws the button, while
 * scrolling toggles the close button and the shadow.
 */
package com.obvizo.shopcompanionapp.orders.details.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.adapters.DetailsContainerAdapter
import com.obvizo.shopcompanionapp.orders.details.indicators.AcquisitionIndicator
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.classes.OrderActionChange
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderActions
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.utils.FragmentUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.activity_order_details.view.*

class OrderDetailsFragment() : BottomSheetDialogFragment() {
    // The order travels in the arguments, so the sheet is re-created after a rotation or a restore.
    constructor(order: Order) : this() { arguments = bundleOf("order" to order) }
    // Read from the arguments on every access. requireArguments throws if the fragment has no
    // arguments, and the cast throws if there is no "order" entry, so only the one-argument
    // constructor gives a usable sheet.
    val order get() = requireArguments().getSerializable("order") as Order

    // Both stay null until onCreateView assigns them, and onViewCreated relies on that order of
    // calls when it unwraps viewModel with !!.
    var viewModel: OrdersViewModel? = null
    var componentsAdapter: DetailsContainerAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog; the
        // callback added here is what dismisses the sheet on collapse.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.behavior.addBottomSheetCallback(bottomSheetCallback)
        // The sheet view only exists once the dialog is shown, so forcing the expanded state waits
        // for the show listener instead of leaving the sheet in its default state.
        dialog.setOnShowListener {
            val bottomSheet =
                dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the dialog attaches the returned view itself.
        val mView = inflater.inflate(R.layout.activity_order_details, container, false)
        mView.findViewById<GBUIImageView>(R.id.closeDetailsButton).background =
            ContextCompat.getDrawable(mView.context, R.drawable.ic_close_background)

        mView.findViewById<GBUIImageView>(R.id.closeDetailsButton).setOnClickListener {
            this.dismiss()
        }

        // Scoped to the hosting activity, so every fragment of that activity that asks for
        // OrdersViewModel gets the same instance and the same mOrderAction stream.
        viewModel = requireActivity().run {
            ViewModelProvider(this).get(OrdersViewModel::class.java)
        }
        componentsAdapter = DetailsContainerAdapter(
            requireContext(),
            GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(LinearLayoutManager.VERTICAL)
                .build()
        )
        // The adapter receives a single-element list holding this order.
        componentsAdapter?.addListData(arrayListOf(order), true)
        mView.findViewById<GBRecyclerView>(R.id.recyclerOrderDetails).overScrollMode =
            View.OVER_SCROLL_NEVER
        mView.findViewById<GBRecyclerView>(R.id.recyclerOrderDetails).gbAdapter = componentsAdapter
        // This listener hides the close button once the list scrolls down and removes the shadow
        // at the bottom of the list.
        mView.findViewById<GBRecyclerView>(R.id.recyclerOrderDetails)
            .addOnScrollListener(recyclerScrollListener)
        // Reads order.currOrderStatus to lay out the button for the first time, so the arguments
        // must already hold the order.
        configureBtnStatus(mView)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the fragment as lifecycle owner; the callback calls requireView, so it
        // depends on the view existing when a change is delivered.
        viewModel!!.mOrderAction.observe(this, observeOrderChange)
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                // The shaped background is applied again each time the sheet reaches the expanded
                // state.
                bottomSheet.background =
                    FragmentUtils.createMaterialShapeDrawable(context, bottomSheet)
            }
            // Collapsing the sheet closes the details
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

    }

    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The offset is measured in pixels from the top of the list: at 41 the close button is
            // hidden, and at 40 or less it shows again.
            if(recyclerView.computeVerticalScrollOffset() > 40){
                requireView().closeDetailsButton.visibility = View.GONE
            }else{
                requireView().closeDetailsButton.visibility = View.VISIBLE
            }
            // canScrollVertically(1) is false once the list cannot move further down. At the
            // bottom the shadow is removed; anywhere else it is restored for the order's current
            // status.
            if (!recyclerView.canScrollVertically(1)) {
                requireView().buttonStatusView.background = null
            } else {
                setBackgroundShadow(requireView(),order.currOrderStatus)
            }
        }
    }

    private val observeOrderChange = object : Observer<OrderActionChange> {
        override fun onChanged(orderChange: OrderActionChange) {
            // Actions for other orders are ignored, with the match made on the order's internalId.
            if (orderChange.orderId == this@OrderDetailsFragment.order.internalId) {
                // The previous status is saved before the when, even for actions the when does not
                // map, in which case lastOrderStatus ends up equal to currOrderStatus.
                this@OrderDetailsFragment.order.lastOrderStatus =
                    this@OrderDetailsFragment.order.currOrderStatus
                when (orderChange.action) {
                    OrderActions.ORDER_PENDING -> {
                        this@OrderDetailsFragment.order.currOrderStatus =
                            OrderStatus.PENDING
                    }
                    OrderActions.ORDER_FULFILLED -> {
                        this@OrderDetailsFragment.order.currOrderStatus =
                            OrderStatus.FULFILLED
                    }
                    // ORDER_CLOSED maps to DELIVERED; there is no separate closed status here.
                    OrderActions.ORDER_CLOSED -> {
                        this@OrderDetailsFragment.order.currOrderStatus =
                            OrderStatus.DELIVERED
                    }
                    OrderActions.ORDER_CANCELLED -> {
                        this@OrderDetailsFragment.order.currOrderStatus =
                            OrderStatus.CANCELLED
                    }
                    else -> {
                    }
                }
                // Redraws the button and shadow for the new status; after an unmapped action the
                // status is unchanged, so the same layout is drawn again.
                defineBtnLayout(requireView(), status = this@OrderDetailsFragment.order.currOrderStatus)
            }
        }

    }

    fun configureBtnStatus(mView: View) {
        // Stroke width and text size come from dimension resources in pixels and are converted to
        // sp with GBUiUtils; the text and both icon colors are white.
        val editBtnStyle = GBUIButtonStyle().apply {
            buttonType = GBUIButtonStyle.ButtonType.ROUNDED
            normalBorderStroke = GBUiUtils.convertPxToSp(
                mView.context,
                resources.getDimension(R.dimen.companion_status_button_stroke).toInt()
            )
            font.size = GBUiUtils.convertPxToSp(
                mView.context,
                resources.getDimension(R.dimen.companion_status_button_text_size).toInt()
            )
            font.color =
                GBUIColor(ContextCompat.getColor(mView.context, R.color.white))

            leftIconColor =
                GBUIColor(ContextCompat.getColor(mView.context, R.color.white))

            rightIconColor =
                GBUIColor(ContextCompat.getColor(mView.context, R.color.white))
        }
        mView.btnChangeStatus.buttonStyle = editBtnStyle
        // The sizes and margins here are raw pixels, so the 80 by 80 icon, the 20 and 100 text
        // margins and the 70 icon margin do not scale with screen density.
        val rightIconParams =
            LinearLayout.LayoutParams(80, 80)

        val textParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.gravity = Gravity.CENTER_HORIZONTAL
        textParams.setMargins(20, 0, 100, 0)
        mView.btnChangeStatus.titleView.layoutParams =
            textParams

        rightIconParams.setMargins(0, 0, 70, 0)
        mView.btnChangeStatus.rightIconView.layoutParams = rightIconParams
        mView.btnChangeStatus.setRightIcon(
            ContextCompat.getDrawable(mView.context, R.drawable.ic_button_arrow))
        // Runs after the common style is assigned, because defineBtnLayout changes that
        // buttonStyle in place to add the status colors, left icon and label.
        defineBtnLayout(mView, order.currOrderStatus)

        mView.btnChangeStatus.setOnClickListener {
            // Each tap creates and shows a new ChangeStatusFragment under the
            // CHANGE_STATUS_FRAGMENT tag in the activity's fragment manager.
            val statusFragment = ChangeStatusFragment(this.order)
            mView.recyclerOrderDetails.smoothScrollToPosition(0)
            statusFragment.show(requireActivity().supportFragmentManager, AcquisitionIndicator.CHANGE_STATUS_FRAGMENT)
        }
    }

    // Each known status sets its own shadow, icon margin, colors, icon and label. The normal and
    // selected colors are always the same, so the button does not change color when pressed.
    private fun defineBtnLayout(mView: View, status: OrderStatus) {
        // New params are made on each call, so a status outside the four handled ones leaves the
        // left icon at wrap-content size with zero margins.
        val leftIconParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        // Only the left icon margin differs in layout: 60 px for PENDING and CANCELLED, 80 for
        // DELIVERED and 100 for FULFILLED.
        when (status) {
            OrderStatus.PENDING -> {
                setBackgroundShadow(mView,status)
                leftIconParams.setMargins(
                    60,
                    0,
                    0,
                    0
                )
                mView.btnChangeStatus.buttonStyle.normalBackgroundColor =
                    GBUIColor(
                        ContextCompat.getColor(
                            mView.context,
                            R.color.colorPendingOrder
                        )
                    )
                mView.btnChangeStatus.buttonStyle.selectedBackgroundColor = GBUIColor(
                    ContextCompat.getColor(mView.context, R.color.colorPendingOrder)
                )

                mView.btnChangeStatus.setLeftIcon(
                    ContextCompat.getDrawable(mView.context, R.drawable.ic_pending_icon))

                mView.btnChangeStatus.text =
                    mView.resources.getString(R.string.COMPANION_COMMON_PENDING)
            }
            OrderStatus.FULFILLED -> {
                setBackgroundShadow(mView,status)

                leftIconParams.setMargins(
                    100,
                    0,
                    0,
                    0
                )

                mView.btnChangeStatus.buttonStyle.normalBackgroundColor =
                    GBUIColor(
                        ContextCompat.getColor(
                            mView.context,
                            R.color.colorFulfilledOrder
                        )
                    )
                mView.btnChangeStatus.buttonStyle.selectedBackgroundColor = GBUIColor(
                    ContextCompat.getColor(mView.context, R.color.colorFulfilledOrder)
                )

                mView.btnChangeStatus.setLeftIcon(
                    ContextCompat.getDrawable(mView.context, R.drawable.ic_processed_icon))

                mView.btnChangeStatus.text =
                    mView.resources.getString(R.string.COMPANION_ORDER_PROCESSED)
            }
            OrderStatus.DELIVERED -> {
                setBackgroundShadow(mView,status)
                leftIconParams.setMargins(
                    80,
                    0,
                    0,
                    0
                )
                mView.btnChangeStatus.buttonStyle.normalBackgroundColor =
                    GBUIColor(
                        ContextCompat.getColor(
                            mView.context,
                            R.color.colorClosedOrder
                        )
                    )
                mView.btnChangeStatus.buttonStyle.selectedBackgroundColor = GBUIColor(
                    ContextCompat.getColor(mView.context, R.color.colorClosedOrder)
                )

                mView.btnChangeStatus.setLeftIcon(
                    ContextCompat.getDrawable(mView.context, R.drawable.ic_finished_truck))

                mView.btnChangeStatus.text =
                    mView.resources.getString(R.string.COMPANION_ORDER_FINISHED)
            }

            OrderStatus.CANCELLED -> {
                setBackgroundShadow(mView,status)
                leftIconParams.setMargins(
                    60,
                    0,
                    0,
                    0
                )
                mView.btnChangeStatus.buttonStyle.normalBackgroundColor =
                    GBUIColor(
                        ContextCompat.getColor(
                            mView.context,
                            R.color.colorCancelledOrder
                        )
                    )
                mView.btnChangeStatus.buttonStyle.selectedBackgroundColor = GBUIColor(
                    ContextCompat.getColor(mView.context, R.color.colorCancelledOrder)
                )

                mView.btnChangeStatus.setLeftIcon(
                    ContextCompat.getDrawable(mView.context, R.drawable.ic_cancelled_icon))

                mView.btnChangeStatus.text =
                    mView.resources.getString(R.string.COMPANION_COMMON_CANCELLED)
            }
            else -> {
            }
        }
        // Set after the when so the margin chosen above takes effect; updateButtonStyle is called
        // last, after the colors on buttonStyle have been changed.
        mView.btnChangeStatus.leftIconView.layoutParams = leftIconParams
        mView.btnChangeStatus.updateButtonStyle()

    }

    // Picks the shadow drawable behind the button for each of the four handled statuses. Any other
    // status leaves the current background as it is, so a shadow removed at the bottom of the list
    // stays off until a handled status is drawn again.
    private fun setBackgroundShadow(mView: View, status: OrderStatus){
        when (status) {
            OrderStatus.PENDING -> {
                mView.buttonStatusView.background =
                    ContextCompat.getDrawable(mView.context, R.drawable.shadow_pending_button)
            }
            OrderStatus.FULFILLED -> {

                mView.buttonStatusView.background =
                    ContextCompat.getDrawable(mView.context, R.drawable.shadow_fulfilled_button)
            }
            OrderStatus.DELIVERED -> {

                mView.buttonStatusView.background =
                    ContextCompat.getDrawable(mView.context, R.drawable.shadow_delivered_button)
            }

            OrderStatus.CANCELLED -> {
                mView.buttonStatusView.background =
                    ContextCompat.getDrawable(mView.context, R.drawable.shadow_cancelled_button)
            }
            else -> {
            }
        }
    }
}
