package com.obvizo.gbuikit

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A real activity (app theme from the manifest) whose content is one vertical LinearLayout. */
internal fun hostActivity(): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.setContentView(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL })
    return activity
}

internal fun <T : View> AppCompatActivity.host(view: T, width: Int = MATCH_PARENT): T {
    val content = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
    content.addView(view, LinearLayout.LayoutParams(width, WRAP_CONTENT))
    settle()
    return view
}

/** Runs the main looper, with the clock moved on by [ms] so layout passes and animators finish. */
internal fun settle(ms: Long = 50) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    shadowOf(Looper.getMainLooper()).idle()
}
