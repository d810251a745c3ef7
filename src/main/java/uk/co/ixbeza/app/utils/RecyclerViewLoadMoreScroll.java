/*
 * Scroll listener for a list laid out by LinearLayoutManager. When a forward scroll brings the
 * last item into view, it calls onLoadMore. The loading flag limits it to one call per page.
 */
package uk.co.ixbeza.app.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last item comes into view. It asks again only after setLoaded.
 */
public class RecyclerViewLoadMoreScroll extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public RecyclerViewLoadMoreScroll(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Only forward scrolls, with dx or dy positive, are checked. Scrolling back up or left
        // never starts a load.
        if (dx <= 0 && dy <= 0) return;
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // With 20 items it fires once position 19 is visible. loading is set even when no listener
        // is attached, so setLoaded is still needed before it fires again.
        if (!loading && lastVisible >= layoutManager.getItemCount() - 1) {
            loading = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }
}
