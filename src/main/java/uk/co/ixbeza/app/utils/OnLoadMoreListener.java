/*
 * Callback that RecyclerViewLoadMoreScroll invokes when a list's last item scrolls into view.
 */
package uk.co.ixbeza.app.utils;

public interface OnLoadMoreListener {
    void onLoadMore();
}
