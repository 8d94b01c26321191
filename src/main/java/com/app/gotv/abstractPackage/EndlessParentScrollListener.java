package com.app.gotv.abstractPackage;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Class : EndlessParentScrollListener
 * Scroll listener of a NestedScrollView that holds a list: when the end of the list scrolls
 * into view, onLoadMore asks for the next page, once per page (again only after the list grew).
 */
public abstract class EndlessParentScrollListener implements NestedScrollView.OnScrollChangeListener {

    /* the first page is loaded by the screen itself */
    private static final int STARTING_PAGE = 1;

    private final LinearLayoutManager layoutManager;
    private int currentPage = STARTING_PAGE;
    private int previousTotalItemCount = 0;
    /* true while the page asked for has not come yet */
    private boolean loading = true;

    public EndlessParentScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = view.getChildAt(view.getChildCount() - 1);
        if (content == null || scrollY < content.getMeasuredHeight() - view.getMeasuredHeight()) {
            // the end of the list is not in view
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied or replaced
            resetState();
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /* to call when the list starts again from the first page (e.g. a new search) */
    public void resetState() {
        currentPage = STARTING_PAGE;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
