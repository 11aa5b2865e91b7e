/*
 * Detects when a RecyclerView using a LinearLayoutManager scrolls near its end and asks the
 * subclass for the next page through onLoadMore. A loading flag blocks repeat requests until the
 * item count grows past the count seen at the last request.
 */
package com.lt.englishessays.function.ielts

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val mLinearLayoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    private var loading: Boolean
    var visibleItemCount = 0
    var totalItemCount = 0
    private val visibleThreshold = 5
    var firstVisibleItem = 0
    private var currentPage = 1

    init {
        previousTotal = 0
        loading = true

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()

        if (loading) {
            // Loading clears only when the count grows, so the first scroll with any items clears
            // the initial true value.
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount

            }
        }
        // Example: 20 items, 8 visible and first visible 8 gives 12 <= 13, so page 2 is requested.
        if (!loading && totalItemCount - visibleItemCount
            <= firstVisibleItem + visibleThreshold
        ) {
            // End has been reached
            currentPage++
            onLoadMore(currentPage)
            loading = true
        }
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int)

    companion object {
        var tag = EndlessScrollListener::class.java.simpleName
    }
}
