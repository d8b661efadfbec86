/*
 * Shows a paged, searchable list of orders backed by an activity-scoped OrdersViewModel, while
 * subclasses choose which order statuses to request and which list LiveData to observe.
 * onCreateView sets up the adapter and observers, and onViewCreated adds the scroll and swipe
 * listeners. The loading-status LiveData drives the progress bar and the swipe spinner. The
 * next-page LiveData decides whether reaching the bottom may fetch more. Refreshes, searches and
 * paging all share pageNumber and searchText.
 */
package com.obvizo.shopcompanionapp.orders.list.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.shopcompanionapp.R
import com.obvizo.shopcompanionapp.orders.list.adapters.OrdersAdapter
import com.obvizo.shopcompanionapp.orders.models.enumerations.LoadingStatus
import com.obvizo.shopcompanionapp.orders.viewmodels.OrdersViewModel

abstract class OrdersBaseFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView and filled by the subclass's list observer, so it stays null until
     * the view exists.
     */
    var listOrders: OrdersAdapter? = null
    lateinit var ordersViewModel: OrdersViewModel
    /**
     * Next page the scroll listener will request; refreshes and search changes set it to 2, and
     * each scroll-triggered load advances it by one.
     */
    private var pageNumber = 1
    /**
     * Set only by nextPageObserver; while false, reaching the bottom of the list requests nothing.
     */
    private var canLoadMoreOrders = false
    /**
     * Last value from the view model's search LiveData, reused by every refresh and paged load.
     */
    private var searchText = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.orders_list_component, container, false)

        // Scoped to the activity, so every fragment of that activity gets the same instance and
        // shares its search text and loading status.
        ordersViewModel =
            ViewModelProvider(requireActivity()).get(OrdersViewModel::class.java)

        val listConfig: GBBaseAdapterConfigs =
            GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.VERTICAL)
                .build()

        listOrders = OrdersAdapter(this@OrdersBaseFragment, listConfig)
        view.findViewById<GBRecyclerView>(R.id.ordersListRecycler)
            .setGBAdapter(listOrders)

        // Runs after the adapter is set, so a subclass observer that pushes data into listOrders
        // finds it non-null.
        getListObservable()

        ordersViewModel.mNextPage.observe(viewLifecycleOwner, nextPageObserver)

        ordersViewModel.mLoadingStatus.observe(viewLifecycleOwner, listStatusObserver)

        ordersViewModel.mSearchText.observe(viewLifecycleOwner, searchTextListener)

        // Jumps back to the top; the scroll listener shows this button only while the list is away
        // from the top.
        view.findViewById<CardView>(R.id.floatingButton).setOnClickListener {
            view.findViewById<GBRecyclerView>(R.id.ordersListRecycler).smoothScrollToPosition(0)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<GBRecyclerView>(R.id.ordersListRecycler)
            .addOnScrollListener(scrollListener)
        requireView().findViewById<SwipeRefreshLayout>(R.id.newOrdersSwipe)
            .setOnRefreshListener(this)

    }

    override fun onRefresh() {
        // REFRESHING makes listStatusObserver show the swipe spinner rather than the progress bar.
        ordersViewModel.mLoadingStatus.postValue(LoadingStatus.REFRESHING)
        refreshList(searchText)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads page 1 with the current search; FRAGMENT_CHANGE shows the progress
        // bar instead of the swipe spinner.
        ordersViewModel.mLoadingStatus.postValue(LoadingStatus.FRAGMENT_CHANGE)
        refreshList(searchText)
    }

    private val nextPageObserver = object : Observer<String> {
        override fun onChanged(t: String?) {
            // Any non-empty value other than the text "null" means another page exists; both ""
            // and "null" stop paging, and the over-scroll glow appears only once no page is left.
            if (t!!.isNotEmpty() && t != "null") {
                canLoadMoreOrders = true
                requireView().findViewById<GBRecyclerView>(R.id.ordersListRecycler).overScrollMode =
                    View.OVER_SCROLL_NEVER
            } else {
                canLoadMoreOrders = false
                requireView().findViewById<GBRecyclerView>(R.id.ordersListRecycler).overScrollMode =
                    View.OVER_SCROLL_ALWAYS
            }
        }
    }

    private val listStatusObserver = object : Observer<LoadingStatus> {
        override fun onChanged(t: LoadingStatus?) {
            if (t != null) {
                // Only these four states change the UI and any other value is ignored; DONE clears
                // both indicators, whichever one was showing.
                when (t) {
                    LoadingStatus.REFRESHING ->
                        requireView().findViewById<SwipeRefreshLayout>(R.id.newOrdersSwipe).isRefreshing =
                            true
                    LoadingStatus.FRAGMENT_CHANGE, LoadingStatus.LOADING_MORE ->
                        requireView().findViewById<ProgressBar>(R.id.ordersProgressBar).visibility =
                            View.VISIBLE
                    LoadingStatus.DONE -> {
                        requireView().findViewById<ProgressBar>(R.id.ordersProgressBar).visibility =
                            View.INVISIBLE
                        requireView().findViewById<SwipeRefreshLayout>(R.id.newOrdersSwipe).isRefreshing =
                            false
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // True only at the bottom of the list while the user is scrolling down.
            if (!recyclerView.canScrollVertically(1) && dy > 0) {
                // Requiring DONE blocks a new request while a refresh or earlier page load is
                // still running. For example, after a refresh pageNumber is 2, so the first bottom
                // hit loads page 2 and leaves 3 for the next one.
                if (canLoadMoreOrders && ordersViewModel.mLoadingStatus.value == LoadingStatus.DONE) {
                    ordersViewModel.mLoadingStatus.postValue(LoadingStatus.LOADING_MORE)
                    ordersViewModel.loadOrders(pageNumber, getOrderStatus(), searchText)
                    pageNumber++
                }
            }
            // canScrollVertically(-1) is true whenever the list is scrolled away from the top.
            if (recyclerView.canScrollVertically(-1)) {
                requireView().findViewById<CardView>(R.id.floatingButton).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CardView>(R.id.floatingButton).visibility = View.GONE
            }
        }
    }

    private val searchTextListener = object : Observer<String> {
        override fun onChanged(t: String?) {
            // The stored text is used by later refreshes and by paging; this observer does not
            // reload the list itself.
            searchText = t!!
            // Each search change or close reloads page 1 (OrderListFunctions.changeOrderListResults),
            // so paging restarts after it as after refreshList.
            pageNumber = 2
            // Empty text means no search is active, so the empty-state message speaks of having no
            // orders rather than of the search.
            if (t.isEmpty())
                requireView().findViewById<TextView>(R.id.noResultsBottomTextView).text =
                    resources.getString(R.string.COMPANION_ORDER_NOTHING_FOUND_NO_ORDERS)
            else
                requireView().findViewById<TextView>(R.id.noResultsBottomTextView).text =
                    resources.getString(R.string.COMPANION_ORDER_NOTHING_FOUND_SEARCH)
        }

    }

    /**
     * Statuses sent to the view model with every refresh and page load.
     */
    abstract fun getOrderStatus(): ArrayList<String>

    /**
     * Must observe the subclass's own list LiveData; it is called from onCreateView once the
     * adapter exists.
     */
    abstract fun getListObservable()

    /**
     * The empty default means an unfiltered reload, but both callers here pass the stored search
     * text.
     */
    private fun refreshList(searchText: String = "") {
        pageNumber = 1
        ordersViewModel.refreshList(getOrderStatus(), searchText)
        // the refresh loads the first page, so the next page to load follows it
        pageNumber++

    }
}
