/*
 * Shows a bottom-anchored dialog where the user picks a new status for one order and sends it to
 * the activity-scoped OrdersViewModel. The order comes from the fragment arguments. onCreateView
 * sets stateSelected from the order's current status, loads four localized labels into the
 * adapter, and builds the drop-down box and the two buttons. Tapping the box region switches
 * between the status list and the button row. Picking a list item maps its label text back to an
 * OrderStatus, updates the box and collapses the list. OK sends the order and stateSelected to the
 * view model and dismisses; Cancel only dismisses.
 */
package com.obvizo.shopcompanionapp.orders.details.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.details.adapters.ChangeStatusAdapter
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.views.CompanionEditText

/**
 * Implements the adapter click listener so that taps on status rows in the list arrive in
 * onItemClick.
 */
class ChangeStatusFragment() : DialogFragment(), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener
{
    // The order travels in the arguments, so the dialog is re-created after a rotation or a restore.
    constructor(order: Order) : this() { arguments = bundleOf("order" to order) }
    // Reads and deserializes the order from the arguments on every access. requireArguments throws
    // if no arguments were set, and a missing "order" entry makes the cast fail.
    val order get() = requireArguments().getSerializable("order") as Order

    // Assigned in onCreateView; the !! uses below depend on that having run first.
    var statusAdapter: ChangeStatusAdapter? = null
    // Holds the status that OK will submit. It starts as the order's current status and only
    // onItemClick changes it, so pressing OK without picking anything resubmits the current
    // status.
    var stateSelected: OrderStatus? = null

    // Anchors the window to the bottom and stretches it to full width. onStart sets the width
    // again, together with the height and background, once the dialog is showing.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        val windowParams = window?.attributes
        windowParams?.gravity = Gravity.BOTTOM
        windowParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The edited attributes are written back to the window so the new gravity and width take
        // effect.
        window?.attributes = windowParams
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle runs here because it only affects dialogs created afterwards, and
        // onCreateDialog comes later. A theme of 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view = inflater.inflate(R.layout.order_change_status_view, container, false)
        // Set before setupDropDownView runs below, because setTextDrawable reads it to fill the
        // box with the current status.
        stateSelected = order.currOrderStatus
        view.findViewById<TextView>(R.id.changeStatusHeader).setTypeface(Typeface.DEFAULT_BOLD)

        val context = requireContext()
        val configs = GBBaseAdapterConfigs.Builder()
            .setLayoutManagerOrientation(GBBaseAdapterConfigs.VERTICAL)
            .build()
        statusAdapter = ChangeStatusAdapter(context, configs)

        // The labels are, in order, PENDING, FULFILLED, DELIVERED and CANCELLED. onItemClick maps
        // a tap back to a status by comparing text, so these strings must stay distinct from each
        // other.
        val statusLabels: MutableList<String> = arrayListOf(
            resources.getString(R.string.COMPANION_COMMON_PENDING),
            resources.getString(R.string.COMPANION_ORDER_PROCESSED),
            resources.getString(R.string.COMPANION_ORDER_FINISHED),
            resources.getString(R.string.COMPANION_COMMON_CANCELLED))

        statusAdapter!!.addListData(statusLabels, true)
        statusAdapter!!.setOnClickRecyclerAdapterViewListener(this)
        setupDropDownView(view)

        val statusRecycler: GBRecyclerView = view.findViewById(R.id.changeStatusRecycler)
        statusRecycler.setGBAdapter(statusAdapter)

        val btnCancel = view.findViewById<GBUIButton>(R.id.changeStatusCancelBtn)
        val btnOk = view.findViewById<GBUIButton>(R.id.changeStatusOkBtn)
        configButtons(btnCancel, btnOk)

