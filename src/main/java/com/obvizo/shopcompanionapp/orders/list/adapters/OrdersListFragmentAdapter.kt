/*
 * Supplies a ViewPager2 with three order-list pages, each built fresh by createFragment: pending
 * orders at position 0, concluded at 1 and canceled at 2.
 */
package com.obvizo.shopcompanionapp.orders.list.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.obvizo.shopcompanionapp.orders.list.fragments.CanceledOrdersFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.ConcludedOrdersFragment
import com.obvizo.shopcompanionapp.orders.list.fragments.PendingOrdersFragment

class OrdersListFragmentAdapter : FragmentStateAdapter {
	constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)
	// Pages of a fragment belong to its child manager and end with it.
	constructor(fragment: Fragment) : super(fragment)

	override fun getItemCount(): Int {
		return 3
	}
	
	/**
	 * Since getItemCount returns 3, the pager only asks for positions 0 to 2; the plain Fragment
	 * branch only makes the when exhaustive.
	 */
	override fun createFragment(position: Int): Fragment {
		return when (position) {
			0 -> PendingOrdersFragment()
			1 -> ConcludedOrdersFragment()
			2 -> CanceledOrdersFragment()
			else -> Fragment()
		}
	}
}
