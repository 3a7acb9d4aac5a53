// Stand-in for smart-recycler-adapter, which no registry serves (see SmartRecyclerAdapter.kt): a
// view holder that binds one item.
package smartadapter.viewholder;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SmartViewHolder<T> extends RecyclerView.ViewHolder {
    public SmartViewHolder(View view) {
        super(view);
    }

    public abstract void bind(T item);
}
