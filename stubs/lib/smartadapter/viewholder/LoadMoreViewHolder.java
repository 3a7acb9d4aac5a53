// Stand-in for smart-recycler-adapter (see SmartRecyclerAdapter.kt): the footer shown while more
// items may be loaded; binding it asks for the next ones.
package smartadapter.viewholder;

import android.view.View;

public class LoadMoreViewHolder extends SmartViewHolder<Object> {
    public LoadMoreViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(Object item) {
    }
}
