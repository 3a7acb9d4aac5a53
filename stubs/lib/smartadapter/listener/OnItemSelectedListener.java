// Stand-in for smart-recycler-adapter (see SmartRecyclerAdapter.kt): a view event listener that
// keeps the selection state of an adapter.
package smartadapter.listener;

import smartadapter.SmartRecyclerAdapter;

public interface OnItemSelectedListener extends OnViewEventListener {
    SelectionStateHolder getSelectionStateHolder();

    class SelectionStateHolder {
        public SmartRecyclerAdapter adapter;
    }
}
