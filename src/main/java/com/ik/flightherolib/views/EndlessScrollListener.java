package com.ik.flightherolib.views;

import android.widget.AbsListView;

/**
 * Requests the next page once the last rows come within visibleThreshold of the visible area. For
 * example, with 20 items, 5 visible and the first visible at 12, 20 - 5 <= 12 + 3 triggers a load.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 3;
    // The current offset index of data you have loaded
    public int currentPage = 0;
    // The total number of items in the dataset after the last load
    public int currentTotalItems = 0;
    // The number of the first page of list response
    public int firstItemPageIndex = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = false;

    public OnLoadMoreListener loadMoreListener;

    public EndlessScrollListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the total items were reduced, then a new query was run or
        // the list was cleared so we need to reload
        if (totalItemCount < currentTotalItems) {
            currentPage = firstItemPageIndex;
            currentTotalItems = totalItemCount;
            // An emptied list is marked as loading, so nothing is requested while it is empty. The
            // first page has to be loaded by the caller.
            if (totalItemCount == 0)
                loading = true;
        }

        // If it's loading and the total items grows,
        // then we have loaded more list items.  Kindly increase
        // the current page running and set loading back to false.
        if (loading && (totalItemCount > currentTotalItems)) {
            loading = false;
            currentTotalItems = totalItemCount;
            // currentPage counts completed loads, and the next request asks for currentPage + 1.
            currentPage++;
        }

        // If it isn't currently loading, we check to see if we have
        // breached the visibleThreshold. If we have, then we
        // need to do a query.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // We load one more page and tell the list that we are now
            // loading.
            loadMoreListener.onLoadMore(currentPage + 1, totalItemCount);
            // This stays true until the item count grows. A load that adds nothing stops further
            // requests.
            loading = true;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
