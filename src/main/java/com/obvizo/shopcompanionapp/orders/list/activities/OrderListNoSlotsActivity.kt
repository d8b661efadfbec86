/*
 * Shows the order list for shops without delivery slots: three tabs for pending, closed and
 * cancelled orders, a search bar, and a logout button. Most of the behaviour lives in
 * OrderListFunctions. It receives the content view, the shared OrdersViewModel and this activity,
 * and supplies the tab listener, search handlers and LiveData observers that onCreate wires up. A
 * notification order id travels in a nested intent bundle, and onResume reads it and passes it to
 * searchOrderById. Orders posted to mOrderPushNotification open in a details bottom sheet.
 */
package com.obvizo.shopcompanionapp.orders.list.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.myshop.activities.MyShopActivity
import com.obvizo.shopcompanionapp.notifications.NotificationManager
import com.obvizo.shopcompanionapp.orders.details.fragments.OrderDetailsFragment
import com.obvizo.shopcompanionapp.orders.list.adapters.OrdersListFragmentAdapter
import com.obvizo.shopcompanionapp.orders.list.indicators.OrderIndicator
import com.obvizo.shopcompanionapp.orders.list.models.OrderListFunctions
import com.obvizo.shopcompanionapp.orders.models.classes.Order
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.android.synthetic.main.activity_order_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrderListNoSlotsActivity : FragmentActivity() {

    /**
     * Holds the sheet currently on screen so that the next push order can dismiss it before
     * showing a new one; it stays null until the first push order arrives.
     */
    var orderDetailsBottomSheet: OrderDetailsFragment? = null
    private lateinit var orderListFunctions: OrderListFunctions
    private lateinit var ordersViewModel: OrdersViewModel
    /**
     * "-1" is the sentinel for no notification order and is compared against in onResume.
     */
    private var notificationOrderId = "-1"

    companion object {
        /**
         * A null shop info counts the same as deliverySlots false, so either case opens this
         * activity.
         */
        fun startActivity(context: Context) {
            // A shop with delivery slots has MyShop as its home; its order list is the slots sheet.
            if (ShopInfoManager.mShopInfo.value?.deliverySlots == true) {
                MyShopActivity.startActivity(context)
            } else {
                val activityIntent = Intent(context, OrderListNoSlotsActivity::class.java)
                context.startActivity(activityIntent)
            }
        }

        /**
         * Always opens this activity whatever deliverySlots says; the id is nested in a Bundle
         * under NotificationManager.BUNDLE, which is the exact shape onResume reads back.
         */
        fun startActivityBundle(context: Context, notificationOrderId: String) {
            val bundle = Bundle()
            bundle.putString(NotificationManager.ORDER_ID, notificationOrderId)

            val activityIntent = Intent(context, OrderListNoSlotsActivity::class.java)
            activityIntent.putExtra(NotificationManager.BUNDLE, bundle)
            context.startActivity(activityIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)

        listTopSlide.visibility = View.GONE

        // Scoped to this activity, so the same instance is shared with OrderListFunctions and
        // survives configuration changes.
        ordersViewModel = ViewModelProvider(this).get(OrdersViewModel::class.java)


        // Must be built before setupButton, setupSearchBar and the observers below, since they all
        // read this lateinit field and would otherwise throw.
        orderListFunctions = OrderListFunctions(
            window.decorView.findViewById(android.R.id.content),
            ordersViewModel, this, this)

        setupButton()
        setupSearchBar()

        ordersViewPager.adapter = OrdersListFragmentAdapter(this)

        // Tab titles are indexed by tab position, so the adapter must report at most three pages
        // or tabTitle[position] throws.
        val tabTitle = arrayListOf(
                resources.getString(R.string.COMPANION_COMMON_PENDING),
                resources.getString(R.string.COMPANION_COMMON_CLOSED),
            resources.getString(R.string.COMPANION_COMMON_CANCELLED))

        TabLayoutMediator(statesTabLayout, ordersViewPager,
                object : TabLayoutMediator.TabConfigurationStrategy{
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        val view = LayoutInflater.from(this@OrderListNoSlotsActivity).inflate(R.layout.tab_layout, null)
                        // At creation only the first tab gets colorTabLayoutText; the other tabs
                        // keep the layout's default colour.
                        if(position == 0){
                            val textView: TextView = view.findViewById(R.id.textViewTabLayout)
                            textView.setTextColor(ContextCompat.getColor(view.context, R.color.colorTabLayoutText))
                        }
                        val tabTextView : TextView = view.findViewById(R.id.textViewTabLayout)
                        tabTextView.text = tabTitle[position]
                        val tabBadgeImageView : ImageView = view.findViewById(R.id.imgViewTabBadge)
                        // INVISIBLE rather than GONE keeps the badge's space reserved in the tab
                        // layout.
                        tabBadgeImageView.visibility = View.INVISIBLE
                        tab.customView = view
                    }
                }).attach()

        // Swiping is disabled, so pages change only when a tab is tapped.
        ordersViewPager.isUserInputEnabled = false

        statesTabLayout.addOnTabSelectedListener(orderListFunctions.tabSelectedListener)
        ordersViewModel.mOrderAction.observe(this, orderListFunctions.tabPendingDot)
        ordersViewModel.mOrderPushNotification.observe(this, observerPushOrder)
        LoginManager.loggedIn.observe(this, orderListFunctions.observeLoginStatus)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that onResume, which runs after this, reads the new
        // notification extras rather than those of the original launch.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // For example, with an id of "42" the activity searches for order 42 and removes the extra
        // so that a later resume doesn't search again; an id of "-1" leaves the extras in place.
        if(intent.extras != null){
            val bundle = intent.extras!!.getBundle(NotificationManager.BUNDLE)
            notificationOrderId = bundle!!.getString(NotificationManager.ORDER_ID, "-1")
            if(notificationOrderId != "-1"){
                ordersViewModel.searchOrderById(notificationOrderId)
                intent.removeExtra(NotificationManager.BUNDLE)
            }
        }
    }

    override fun onBackPressed() {
        // While the search box is open, back restores the list results, closes search and shows
        // logout again instead of leaving the activity.
        if(searchBox.visibility == View.VISIBLE) {
            orderListFunctions.changeOrderListResults()
            orderListFunctions.closeSearchBar()
            btnLogOut.visibility = View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }

    private fun setupButton(){
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setupSearchBar()
                orderListFunctions.showSearchBar()
                searchBox.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Opens the soft keyboard for the search box that just received focus.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        })


        btnLogOut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val loadingScreenBundle = Bundle()
                loadingScreenBundle.putBoolean(StoreRegistrationActivity.SPLASH_SCREEN_KEY_BUNDLE, false)
                // The login status is posted asynchronously, while the shop info is cleared at
                // once on the main thread.
                LoginManager.loggedIn.postValue(LoginStatus.LOGOUT)
                ShopInfoManager.mShopInfo.value = null

                //Delete stored login and shop information
                CoroutineScope(Dispatchers.IO).launch {
                    LoginManager.deleteLoginInfo()
                    ShopInfoManager.deleteShopInformation()
                }

                StoreRegistrationActivity.startActivity(this@OrderListNoSlotsActivity, loadingScreenBundle)
                // Removes this activity from the back stack so that back from the registration
                // screen doesn't return to the order list.
                finish()
            }
        })
    }

    /**
     * Null values are ignored. After showing the sheet, the observer resets the LiveData to null
     * so the same order isn't shown again when observation restarts, for example after the
     * activity is recreated.
     */
    private val observerPushOrder = object : Observer<Order>{
        override fun onChanged(t: Order?) {
            t?.let {
                orderDetailsBottomSheet?.dismiss()
                orderDetailsBottomSheet = OrderDetailsFragment(t)
                orderDetailsBottomSheet?.show(supportFragmentManager, OrderIndicator.ORDER_DETAILS_FRAGMENT_TAG)

                ordersViewModel.mOrderPushNotification.value = null
            }
        }

    }

    /**
     * Clicking the right indicator closes search and then restores the list results.
     */
    private val rightIndicatorListener = object: View.OnClickListener{
        override fun onClick(v: View?) {
            orderListFunctions.closeSearchBar()
            orderListFunctions.changeOrderListResults()
        }
    }

    /**
     * Connects the search box to the handlers in OrderListFunctions; it is called from onCreate
     * and again on every search-button click.
     */
    private fun setupSearchBar(){
        orderListFunctions.setupSearchBar()
        searchBox.textWatcherQueue.add(orderListFunctions.searchTextWatcher)
        searchBox.rightIndicator.setOnClickListener(rightIndicatorListener)
        searchBox.editText.setOnEditorActionListener(orderListFunctions.searchListener)
    }


}
