// Stand-in for smart-recycler-adapter (see SmartRecyclerAdapter.kt): a view holder that reports
// view events; the adapter hands it its listener.
package smartadapter.viewholder;

import smartadapter.listener.OnViewEventListener;

public interface ViewEventListenerHolder {
    void setOnViewEventListener(OnViewEventListener viewEventListener);
}
