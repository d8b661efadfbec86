/*
 * Acts as the launch screen: it reads an optional order id from the starting intent, waits one
 * second, sets up the cache, and then sends the user to store registration, login or the order
 * list. The route depends first on a shop id saved in shared preferences and then on the login
 * status, which is checked on a background coroutine. notificationOrderId is written in onCreate
 * and read later inside that coroutine. Each route finishes the splash screen so it does not stay
 * behind the next screen.
 */
package com.obvizo.shopcompanionapp.splashscreen.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.application.GBApplication
import com.obvizo.shopcompanionapp.cache.GBCacheManager
import com.obvizo.shopcompanionapp.login.activities.LoginScreenActivity
import com.obvizo.shopcompanionapp.login.activities.StoreRegistrationActivity
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.notifications.NotificationManager
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.AuthStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashScreenActivity : FragmentActivity() {

    /**
     * The string "-1" means no order came from a notification; setupApplication compares against
     * it to choose between the two order list entry points.
     */
    var notificationOrderId = "-1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        //Retrieving the order id passed by a notification, if any
        if (intent.extras != null && intent.hasExtra(NotificationManager.ORDER_ID)) {
            // The "-1" default is kept when the extra exists but holds null.
            notificationOrderId = intent.extras!!.getString(NotificationManager.ORDER_ID, "-1")
        }

        //One second delay before setting up the application
        Handler(Looper.getMainLooper()).postDelayed({
            setupApplication()
        }, 1000)
    }

    private fun setupApplication() {

        // Set the cache path
        GBCacheManager.setupCache(application.cacheDir.absolutePath)

        //Check if a shop is registered
        val sharedPref = getSharedPreferences(
            GBApplication.SHARED_PREFERENCES, Context.MODE_PRIVATE
        )
        // A missing key gives -1, so any stored id of 0 or more counts as a registered shop.
        val shopId: Int = sharedPref.getInt(GBApplication.WEBZINE_ID, -1)
        if (shopId > -1) {
            // The login check runs on the IO dispatcher, so the branches below run off the main
            // thread; this is why loggedIn is updated with postValue rather than setValue.
            CoroutineScope(Dispatchers.IO).launch {
                when (LoginManager.checkCurrentLoginStatus()) {
                    AuthStatus.NO_SHOP -> intentStoreActivity()
                    AuthStatus.NO_LOGIN -> LoginScreenActivity.startActivity(
                        this@SplashScreenActivity
                    )
                    AuthStatus.OK -> {
                        LoginManager.loggedIn.postValue(LoginStatus.LOGGEDIN)
                        LoginManager.sendPushToken()
                        // A real order id opens the order list with that order passed in the
                        // bundle.
                        if (notificationOrderId != "-1") {
                            OrderListNoSlotsActivity.startActivityBundle(
                                this@SplashScreenActivity,
                                notificationOrderId
                            )
                        } else {
                            OrderListNoSlotsActivity.startActivity(this@SplashScreenActivity)
                        }
                    }
                }
                // Runs after whichever branch was taken, so the splash screen is removed in every
                // case.
                finish()
            }

        } else {
            // With no stored shop, the login check is skipped entirely.
            intentStoreActivity()
        }

    }

    //Intent Store registration Activity
    private fun intentStoreActivity(){
        val bundle = Bundle()
        // This flag tells the registration screen that it was opened from the splash screen.
        bundle.putBoolean(StoreRegistrationActivity.SPLASH_SCREEN_KEY_BUNDLE, true)
        StoreRegistrationActivity.startActivity(this, bundle)
        finish()
        // Zero animations make the switch to registration happen without a transition.
        overridePendingTransition(0,0)
    }

}
