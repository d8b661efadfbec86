/*
 * Provides the listeners and helpers an order list screen attaches to its views: a delayed
 * search-as-you-type watcher, a keyboard search action, tab styling, an order-action observer that
 * shows a toast and marks a tab badge, and a login-status observer that logs out on error. Every
 * helper looks its views up by id in the given root view at call time, so that layout must contain
 * those ids. All search paths end in changeOrderListResults, which maps the selected tab to order
 * statuses and asks the view model to refresh. setupSearchBar configures the search box once,
 * while showSearchBar and closeSearchBar swap it with the header using a slide transition.
 */
package com.obvizo.shopcompanionapp.orders.list.models

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer

import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.gbuikit.styles.GBUIBackground
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.orders.models.classes.OrderActionChange
import com.obvizo.shopcompanionapp.orders.models.enumerations.LoadingStatus
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderActions
import com.obvizo.shopcompanionapp.orders.models.enumerations.OrderStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.views.CompanionEditText
import com.obvizo.shopcompanionapp.views.CompanionToast
import com.google.android.material.tabs.TabLayout

/**
 * Holds no state of its own apart from the search timer; everything else is read from the view,
 * the view model and the activity.
 */
class OrderListFunctions(
    private val view: View,
    private val ordersViewModel : OrdersViewModel,
    private val context: Context,
    private val activity: Activity
) {

    val searchTextWatcher = object : TextWatcher {

        // Shared across edits so each new edit can cancel the countdown the previous edit started,
        // leaving at most one search pending.
        var timer: CountDownTimer? = null

        override fun afterTextChanged(s: Editable?) {

            // Empty text starts no new countdown and does not cancel one already pending.
            if (s!!.isNotEmpty()) {
                // Restart the delay so the search only runs once typing pauses
                timer?.cancel()
                // A 500 ms countdown with a 1000 ms interval: onFinish runs half a second after
                // the last non-empty edit, and onTick has nothing to do. Typing again within that
                // half second cancels this timer and starts a new one, so a burst of keystrokes
                // triggers one search.
                timer = object : CountDownTimer(500, 1000) {
                    override fun onFinish() {
                        // The view model gets the search text before the list is reloaded with the
                        // same text.
                        ordersViewModel.changeSearchText(s.toString())
                        changeOrderListResults(s.toString())
                    }

                    override fun onTick(millisUntilFinished: Long) {}

                }.start()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The hint is shown only while the field is empty and cleared as soon as a character
            // is typed.
            if (s!!.isEmpty()) view.findViewById<CompanionEditText>(R.id.searchBox).editText.hint =
                "Order Number or Customer"
            else view.findViewById<CompanionEditText>(R.id.searchBox).editText.hint = ""
        }
    }

    /**
     * Maps each order action to a toast and a badge: PENDING and FULFILLED mark tab 0, CLOSED
     * marks tab 1, CANCELLED marks tab 2. Any other action, including CONCLUDED, does nothing.
     */
    val tabPendingDot = object : Observer<OrderActionChange>{
        override fun onChanged(t: OrderActionChange) {
                when(t.action){

                    OrderActions.ORDER_PENDING -> {
                        showCompanionToast(activity.resources.getString(R.string.COMPANION_COMMON_PENDING), R.color.colorPendingOrder)
                        setDotTab(0, R.drawable.ic_pending_dot)
                        // Replacing the stored action with CONCLUDED and id -1 means the resulting
                        // callback falls into the else branch, so the toast and badge are not
                        // repeated for the same action.
                        ordersViewModel.mOrderAction.postValue(OrderActionChange(-1, OrderActions.CONCLUDED))
                    }

                    OrderActions.ORDER_FULFILLED -> {
                        showCompanionToast(activity.resources.getString(R.string.COMPANION_ORDER_PROCESSED), R.color.colorFulfilledOrder)
                        setDotTab(0, R.drawable.ic_fulfilled_dot)
                        ordersViewModel.mOrderAction.postValue(OrderActionChange(-1, OrderActions.CONCLUDED))
                    }

                    OrderActions.ORDER_CLOSED -> {
                        showCompanionToast(activity.resources.getString(R.string.COMPANION_COMMON_CLOSED), R.color.colorClosedOrder)
                        setDotTab(1, R.drawable.ic_closed_dot)
                        ordersViewModel.mOrderAction.postValue(OrderActionChange(-1, OrderActions.CONCLUDED))
                    }

                    OrderActions.ORDER_CANCELLED -> {
                        showCompanionToast(activity.resources.getString(R.string.COMPANION_COMMON_CANCELLED), R.color.colorCancelledOrder)
                        setDotTab(2, R.drawable.ic_cancelled_dot)
                        ordersViewModel.mOrderAction.postValue(OrderActionChange(-1, OrderActions.CONCLUDED))
                    }

                    else -> {}
                }

            }

    }

    /**
     * The search box's close indicator hides the bar and reloads the current tab with the default
     * empty search text, which gives the unfiltered list.
     */
    val rightIndicatorListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            closeSearchBar()
            changeOrderListResults()
        }
    }

    val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        // Tabs use a custom view, so the label color is set by hand on the tab's TextView instead
        // of relying on tab text styling.
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab!!.view.findViewById<TextView>(R.id.textViewTabLayout).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorTabLayoutUnselected
                )
            )
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab!!.view.findViewById<TextView>(R.id.textViewTabLayout).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorTabLayoutText
                )
            )

            // Selecting a tab hides the badge dot that setDotTab made visible; the badge is the
            // only signal of a change on that tab until it is opened.
            tab.view.findViewById<ImageView>(R.id.imgViewTabBadge).visibility = View.GONE
        }

    }

    val observeLoginStatus = object : Observer<LoginStatus> {
        override fun onChanged(loginStatus: LoginStatus?) {
            // Only ERROR is handled; every other status leaves the screen unchanged.
            if (loginStatus == LoginStatus.ERROR) {

                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.COMPANION_INTERNAL_ERROR),
                    Toast.LENGTH_LONG
                ).show()

                // Stored login info is deleted before the login screen starts, and the activity
                // finishes so it cannot be returned to with Back.
                LoginManager.deleteLoginInfo()

                LoginScreenActivity.startActivity(context)
                activity.finish()
            }
        }
    }

    val searchListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Reacts only to the search action the search box is configured for in setupSearchBar;
            // other editor actions pass through.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var searchText = v!!.text.toString()
                ordersViewModel.changeSearchText(searchText)
                // LOADING_MORE is posted here, and changeOrderListResults then posts
                // FRAGMENT_CHANGE straight afterwards.
                ordersViewModel.mLoadingStatus.postValue(LoadingStatus.LOADING_MORE)
                changeOrderListResults(v.text.toString())
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput flips the keyboard's current state; after typing it is normally
                // open, so this closes it.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return false
        }
    }

    /**
     * Attached only to the slide in closeSearchBar, so the keyboard is hidden once the search box
     * has slid away.
     */
    val searchBarAnimation = object : Transition.TransitionListener {

        override fun onTransitionEnd(transition: Transition?) {

            val imm =  activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)

        }

        override fun onTransitionCancel(p0: Transition?) {}

        override fun onTransitionPause(p0: Transition?) {}

        override fun onTransitionResume(p0: Transition?) {}

        override fun onTransitionStart(p0: Transition?) {}
    }

    private fun showCompanionToast(text: String, color: Int) {

        // color is a color resource id such as R.color.colorPendingOrder, handed to the toast's
        // backgroundColor.
        view.findViewById<CompanionToast>(R.id.companionToast).setText(text).backgroundColor(color).showToast()
    }

    /**
     * position must be an existing tab index (0 to 2 as used above); if the tab layout exists but
     * the index is missing, the !! throws.
     */
    fun setDotTab(position: Int, @DrawableRes drawable: Int) {

        view.findViewById<TabLayout>(R.id.statesTabLayout)
            ?.getTabAt(position)!!.view
            .findViewById<ImageView>(R.id.imgViewTabBadge)
            .background = ContextCompat.getDrawable(context, drawable)
        view.findViewById<TabLayout>(R.id.statesTabLayout)?.getTabAt(position)!!.view
            .findViewById<ImageView>(R.id.imgViewTabBadge).visibility = View.VISIBLE
    }

    /**
     * Tab 0 shows PENDING and FULFILLED orders, tab 1 DELIVERED and tab 2 CANCELLED. For example,
     * searching "1042" on tab 1 refreshes with ["DELIVERED"] and "1042". If no tab layout is found
     * or no tab is selected, FRAGMENT_CHANGE is still posted but no refresh is requested.
     */
    fun changeOrderListResults(searchText: String = "") {

        ordersViewModel.mLoadingStatus.postValue(LoadingStatus.FRAGMENT_CHANGE)
        when (view.findViewById<TabLayout>(R.id.statesTabLayout)?.selectedTabPosition) {
            0 -> {
                var statesList: ArrayList<String> = arrayListOf(OrderStatus.PENDING.toString(),OrderStatus.FULFILLED.toString())
                ordersViewModel.refreshList(statesList, searchText)
            }
            1 -> {
                var statesList: ArrayList<String> = arrayListOf(OrderStatus.DELIVERED.toString())
                ordersViewModel.refreshList(statesList, searchText)
            }
            2 -> {
                var statesList: ArrayList<String> = arrayListOf(OrderStatus.CANCELLED.toString())
                ordersViewModel.refreshList(statesList, searchText)
            }
            else -> {

            }
        }
    }

    fun closeSearchBar() {

        // Switches the empty-state message back to the no-orders text, because searching is
        // ending.
        view.findViewById<TextView>(R.id.noResultsBottomTextView).text = activity.resources.getString(R.string.COMPANION_ORDER_NOTHING_FOUND_NO_ORDERS)
        // Clearing the field fires the search watcher with empty text, which starts no new delayed
        // search.
        view.findViewById<CompanionEditText>(R.id.searchBox)?.editText?.text?.clear()
        ordersViewModel.changeSearchText("")
        view.findViewById<CompanionEditText>(R.id.searchBox).rightIndicator.visibility = View.GONE
        // END becomes an absolute side for the current layout direction, for example RIGHT in a
        // left-to-right layout.
        val side = GravityCompat.getAbsoluteGravity(Gravity.END, activity.resources.configuration.layoutDirection)
        val transition = Slide(side)
        transition.addListener(searchBarAnimation)
        // The delayed transition must begin before the visibility changes below so that those
        // changes are animated as the slide.
        TransitionManager.beginDelayedTransition(view.findViewById<LinearLayout>(R.id.order_list_header_layout), transition)
        view.findViewById<CompanionEditText>(R.id.searchBox).visibility = View.GONE
        view.findViewById<GBUIButton>(R.id.btnSearch).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.headerText).visibility = View.VISIBLE
        // The logout button is restored only on OrderListNoSlotsActivity, the same case in which
        // showSearchBar hid it.
        if (activity is OrderListNoSlotsActivity)
            view.findViewById<GBUIButton>(R.id.btnLogOut).visibility = View.VISIBLE

    }
    @SuppressLint("RtlHardcoded")
    fun showSearchBar() {

        // Switches the empty-state message to the search wording while the bar is open.
        view.findViewById<TextView>(R.id.noResultsBottomTextView).text = activity.resources.getString(R.string.COMPANION_ORDER_NOTHING_FOUND_SEARCH)
        val side = GravityCompat.getAbsoluteGravity(Gravity.END, activity.resources.configuration.layoutDirection)
        TransitionManager.beginDelayedTransition(view.findViewById<LinearLayout>(R.id.order_list_header_layout), Slide(side))
        view.findViewById<CompanionEditText>(R.id.searchBox).visibility = View.VISIBLE
        view.findViewById<GBUIButton>(R.id.btnSearch).visibility = View.INVISIBLE
        view.findViewById<TextView>(R.id.headerText).visibility = View.INVISIBLE
        if (activity is OrderListNoSlotsActivity)
            view.findViewById<GBUIButton>(R.id.btnLogOut).visibility = View.INVISIBLE

    }

    /**
     * One-time styling and input setup for the search box, separate from showing or hiding it.
     */
    fun setupSearchBar() {


        view.findViewById<CompanionEditText>(R.id.searchBox).editText.setOnFocusChangeListener(object :
            View.OnFocusChangeListener {

                override fun onFocusChange(v: View?, hasFocus: Boolean) {

                    // The focus change is passed on to the CompanionEditText first, then the
                    // background is replaced with a translucent black of alpha 12 on gaining
                    // focus.
                    view.findViewById<CompanionEditText>(R.id.searchBox).onFocusChanged(hasFocus)
                    if (hasFocus) {

                        view.findViewById<CompanionEditText>(R.id.searchBox).backgroundView.setBackground(
                            GBUIBackground(
                                GBUIBackground.BackgroundType.ROUNDED,
                                GBUIColor(Color.argb(12, 0, 0, 0))

                            ))
                    }
                }
            })

        view.findViewById<CompanionEditText>(R.id.searchBox).rightIndicator.visibility = View.VISIBLE
        view.findViewById<CompanionEditText>(R.id.searchBox).hintView.text = ""
        view.findViewById<CompanionEditText>(R.id.searchBox).editText.hint =
            activity.resources.getString(R.string.COMPANION_ORDER_SEARCH_BAR_PLACEHOLDER)
        view.findViewById<CompanionEditText>(R.id.searchBox).editText.setTextColor(Color.rgb(0, 0, 0))
        // A 25 dp corner radius, converted to pixels for the current screen density.
        view.findViewById<CompanionEditText>(R.id.searchBox).backgroundView.borderView.setBorderRadius(
            GBUiUtils.convertDpToPixel(25f, context))
        view.findViewById<CompanionEditText>(R.id.searchBox).backgroundView.setBackground(
            GBUIBackground(GBUIBackground.BackgroundType.ROUNDED, GBUIColor(Color.argb(13, 0, 0, 0))))
        // The search IME action, single-line plain text input is what makes the keyboard's action
        // key send IME_ACTION_SEARCH, the action searchListener checks.
        view.findViewById<CompanionEditText>(R.id.searchBox).editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        view.findViewById<CompanionEditText>(R.id.searchBox).editText.inputType = InputType.TYPE_CLASS_TEXT
        view.findViewById<CompanionEditText>(R.id.searchBox).editText.maxLines = 1
        view.findViewById<CompanionEditText>(R.id.searchBox).rightIndicator.background = ContextCompat.getDrawable(context, R.drawable.ic_close_background)
        view.findViewById<CompanionEditText>(R.id.searchBox).rightIndicator.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_close_icon)!!)

    }
}
