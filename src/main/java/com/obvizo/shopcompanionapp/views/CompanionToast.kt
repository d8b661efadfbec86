/*
 * A toast view built from companion_toast_layout and set up through chainable setters before
 * showToast. showToast fades the inner layout in over FADE_IN_OUT_TIME. A CountDownTimer of
 * mDuration then fades it out and sets it to GONE. Call the setters first, because the timer reads
 * mDuration when it is created.
 */
package com.obvizo.shopcompanionapp.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.obvizo.shopcompanionapp.R

class CompanionToast : RelativeLayout {

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.companion_toast_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.companion_toast_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.companion_toast_layout, this, true)
    }

    companion object {
        private const val FADE_IN_OUT_TIME = 500L
    }

    private var mDuration: Long = 3000
    var timer: CountDownTimer? = null

    fun setText(text: String) : CompanionToast {
        val toastTextView = findViewById<TextView>(R.id.companionToastTextView)
        toastTextView.text = text
        return this
    }

    fun setDuration(duration: Long) : CompanionToast {
        mDuration = duration
        return this
    }

    /**
     * The argument is a color resource id. The layout's background must be a GradientDrawable, or
     * the cast fails.
     */
    fun backgroundColor(@ColorRes backgroundColor: Int) : CompanionToast {
        val toastBackground = findViewById<LinearLayout>(R.id.companion_toast_background)
        (toastBackground.background as GradientDrawable).setColor(ContextCompat.getColor(context, backgroundColor))
        return this
    }

    fun showToast(){
        // Cancelling the previous timer on a repeated call restarts the countdown, so only the
        // latest call fades the toast out.
        if (timer != null){
            timer?.cancel()
            timer = null
        }
        // The 1000 ms ticks do nothing. With the default 3000 ms, the fade-out starts 3 s after
        // the call and ends at 3.5 s.
        timer = object : CountDownTimer(mDuration, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Do nothing
            }

            override fun onFinish() {
                findViewById<RelativeLayout>(R.id.companionToastLayout).alpha = 1f
                findViewById<RelativeLayout>(R.id.companionToastLayout).animate()
                        ?.alpha(0f)?.setDuration(FADE_IN_OUT_TIME)
                        ?.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                findViewById<RelativeLayout>(R.id.companionToastLayout).visibility =  View.GONE
                            }
                        })
            }
        }.start()
        // Starting at alpha 0 and VISIBLE makes the fade-in run from nothing, even after an
        // earlier toast left the layout GONE.
        findViewById<RelativeLayout>(R.id.companionToastLayout).alpha = 0f
        findViewById<RelativeLayout>(R.id.companionToastLayout).visibility   = View.VISIBLE
        // setListener(null) clears the fade-out listener on the shared animator, so an old
        // fade-out cannot hide the new toast.
        findViewById<RelativeLayout>(R.id.companionToastLayout).animate()
                .alpha(1f)
                .setListener(null)
                ?.setDuration(FADE_IN_OUT_TIME)
    }

}
