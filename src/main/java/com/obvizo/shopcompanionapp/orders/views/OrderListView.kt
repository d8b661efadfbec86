/*
 * A LinearLayout that fills itself from the order_list_view layout as soon as it is built,
 * whichever of its three constructors runs, and then gives its search and logout buttons their
 * icon backgrounds. Each constructor ends in inflateLayout, so the child views exist before any
 * caller can reach them.
 */
package com.obvizo.shopcompanionapp.orders.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.obvizo.shopcompanionapp.R

import kotlinx.android.synthetic.main.order_list_view.view.*

class OrderListView: LinearLayout {
    constructor(context: Context?): super(context) {
        inflateLayout()
    }
    constructor(context: Context?, attrs: AttributeSet): super(context, attrs) {
        inflateLayout()
    }
    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    /***************************************************************************
     *---------------------------------- LIFE CYCLE ---------------------------*
     ***************************************************************************/
    private fun inflateLayout() {
        // Passing this with attachToRoot true adds the inflated views as children of this layout,
        // which the synthetic btnSearch and btnLogOut lookups in setupButton depend on, so
        // inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.order_list_view, this, true)
        setupButton()
    }

    /***************************************************************************
     *---------------------------------------- VIEW ---------------------------*
     ***************************************************************************/
    private fun setupButton() {
        btnSearch.background = ContextCompat.getDrawable(context, R.drawable.ic_search)
        btnLogOut.background = ContextCompat.getDrawable(context, R.drawable.ic_logout)
    }

}
