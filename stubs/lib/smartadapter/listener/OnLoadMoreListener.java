// Stand-in for smart-recycler-adapter (see SmartRecyclerAdapter.kt): asked for more items when the
// load-more footer shows.
package smartadapter.listener;

import smartadapter.viewholder.LoadMoreViewHolder;

public interface OnLoadMoreListener {
    void onLoadMore(LoadMoreViewHolder holder);
}
