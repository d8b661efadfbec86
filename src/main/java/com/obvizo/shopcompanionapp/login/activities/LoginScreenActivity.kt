/*
 * Runs the login screen for a shop chosen beforehand. onCreate loads that shop's logo, styles the
 * email and password fields, and wires a back button that clears the shop and returns to store
 * registration. One text watcher is attached to both fields and controls the password field's
 * arrow indicator, and that indicator is the login button. A tap reads both fields and calls
 * LoginManager.validateLogin on an IO coroutine. Success is judged afterwards from shared
 * LoginManager and ShopInfoManager state; then the push token is sent, LOGGEDIN is posted and the
 * order list opens.
 */
package com.obvizo.shopcompanionapp.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.login.models.LoginStatus
import com.obvizo.shopcompanionapp.orders.list.activities.OrderListNoSlotsActivity
import com.obvizo.shopcompanionapp.shopinfo.managers.ShopInfoManager
import com.obvizo.shopcompanionapp.utils.ViewUtils
import com.obvizo.shopcompanionapp.views.CompanionEditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_screen)

        // The !! throws when LoginManager.shopInfoBaseData is null, so this screen can only be
        // opened after a shop has been stored there; the placeholder shows until Glide has the
        // logo.
        Glide.with(this)
            .load(LoginManager.shopInfoBaseData!!.logo)
            .placeholder(R.drawable.ic_noimage_icon)
            .into(findViewById<ImageView>(R.id.imageViewLogoLogin))


        val scrollViewLoginScreenActivityLayout = findViewById<ScrollView>(R.id.loginActivityLayout)
        scrollViewLoginScreenActivityLayout.background =
            ContextCompat.getDrawable(this, R.drawable.backgroud_gradient)


        // Must come after setContentView, because configureTextBox finds both fields by id in the
        // inflated layout.
        configureTextBox()

        // Back goes to store registration and forgets the selected shop
        val backButton = findViewById<LinearLayout>(R.id.backlayoutbutton)
        backButton.setOnClickListener {
            // With the shop cleared, onCreate would throw on a fresh start, so a shop has to be
            // stored again through registration before this screen is shown.
            LoginManager.shopInfoBaseData = null
            val bundle = Bundle()
            bundle.putBoolean(StoreRegistrationActivity.SPLASH_SCREEN_KEY_BUNDLE, false)
            StoreRegistrationActivity.startActivity(this, bundle)
            // Finishing takes the login screen off the back stack, so going back from registration
            // does not return to it.
            finish()
        }

    }

    // Shows the proceed button only while both email and password are filled in
    private val passwordTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            // Both lengths are checked on every change. For example, email "a" with an empty
            // password keeps the indicator GONE, and typing one password character makes it
            // VISIBLE.
            if (findViewById<CompanionEditText>(R.id.passwordLogin).editText.text.length > 0 &&
                findViewById<CompanionEditText>(R.id.emailLogin).editText.text.length > 0 ){
                findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.visibility = View.VISIBLE
            }
            else{
                findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.visibility = View.GONE
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    private val loginListener = View.OnClickListener {
        // Both values are read on the main thread, before the coroutine starts.
        val login = findViewById<CompanionEditText>(R.id.emailLogin).text
        val password = findViewById<CompanionEditText>(R.id.passwordLogin).text

        ViewUtils.closeKeyboard(this@LoginScreenActivity)

        // validateLogin's result is never read. The outcome comes from
        // LoginManager.authenticationTokens and ShopInfoManager.mShopInfo afterwards, and when
        // either is null nothing happens, so the user stays on this screen.
        CoroutineScope(Dispatchers.IO).launch {

            LoginManager.validateLogin(login, password)
            if (LoginManager.authenticationTokens!=null &&
                (ShopInfoManager.mShopInfo.value!=null)
                ) {

                LoginManager.sendPushToken()
                LoginManager.loggedIn.postValue(LoginStatus.LOGGEDIN)
                OrderListNoSlotsActivity.startActivity(this@LoginScreenActivity)

                finish()
            }
        }
    }


    private fun configureTextBox() {

        findViewById<CompanionEditText>(R.id.emailLogin).hint = resources.getString(R.string.COMPANION_LOGIN_EMAIL)
        findViewById<CompanionEditText>(R.id.passwordLogin).hint =
            resources.getString(
                R.string.COMPANION_LOGIN_PASSWORD
            )


        // Borders depend on the measured heights, so they are applied before drawing
        findViewById<CompanionEditText>(R.id.emailLogin).viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            // The radius is half the measured height passed through convertDpToPixel; a field 120
            // high gives 60. The listener is never removed, so this runs before every draw and
            // follows height changes.
            override fun onPreDraw(): Boolean {
                findViewById<CompanionEditText>(R.id.emailLogin).backgroundView.borderView.setBorderWidth(
                    GBUiUtils.convertDpToPixel(2f, this@LoginScreenActivity)
                )
                findViewById<CompanionEditText>(R.id.emailLogin).backgroundView.borderView.setBorderRadius(
                    GBUiUtils.convertDpToPixel(
                        (findViewById<CompanionEditText>(R.id.emailLogin).height) / 2f,
                        this@LoginScreenActivity
                    )
                )
                findViewById<CompanionEditText>(R.id.passwordLogin).backgroundView.borderView.setBorderWidth(
                    GBUiUtils.convertDpToPixel(2f, this@LoginScreenActivity)
                )
                findViewById<CompanionEditText>(R.id.passwordLogin).backgroundView.borderView.setBorderRadius(
                    GBUiUtils.convertDpToPixel(
                        (findViewById<CompanionEditText>(R.id.passwordLogin).height) / 2f,
                        this@LoginScreenActivity
                    )
                )



                // Returning true lets the current draw go ahead.
                return true

            }
        })

        findViewById<CompanionEditText>(R.id.emailLogin).editText.maxLines = 1
        findViewById<CompanionEditText>(R.id.emailLogin).editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        findViewById<CompanionEditText>(R.id.passwordLogin).editText.maxLines = 1
        findViewById<CompanionEditText>(R.id.passwordLogin).editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD


        // Hidden at start; the shared watcher shows it once both fields hold text.
        findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.visibility = View.GONE

        findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.setIcon(
            ContextCompat.getDrawable(
                applicationContext,
                R.drawable.ic_arrow_login
            )!!
        )

        // FrameLayout.LayoutParams takes pixels, so the icon is 100 by 100 pixels whatever the
        // screen density.
        findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.imageView.layoutParams =
            FrameLayout.LayoutParams(100, 100)
        findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.background =
            ContextCompat.getDrawable(applicationContext, R.drawable.roundproceedbtn)

        findViewById<CompanionEditText>(R.id.passwordLogin).rightIndicator.setOnClickListener(loginListener)

        // The same watcher goes on both fields, so editing either one re-runs the check on both.
        findViewById<CompanionEditText>(R.id.passwordLogin).textWatcherQueue.add(passwordTextWatcher)
        findViewById<CompanionEditText>(R.id.emailLogin).textWatcherQueue.add(passwordTextWatcher)

    }

    companion object {

        /**
         * Starts the screen with no extras. LoginManager.shopInfoBaseData must already be set,
         * because onCreate reads it with !!.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginScreenActivity::class.java)
            context.startActivity(intent)
        }
    }


}
