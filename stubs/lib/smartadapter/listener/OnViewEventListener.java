// Stand-in for smart-recycler-adapter (see SmartRecyclerAdapter.kt): receives a view holder's
// events, each with an event id and the holder's position.
package smartadapter.listener;

import android.view.View;

public interface OnViewEventListener {
    void onViewEvent(View view, int event, int position);
}
