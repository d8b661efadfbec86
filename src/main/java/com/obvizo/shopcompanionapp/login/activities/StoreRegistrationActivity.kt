/*
 * Collects a shop name from a single-line field and checks it through LoginManager before the
 * login screen can open. The caller passes a bundle whose splash flag decides whether the logo and
 * field fade in after a short delay or simply appear at once. The field's right-hand proceed
 * button appears only while text is present, and both that button and the keyboard's Done action
 * call checkStore. checkStore looks the name up off the main thread, then either starts
 * LoginScreenActivity and finishes this one, or shows a wrong-account-type toast.
 */
package com.obvizo.shopcompanionapp.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.obvizo.gbuikit.components.imageview.GBUIImageView
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.login.manager.LoginManager
import com.obvizo.shopcompanionapp.shopinfo.models.enumerations.ProjectType
import com.obvizo.shopcompanionapp.utils.ViewUtils
import com.obvizo.shopcompanionapp.views.CompanionEditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StoreRegistrationActivity : FragmentActivity() {
    companion object {
        /**
         * Bundle key for a boolean that tells onCreate whether it was reached from the splash
         * screen.
         */
        const val SPLASH_SCREEN_KEY_BUNDLE = "splashscreen"

        /**
         * The bundle's extras are copied onto the intent, so callers must put
         * SPLASH_SCREEN_KEY_BUNDLE in it for the animated entry.
         */
        fun startActivity(context: Context, bundle: Bundle) {
            val intent = Intent(context, StoreRegistrationActivity::class.java)
            intent.putExtras(bundle)
            // With the window transition suppressed, the only visible entry effect is the delayed
            // layout transition in layoutAnimation.
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_registration)

        // Evaluates to false when the key is missing and to null when the intent carries no extras
        // at all.
        val isSplashscreen = intent.extras?.getBoolean(SPLASH_SCREEN_KEY_BUNDLE, false)
        val scrollView : ScrollView = findViewById(R.id.shopNameRootLayout)
        scrollView.background = ContextCompat.getDrawable(this, R.drawable.backgroud_gradient)
        if (isSplashscreen!!){
            // The 200 ms delay runs layoutAnimation after the first layout, so the logo and field
            // visibly fade in rather than being shown in their final state.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    layoutAnimation()
                }
            }, 200)
        } else {
            val imageView : GBUIImageView = findViewById(R.id.companion_logo_imageView)
            imageView.visibility = View.VISIBLE
            val editText : CompanionEditText = findViewById(R.id.shopNameEditText)
            editText.visibility = View.VISIBLE
        }
        configureEditText()
    }

    private fun layoutAnimation() {
        val layoutParent : LinearLayout = findViewById(R.id.companion_logo_container)
        // Starting the delayed transition before the visibility changes makes the framework
        // animate them as one scene inside this container.
        TransitionManager.beginDelayedTransition(layoutParent)
        val imageView : GBUIImageView = findViewById(R.id.companion_logo_imageView)
        imageView.visibility = View.VISIBLE
        val editText : CompanionEditText = findViewById(R.id.shopNameEditText)
        editText.visibility = View.VISIBLE
    }

    private fun configureEditText() {
        val editText : CompanionEditText = findViewById(R.id.shopNameEditText)
        // Border radius depends on the measured height, so it is applied before each draw
        editText.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Reapplied on every pre-draw pass, so the border tracks any later height change.
                editText.backgroundView.borderView.setBorderWidth(GBUiUtils.convertDpToPixel(2.0f, this@StoreRegistrationActivity))
                // The radius is half the field's current height passed through dp conversion; for
                // example, a height of 120 gives 60 as the dp input, producing pill-shaped ends.
                editText.backgroundView.borderView.setBorderRadius(GBUiUtils.convertDpToPixel(findViewById<CompanionEditText>(R.id.shopNameEditText).getHeight().toFloat() / 2.0f, this@StoreRegistrationActivity))
                // Returning true lets the current frame draw.
                return true
            }
        })

        findViewById<CompanionEditText>(R.id.shopNameEditText).editText.maxLines = 1
        findViewById<CompanionEditText>(R.id.shopNameEditText).editText.setSingleLine(true)
        findViewById<CompanionEditText>(R.id.shopNameEditText).editText.setOnEditorActionListener(editorActionListener)
        // The proceed arrow starts hidden because the field is empty; textWatcher shows it once
        // text exists.
        findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.visibility = View.GONE
        findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.setIcon(ContextCompat.getDrawable(applicationContext, R.drawable.ic_arrow_login)!!)
        // The arrow's image view is fixed at 100 by 100 pixels regardless of screen density.
        findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.imageView.layoutParams = FrameLayout.LayoutParams(100, 100)
        findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.roundproceedbtn))
        findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.setOnClickListener(listenerProceedButton)
        findViewById<CompanionEditText>(R.id.shopNameEditText).textWatcherQueue.add(textWatcher)
    }

    private val listenerProceedButton = object : View.OnClickListener {
        override fun onClick(v: View?) {
            checkStore()
        }
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkStore()
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs after checkStore.
            return false
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Only the length matters here: any non-empty text shows the proceed arrow and clearing
        // the field hides it again.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(s!!.length > 0) {
                findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.visibility = View.VISIBLE
            } else {
                findViewById<CompanionEditText>(R.id.shopNameEditText).rightIndicator.visibility = View.GONE
            }
        }
    }

    private fun checkStore() {
        // The field is read and the keyboard closed on the main thread; the shop lookup runs on
        // the IO dispatcher, off the main thread.
        val store = findViewById<CompanionEditText>(R.id.shopNameEditText).text
        ViewUtils.closeKeyboard(this@StoreRegistrationActivity)
        CoroutineScope(Dispatchers.IO).launch{
            // findWebzineID is expected to fill LoginManager.shopInfoBaseData; nothing is done
            // when it stays null.
            LoginManager.findWebzineID(store)
            if (LoginManager.shopInfoBaseData != null) {
                // Only a COMMERCE shop may continue to the login screen; any other type keeps the
                // user here.
                if (LoginManager.shopInfoBaseData?.type!! == ProjectType.COMMERCE) {
                    startActivity(Intent(this@StoreRegistrationActivity, LoginScreenActivity::class.java))
                    // Finishing removes this screen from the back stack, so Back from the login
                    // screen does not return to shop entry.
                    finish()
                } else {
                    // The toast needs the main thread, so this branch switches off the IO
                    // dispatcher before showing it.
                    withContext(Dispatchers.Main){
                        Toast.makeText(this@StoreRegistrationActivity, resources.getString(R.string.COMPANION_LOGIN_WRONG_ACCOUNT_TYPE), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
