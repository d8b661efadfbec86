/*
 * Shows the shop owner's dashboard, with the shop name, logo, open/closed toggle and pending-order
 * count, behind a blocking loading dialog until both the shop status and the count are known.
 * onCreate starts a background fetch of the shop status and a poll of the pending count. It then
 * wires LiveData observers from LoginManager, ShopInfoManager, MyShopManager and OrdersViewModel
 * to the views. A toggle tap restyles the screen at once, but reaches
 * MyShopManager.changeShopStatus only after a one-second debounce held in timer. The poll lives in
 * job, which onDestroy cancels, and a login error clears the stored login data and returns to the
 * login screen.
 */
package com.obvizo.shopcompanionapp.myshop.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.obvizo.gbuikit.components.button.GBUIButton
import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.gbuikit.styles.GBUIButtonStyle
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.myshop.fragments.LogoutFragment
import com.obvizo.shopcompanionapp.myshop.manager.MyShopManager
import com.obvizo.shopcompanionapp.orders.list.fragments.OrderListSlotsFragment
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.shopinfo.models.classes.ShopInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyShopActivity : FragmentActivity() {


    companion object {
        /**
         * In seconds; changeShopStatus multiplies it by 1000, so a status change is sent 1000 ms
         * after the last tap.
         */
        const val DEBOUNCE_TIME_UPDATE_SHOP_STATUS = 1
        /**
         * Seconds between pending-count requests; updatePendingNumber turns it into 120000 ms.
         */
        const val TIME_UPDATE_PENDING_ORDERS = 120L // 2 mn

        fun startActivity(context: Context) {

            val intent = Intent(context, MyShopActivity::class.java)
            context.startActivity(intent)

        }
    }

    /**
     * Non-cancelable loading dialog that the status and count observers dismiss, so it must be
     * assigned before they are registered, as onCreate does.
     */
    private lateinit var alertDialog: AlertDialog

    /**
     * Scoped to this activity by ViewModelProvider; it is assigned in onCreate before
     * updatePendingNumber and the observers use it.
     */
    private var ordersViewModel: OrdersViewModel? = null

    /**
     * Holds the pending debounce countdown; it is null when no status change is waiting.
     */
    var timer: CountDownTimer? = null
    /**
     * The pending-count poll started by updatePendingNumber; it is also handed to LogoutFragment
     * when the logout button is tapped.
     */
    var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_shop)


        // Shown before any data arrives and cannot be dismissed by the user, so the screen stays
        // blocked until both the status and the count have loaded.
        alertDialog =
            AlertDialog.Builder(this).setView(LayoutInflater.from(this).inflate(R.layout.loading_screen_layout, null))
                .setCancelable(false).show()

        // The result comes back through MyShopManager.mShopStatus, which is observed below, rather
        // than being returned here.
        CoroutineScope(Dispatchers.IO).launch {
            MyShopManager.getShopStatusInfo()
        }

        ordersViewModel = ViewModelProvider(this).get(OrdersViewModel::class.java)


        // Must run after ordersViewModel is assigned, since the poll calls it; it also sets job,
        // which the logout click listener reads.
        updatePendingNumber()




        //Make gradient background
        val relativeLayout: RelativeLayout = findViewById(R.id.myShopRootLayout)
        relativeLayout.background = ContextCompat.getDrawable(this, R.drawable.backgroud_gradient)


        setupLogoutButton()

        setupOpenCloseButtons()

        // The logo URL comes from the cached login data, and the 500 px corner radius gives the
        // logo fully rounded corners.
        Glide.with(this)
            .load(LoginManager.shopInfoBaseData?.logo)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(500)))
            .into(findViewById(R.id.imageViewLogo))


        //Observe login status errors
        LoginManager.loggedIn.observe(this, observeLoginStatus)
        // The observer properties are initialized when the object is constructed, before onCreate
        // runs, so they exist here; LiveData delivers any current value once the activity is
        // started.
        ShopInfoManager.mShopInfo.observe(this, shopInfoObserver)
        MyShopManager.mShopStatus.observe(this, shopStatusObserver)
        ordersViewModel!!.mNumberPendingOrders.observe(this, pendingOrdersNumberObserver)

        // Tapping the pending-count area opens the order slots list as a dialog fragment.
        findViewById<LinearLayout>(R.id.layoutPendingOrders).setOnClickListener {
            OrderListSlotsFragment().show(supportFragmentManager, OrderListSlotsFragment.LIST_SLOTS_FRAGMENT_TAG)
        }
    }


    private fun setupLogoutButton() {
        findViewById<GBUIButton>(R.id.myshopLogout).background = ContextCompat.getDrawable(this, R.drawable.ic_logout_white)
        findViewById<GBUIButton>(R.id.myshopLogout).setOnClickListener {
            // job is read at tap time, so the fragment receives the poll that onCreate started.
            LogoutFragment(job).show(supportFragmentManager, LogoutFragment.LOGOUT_FRAGMENT_TAG)
        }
    }


    /**
     * Each button gets its own style object because shopOpenedStyle and shopClosedStyle change
     * each button's buttonStyle in place with different colors.
     */
    private fun setupOpenCloseButtons() {
        findViewById<GBUIButton>(R.id.btnMyShopOpen).text = resources.getString(R.string.COMPANION_MYSTORE_OPENED)
        findViewById<GBUIButton>(R.id.btnMyShopClosed).text = resources.getString(R.string.COMPANION_MYSTORE_CLOSED)

        val openButtonStyle = GBUIButtonStyle().apply {
            this.buttonType = GBUIButtonStyle.ButtonType.CUSTOM

            this.borderRadius = 23f
            this.normalBorderStroke = resources.getDimension(R.dimen.companion_button_border_stroke)
            this.selectedBorderStroke = resources.getDimension(R.dimen.companion_button_border_stroke)

            this.font.size = 17f
        }

        val closeButtonStyle = GBUIButtonStyle().apply {
            this.buttonType = GBUIButtonStyle.ButtonType.CUSTOM

            this.borderRadius = 23f
            this.normalBorderStroke = resources.getDimension(R.dimen.companion_button_border_stroke)
            this.selectedBorderStroke = resources.getDimension(R.dimen.companion_button_border_stroke)

            this.font.size = 17f
        }


        // The style changes at once as feedback, while the server update waits for the debounce;
        // another tap within one second replaces this one.
        findViewById<GBUIButton>(R.id.btnMyShopClosed).setOnClickListener {
            changeShopStatus(false)
            shopClosedStyle()
        }
        findViewById<GBUIButton>(R.id.btnMyShopOpen).setOnClickListener {
            changeShopStatus(true)
            shopOpenedStyle()
        }


        // Only shape and font are set here; the colors come later from shopOpenedStyle or
        // shopClosedStyle when the status observer fires.
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle = openButtonStyle
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle = closeButtonStyle

    }


    /**
     * Shows the shop's legal name each time ShopInfoManager publishes new info.
     */
    private val shopInfoObserver = object : Observer<ShopInfo> {
        override fun onChanged(shopInfo: ShopInfo) {
            findViewById<TextView>(R.id.myShopName).text = shopInfo.legalName
        }
    }

    private val pendingOrdersNumberObserver = object : Observer<Int> {
        override fun onChanged(pendingOrdersNumber: Int) {
            findViewById<TextView>(R.id.numberPendingOrders).text = pendingOrdersNumber.toString()

            // The dialog closes only when both values are known: if the count arrives first, the
            // status is still null and the dialog stays open until shopStatusObserver runs and
            // finds a non-null count.
            if (MyShopManager.mShopStatus.value != null) {
                alertDialog.dismiss()
            }
        }
    }

    private val shopStatusObserver = object : Observer<Boolean> {
        override fun onChanged(shopStatus: Boolean) {
            if (shopStatus) {
                shopOpenedStyle()
            } else {
                shopClosedStyle()
            }

            // Mirrors the check in pendingOrdersNumberObserver, so whichever of the two values
            // arrives second dismisses the dialog.
            if (ordersViewModel!!.mNumberPendingOrders.value != null) {
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Only ERROR triggers a reaction; null and every other status leave the screen unchanged.
     */
    val observeLoginStatus: Observer<LoginStatus?> = object : Observer<LoginStatus?> {
        override fun onChanged(loginStatus: LoginStatus?) {
            if (loginStatus == LoginStatus.ERROR) {
                Toast.makeText(
                    this@MyShopActivity,
                    resources.getString(R.string.COMPANION_INTERNAL_ERROR),
                    Toast.LENGTH_LONG
                ).show()

                // The stored login data is cleared before the login screen opens, and finish
                // removes this screen from the back stack.
                LoginManager.deleteLoginInfo()
                LoginScreenActivity.startActivity(this@MyShopActivity)
                this@MyShopActivity.finish()
            }
        }
    }


    /**
     * Marks the open state: the open button gets the open color and the closed button white text,
     * the highlight strip moves beside the closed button, and the background and status bar switch
     * to the open theme.
     */
    private fun shopOpenedStyle() {
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.font.color =
            GBUIColor(ContextCompat.getColor(this, R.color.colorOpenShopButton))
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.normalBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.selectedBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        // Each button's style is changed in place and then applied with updateButtonStyle.
        findViewById<GBUIButton>(R.id.btnMyShopOpen).updateButtonStyle()
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.font.color =
            GBUIColor(ContextCompat.getColor(this, R.color.white))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.normalBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.selectedBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).updateButtonStyle()

        val relativeLayout: RelativeLayout = findViewById(R.id.myShopRootLayout)
        relativeLayout.background = ContextCompat.getDrawable(this, R.drawable.backgroud_gradient)

        val img: GBUIImageView = findViewById(R.id.imageViewShopStatus)
        img.background = ContextCompat.getDrawable(this, R.drawable.shop_open)

        // Must come before the layout-param change so that ChangeBounds animates btnsLayoutColor
        // from its old bounds to its new ones.
        TransitionManager.beginDelayedTransition(
            findViewById<RelativeLayout>(R.id.btnsLayout),
            TransitionSet().addTransition(ChangeBounds())
        )

        // The highlight takes the open button's current width and height and is placed START_OF
        // the closed button.
        val rlParams = RelativeLayout
            .LayoutParams(
                findViewById<GBUIButton>(R.id.btnMyShopOpen)
                    .width,
                findViewById<GBUIButton>(R.id.btnMyShopOpen)
                    .height
            )

        rlParams.addRule(RelativeLayout.START_OF, findViewById<GBUIButton>(R.id.btnMyShopClosed).id)

        findViewById<LinearLayout>(R.id.btnsLayoutColor).setLayoutParams(rlParams)

        // The flag is required for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorGradientEnd)

    }

    /**
     * The inverse of shopOpenedStyle: the closed color goes on the closed button and white on the
     * open one, the highlight moves END_OF the open button, and the closed gradient and status bar
     * color are applied.
     */
    private fun shopClosedStyle() {
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.font.color =
            GBUIColor(ContextCompat.getColor(this, R.color.white))
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.normalBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopOpen).buttonStyle.selectedBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopOpen).updateButtonStyle()
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.font.color =
            GBUIColor(ContextCompat.getColor(this, R.color.colorClosedShopButton))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.normalBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).buttonStyle.selectedBackgroundColor =
            GBUIColor(ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<GBUIButton>(R.id.btnMyShopClosed).updateButtonStyle()

        val relativeLayout: RelativeLayout = findViewById(R.id.myShopRootLayout)
        relativeLayout.background =
            ContextCompat.getDrawable(this, R.drawable.gradient_shop_closed)

        val img: GBUIImageView = findViewById(R.id.imageViewShopStatus)
        img.background = ContextCompat.getDrawable(this, R.drawable.shop_closed)


        TransitionManager.beginDelayedTransition(
            findViewById<RelativeLayout>(R.id.btnsLayout),
            TransitionSet().addTransition(ChangeBounds())
        )

        val rlParams = RelativeLayout
            .LayoutParams(
                findViewById<GBUIButton>(R.id.btnMyShopClosed)
                    .width,
                findViewById<GBUIButton>(R.id.btnMyShopClosed)
                    .height
            )

        rlParams.addRule(RelativeLayout.END_OF, findViewById<GBUIButton>(R.id.btnMyShopOpen).id)

        findViewById<LinearLayout>(R.id.btnsLayoutColor).setLayoutParams(rlParams)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorStatusBarClosedShop)

    }

    /**
     * Debounces status changes because each call cancels the previous countdown; with taps on
     * closed at 0 ms and on open at 500 ms, only changeShopStatus(true) is sent, at 1500 ms.
     */
    private fun changeShopStatus(newStatus: Boolean) {
        timer?.cancel()

        // The timer runs for DEBOUNCE_TIME_UPDATE_SHOP_STATUS * 1000 = 1000 ms, and a single tick
        // interval means onTick does no useful work. Only onFinish matters.
        this.timer = object : CountDownTimer(DEBOUNCE_TIME_UPDATE_SHOP_STATUS * 1000L, 1000) {
            override fun onTick(mil: Long) {

            }

            override fun onFinish() {
                CoroutineScope(Dispatchers.IO).launch {
                    MyShopManager.changeShopStatus(newStatus)
                }
                // Reset so that timer stays null while no change is pending.
                this@MyShopActivity.timer = null
            }

        }.start()
    }

    // The poll ends with this screen; a re-created screen starts its own.
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    /**
     * This polls the pending-order count until job is cancelled, which the logout dialog's
     * buttons and onDestroy do. The delay is 120 * 1000 = 120000 ms, so the count refreshes
     * every 2 minutes.
     */
    private fun updatePendingNumber() {
        job = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                // The count comes back through mNumberPendingOrders, which onCreate observes, and
                // the first request runs immediately, before the first delay.
                ordersViewModel?.getNumberPendingOrders()
                delay(TIME_UPDATE_PENDING_ORDERS * 1000)
            }
        }
    }
}
