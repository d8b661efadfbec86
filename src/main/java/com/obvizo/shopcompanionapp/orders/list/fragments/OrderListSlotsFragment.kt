/*
 * Shows the order list as a full-height bottom sheet dialog, reusing the order list layout with
 * its logout button hidden. onCreateDialog builds the sheet and its back-key handling, and
 * onCreateView inflates the content. onCreateView also creates the activity-scoped OrdersViewModel
 * and an OrderListFunctions helper. That helper supplies the search, tab and login listeners wired
 * up here. The helper and ViewModel are shared by the key listener, the search button and
 * onDismiss. When the sheet closes, the pending-order count is requested again.
 */
package com.obvizo.shopcompanionapp.orders.list.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.orders.list.adapters.OrdersListFragmentAdapter
import com.obvizo.shopcompanionapp.orders.list.models.OrderListFunctions
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.utils.FragmentUtils
import com.obvizo.shopcompanionapp.views.CompanionEditText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderListSlotsFragment : BottomSheetDialogFragment() {
    companion object {
        const val LIST_SLOTS_FRAGMENT_TAG = "SlotsFragmentTag"
    }

    /* ---------------------------------------------------------------------------*
     * Variables              											          *
     * ---------------------------------------------------------------------------*/
    var ordersViewModel: OrdersViewModel? = null
    /**
     * Both are assigned in onCreateView. The back-key listener reaches orderListFunctions only
     * through safe calls, so a back press before the view exists skips those calls.
     */
    var orderListFunctions: OrderListFunctions? = null

    /* ---------------------------------------------------------------------------*
     * LifeCycle              											          *
     * ---------------------------------------------------------------------------*/
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // super.onCreateDialog in BottomSheetDialogFragment returns a BottomSheetDialog, so this
        // cast holds.
        val sheetBehavior = (dialog as BottomSheetDialog).behavior

        // The callback is registered before the show listener forces STATE_EXPANDED, so it sees
        // that change.
        sheetBehavior.addBottomSheetCallback(bottomSheetCallback)

        // Opens fully rather than at peek height. The callback then sees STATE_EXPANDED and
        // applies the shaped background. The sheet takes the full height, so its lists are laid
        // out at the one height they show and reach their last rows.
        dialog.setOnShowListener {
            // design_bottom_sheet is the Material FrameLayout that hosts the sheet's content
            // inside the dialog.
            val bottomSheet =
                dialog.findViewById<View>(com.obvizo.shopcompanionapp.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Back is handled only on ACTION_UP. If the search box is visible, the search bar closes,
        // the list is filtered with an empty query, and true consumes the event so the sheet stays
        // open. Otherwise false lets the dialog's default back handling dismiss it. For example,
        // the first back press closes the search and the second closes the sheet.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                val v = requireView()
                val searchBox = v.findViewById<CompanionEditText>(com.obvizo.shopcompanionapp.R.id.searchBox)
                if (searchBox.visibility == View.VISIBLE) {
                    orderListFunctions?.closeSearchBar()
                    orderListFunctions?.changeOrderListResults("")
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(com.obvizo.shopcompanionapp.R.layout.activity_order_list,container,true)
        
        // The ViewModel is scoped to the activity, so this sheet shares one OrdersViewModel
        // instance with the activity.
        ordersViewModel = ViewModelProvider(requireActivity()).get(OrdersViewModel::class.java)
        orderListFunctions = OrderListFunctions(view,ordersViewModel!!, requireContext(), requireActivity())

        // The layout is shared with the order list screen, and logging out is not offered from
        // this sheet.
        view.findViewById<GBUIButton>(com.obvizo.shopcompanionapp.R.id.btnLogOut).visibility = View.GONE
        setupSearchBar(view)
        setupButton(view)

        val viewPager = view.findViewById<ViewPager2>(com.obvizo.shopcompanionapp.R.id.ordersViewPager)
        // The pages belong to this fragment's child manager, so they end when the sheet closes.
        viewPager.adapter = OrdersListFragmentAdapter(this)
        // Title indices follow page positions: 0 is pending, 1 is closed and 2 is cancelled. The
        // adapter's page order must match this order.
        val tabTitle = arrayListOf(resources.getString(com.obvizo.shopcompanionapp.R.string.COMPANION_COMMON_PENDING),resources.getString(com.obvizo.shopcompanionapp.R.string.COMPANION_COMMON_CLOSED), resources.getString(com.obvizo.shopcompanionapp.R.string.COMPANION_COMMON_CANCELLED))
        TabLayoutMediator(view.findViewById(com.obvizo.shopcompanionapp.R.id.statesTabLayout), view.findViewById(com.obvizo.shopcompanionapp.R.id.ordersViewPager)) { tab, position ->
            val tabView = LayoutInflater.from(context).inflate(com.obvizo.shopcompanionapp.R.layout.tab_layout,null)
            // The first tab starts highlighted
            if (position == 0) {
                tabView.findViewById<TextView>(com.obvizo.shopcompanionapp.R.id.textViewTabLayout).setTextColor(ContextCompat.getColor(tabView.context, com.obvizo.shopcompanionapp.R.color.colorTabLayoutText))
            }
            tabView.findViewById<TextView>(com.obvizo.shopcompanionapp.R.id.textViewTabLayout).text = tabTitle[position]
            // Every tab starts with its badge hidden, even the pending tab.
            tabView.findViewById<ImageView>(com.obvizo.shopcompanionapp.R.id.imgViewTabBadge).visibility = View.INVISIBLE
            tab.customView = tabView
        }.attach()
        // Swiping is disabled, so pages change only through tab taps that the mediator forwards.
        view.findViewById<ViewPager2>(com.obvizo.shopcompanionapp.R.id.ordersViewPager).isUserInputEnabled = false
        // The !! throws if orderListFunctions or its tab listener is null. It is non-null here
        // because it was created a few lines above.
        view.findViewById<TabLayout>(com.obvizo.shopcompanionapp.R.id.statesTabLayout).addOnTabSelectedListener(orderListFunctions?.tabSelectedListener!!)

        // mOrderAction changes drive the pending-tab dot. The fragment itself is the lifecycle
        // owner, so the observer stays until the fragment is destroyed.
        ordersViewModel!!.mOrderAction.observe(this, orderListFunctions?.tabPendingDot!!)
        LoginManager.loggedIn.observe(
            this,
            orderListFunctions?.observeLoginStatus!!
        )

        return view
    }

    /**
     * Wires the search box to the helper: text changes go through the box's watcher queue, taps on
     * the right indicator use the helper's listener, and keyboard actions use the helper's editor
     * listener. It runs once from onCreateView and again on every search-button click.
     */
    private fun setupSearchBar(view: View) {
        if (orderListFunctions != null) {
            orderListFunctions?.setupSearchBar()
            val textWatcherQueue = view.findViewById<CompanionEditText>(com.obvizo.shopcompanionapp.R.id.searchBox).textWatcherQueue
            textWatcherQueue.add(orderListFunctions?.searchTextWatcher!!)
            view.findViewById<CompanionEditText>(com.obvizo.shopcompanionapp.R.id.searchBox).rightIndicator.setOnClickListener(
                orderListFunctions?.rightIndicatorListener!!
            )
            view.findViewById<CompanionEditText>(com.obvizo.shopcompanionapp.R.id.searchBox).editText.setOnEditorActionListener(
                orderListFunctions?.searchListener
            )
        }
    }

    /**
     * STATE_EXPANDED applies the shaped background once the sheet is open. STATE_COLLAPSED
     * dismisses the dialog, so dragging the sheet down to peek height closes it instead of leaving
     * it half open.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                ViewCompat.setBackground(bottomSheet, FragmentUtils.createMaterialShapeDrawable(context,bottomSheet))
            }

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss()
            }
        }

        // This callback has no work to do while dragging, but BottomSheetCallback requires an
        // onSlide override.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /* ---------------------------------------------------------------------------*
     * Listeners              											          *
     * ---------------------------------------------------------------------------*/
    private fun setupButton(view: View) {
        // Each click re-runs the search setup, shows the bar, focuses the box and asks for the
        // soft keyboard.
        view.findViewById<GBUIButton>(com.obvizo.shopcompanionapp.R.id.btnSearch).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                setupSearchBar(view)
                orderListFunctions?.showSearchBar()
                // The fragment's own view is read here. The click can only happen while that view
                // exists, so the !! holds.
                val searchBox = this@OrderListSlotsFragment.view!!.findViewById<CompanionEditText>(com.obvizo.shopcompanionapp.R.id.searchBox)
                searchBox.requestFocus()
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // With the search box focused, SHOW_IMPLICIT toggles the keyboard open for it.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        })
    }

    /* ---------------------------------------------------------------------------*
     * Dialog               											              *
     * ---------------------------------------------------------------------------*/
    override fun onDismiss(dialog: DialogInterface) {
        // The count request runs in a new scope on the IO dispatcher, so the dismissal does not
        // wait for it on the main thread.
        super.onDismiss(dialog)
        CoroutineScope(Dispatchers.IO).launch {
            ordersViewModel!!.getNumberPendingOrders()
        }
    }
}