        return view
    }

    // Runs each time the dialog starts. It removes the dim behind the window, makes the window
    // full width and only as tall as its content, and sets the dialog background drawable.
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window: Window? = dialog?.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawableResource(R.drawable.dialog_fragment_drawable)
    }

    // Toggles between two modes. If the list is visible, it hides the list, shows the buttons and
    // shows a down arrow. Otherwise it shows the list, hides the buttons and shows an up arrow.
    // Either way, the list and the button row are never both shown.
    private fun changeRecyclerVisibility(compEditText: CompanionEditText)
    {
        if (requireView().findViewById<GBRecyclerView>(R.id.changeStatusRecycler).getVisibility() == View.VISIBLE)
        {
            requireView().findViewById<GBRecyclerView>(R.id.changeStatusRecycler).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.btnsChangeStatus).setVisibility(View.VISIBLE)

            val imgRightIndicator = compEditText.rightIndicator
            val imgIconRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down)
            imgRightIndicator.setIcon(imgIconRight!!)
        }
        else {
            requireView().findViewById<GBRecyclerView>(R.id.changeStatusRecycler).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.btnsChangeStatus).setVisibility(View.GONE)

            val imgRightIndicator = compEditText.rightIndicator
            val imgIconRight = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_up)
            imgRightIndicator.setIcon(imgIconRight!!)
        }
    }

    private fun configButtons(btnCancel: GBUIButton, btnOk: GBUIButton)
    {
        // One style object serves both buttons. The font and shape are set once, then the
        // background colours are set to the cancel colour for Cancel and changed to the OK colour
        // before the style is given to OK.
        val btnStyle = GBUIButtonStyle()

        btnStyle.buttonType = GBUIButtonStyle.ButtonType.ROUNDED
        btnStyle.font.color = GBUIColor(ContextCompat.getColor(requireContext(),R.color.white))
        btnStyle.font.size = 14f
        btnStyle.font.typeface = Typeface.DEFAULT_BOLD
        btnStyle.normalBackgroundColor = GBUIColor(ContextCompat.getColor(requireContext(),R.color.colorBtnCancel))
        btnStyle.selectedBackgroundColor = GBUIColor(ContextCompat.getColor(requireContext(),R.color.colorBtnCancel))
        btnStyle.normalBorderStroke = 0f
        btnCancel.text = resources.getString(R.string.COMPANION_COMMON_CANCEL)
        btnCancel.buttonStyle = btnStyle
        btnStyle.normalBackgroundColor = GBUIColor(ContextCompat.getColor(requireContext(),R.color.colorBtnOk))
        btnStyle.selectedBackgroundColor = GBUIColor(ContextCompat.getColor(requireContext(),R.color.colorBtnOk))
        btnOk.text = resources.getString(R.string.COMPANION_COMMON_OK)
        btnOk.buttonStyle = btnStyle

        // Keep the OK button as wide as the Cancel button
        btnCancel.viewTreeObserver
            .addOnPreDrawListener {
                // This runs on every pre-draw pass of Cancel's view tree and copies Cancel's
                // current width to OK. Returning true lets the frame draw.
                val layoutParams = btnOk.layoutParams
                layoutParams.width = btnCancel.width
                btnOk.layoutParams = layoutParams
                true
            }

        btnCancel.setOnClickListener{
            dismiss()
        }

        btnOk.setOnClickListener{

            // The provider is scoped to the hosting activity, so this returns the activity's
            // OrdersViewModel instance rather than one owned by this dialog.
            val orderVM = ViewModelProvider(requireActivity()).get(OrdersViewModel::class.java)
            orderVM.updateOrderStatus(order, stateSelected!!)
            dismiss()
        }
    }
    // Turns the CompanionEditText into a selector that cannot be typed in: a hint, the current
    // status text and icon, outline colours, a down arrow, and TYPE_NULL input so no keyboard
    // opens.
    private fun setupDropDownView(view: View)
    {
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).setClickable(true)
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).hint = resources.getString(R.string.COMPANION_DETAILS_STATUS)

        setTextDrawable(view)

        // An alpha of 102 out of 255 gives white at about 40% opacity for the unfocused outline.
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).normalColor = GBUIColor(Color.argb(102, 255, 255, 255))
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).selectedColor = GBUIColor(ContextCompat.getColor(view.context, R.color.colorBtnOk))

        val imgRightIndicator = view.findViewById<CompanionEditText>(R.id.statusBoxComponent).rightIndicator
        val imgIconRight = ContextCompat.getDrawable(view.context, R.drawable.ic_arrow_down)
        imgRightIndicator.setIcon(imgIconRight!!)

        val param = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)

        // Margins are in pixels. The negative left margin pulls the text 30 px left inside the
        // box.
        param.setMargins(-30, 0, 20, 0)
        param.addRule(RelativeLayout.ALIGN_START)
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).editText.setLayoutParams(param)

        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).backgroundView.borderView.setBorderWidth(2)
        // A 4 dp corner radius, converted to pixels for the current screen density.
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).backgroundView.borderView.setBorderRadius(GBUiUtils.convertDpToPixel(4f, view.context))

        // An alpha of 0 makes the fill fully transparent until the region is tapped.
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).backgroundView.setBackground(GBUIBackground(GBUIBackground.BackgroundType.SQUAREROUNDED, GBUIColor(Color.argb(0, 255, 255, 255))))
        view.findViewById<CompanionEditText>(R.id.statusBoxComponent).editText.inputType = InputType.TYPE_NULL

        // Taps are caught on the surrounding region rather than on the edit text. Each tap toggles
        // the list, focuses the box, and leaves it with a rounded fill in the fragmentChangeStatus
        // colour.
        view.findViewById<LinearLayout>(R.id.statusBoxClickableRegion).setOnClickListener {
            changeRecyclerVisibility(view.findViewById<CompanionEditText>(R.id.statusBoxComponent))
            view.findViewById<CompanionEditText>(R.id.statusBoxComponent).askFocus()
            view.findViewById<CompanionEditText>(R.id.statusBoxComponent).backgroundView.setBackground(ContextCompat.getDrawable(view.context, R.drawable.shadow_textinputlayout))
            view.findViewById<CompanionEditText>(R.id.statusBoxComponent).backgroundView.setBackground(GBUIBackground(GBUIBackground.BackgroundType.SQUAREROUNDED, GBUIColor(ContextCompat.getColor(requireContext(), R.color.fragmentChangeStatus))))
        }

    }

    // Sets the box text and the coloured dot on its left for stateSelected. When stateSelected is
    // null, the box keeps only its hint, and any other enum value changes nothing.
    private fun setTextDrawable(view: View)
    {
        if (stateSelected != null)
        {
            when (stateSelected!!)
            {
                OrderStatus.PENDING -> {
                    view.findViewById<CompanionEditText>(R.id.statusBoxComponent).text = resources.getString(R.string.COMPANION_COMMON_PENDING)
                    val imgLeftIndicator = view.findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
                    val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_pending_white_dot)
                    imgLeftIndicator.setIcon(imgIconLeft!!)
                }
                OrderStatus.FULFILLED -> {
                    view.findViewById<CompanionEditText>(R.id.statusBoxComponent).text = resources.getString(R.string.COMPANION_ORDER_PROCESSED)
                    val imgLeftIndicator = view.findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
                    val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_fulfilled_white_dot)
                    imgLeftIndicator.setIcon(imgIconLeft!!)
                }
                OrderStatus.DELIVERED -> {
                    view.findViewById<CompanionEditText>(R.id.statusBoxComponent).text = resources.getString(R.string.COMPANION_ORDER_FINISHED)
                    val imgLeftIndicator = view.findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
                    val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_closed_white_dot)
                    imgLeftIndicator.setIcon(imgIconLeft!!)
                }
                OrderStatus.CANCELLED -> {
                    view.findViewById<CompanionEditText>(R.id.statusBoxComponent).text = resources.getString(R.string.COMPANION_COMMON_CANCELLED)
                    val imgLeftIndicator = view.findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
                    val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancelled_white_dot)
                    imgLeftIndicator.setIcon(imgIconLeft!!)
                }
                else -> {}
            }
        }
    }

    // Maps the tapped row back to a status by comparing its text with the four labels. For
    // example, tapping the COMPANION_ORDER_PROCESSED label sets FULFILLED and the fulfilled dot. A
    // null indicator turns into the text "null", which matches nothing, so stateSelected keeps its
    // value.
    override fun onItemClick(view: View?, viewIndicator: GBRecyclerViewIndicator<*, *, *>?, listIndicatorPosition: Int) {
        val status = viewIndicator?.objectData.toString()
        if (status == resources.getString(R.string.COMPANION_COMMON_PENDING))
        {
            stateSelected = OrderStatus.PENDING
            val imgLeftIndicator = requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
            val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_pending_white_dot)
            imgLeftIndicator.setIcon(imgIconLeft!!)
        }
        else if (status == resources.getString(R.string.COMPANION_ORDER_PROCESSED))
        {
            stateSelected = OrderStatus.FULFILLED
            val imgLeftIndicator = requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
            val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_fulfilled_white_dot)
            imgLeftIndicator.setIcon(imgIconLeft!!)
        }
        else if (status == resources.getString(R.string.COMPANION_ORDER_FINISHED))
        {
            stateSelected = OrderStatus.DELIVERED
            val imgLeftIndicator = requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
            val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_closed_white_dot)
            imgLeftIndicator.setIcon(imgIconLeft!!)
        }
        else if (status == resources.getString(R.string.COMPANION_COMMON_CANCELLED))
        {
            stateSelected = OrderStatus.CANCELLED
            val imgLeftIndicator = requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).leftIndicator
            val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancelled_white_dot)
            imgLeftIndicator.setIcon(imgIconLeft!!)
        }
        // Runs whether or not a label matched, so the box always shows the tapped row's text.
        requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).text = (viewIndicator?.objectData).toString()
        // This is the right indicator, despite the variable name. It goes back to a down arrow
        // because the list is about to be collapsed.
        val imgLeftIndicator = requireView().findViewById<CompanionEditText>(R.id.statusBoxComponent).rightIndicator
        val imgIconLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_down)
        imgLeftIndicator.setIcon(imgIconLeft!!)

        // Collapses the list and brings back the buttons, the same state as the collapse branch of
        // changeRecyclerVisibility.
        requireView().findViewById<GBRecyclerView>(R.id.changeStatusRecycler).setVisibility(View.GONE)
        requireView().findViewById<LinearLayout>(R.id.btnsChangeStatus).setVisibility(View.VISIBLE)
    }
}
