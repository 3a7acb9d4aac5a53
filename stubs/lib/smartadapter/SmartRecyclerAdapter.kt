// Stand-in for smart-recycler-adapter, which no registry serves: a RecyclerView adapter over a
// list of any items. A resolver maps each item to its view holder class (built with its
// (ViewGroup) constructor), view events of the holders go to the listeners, and a load-more footer
// asks its listener for more items.
package smartadapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import smartadapter.listener.OnLoadMoreListener
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.LoadMoreViewHolder
import smartadapter.viewholder.SmartViewHolder
import smartadapter.viewholder.ViewEventListenerHolder

class SmartRecyclerAdapter(val items: MutableList<Any>) : RecyclerView.Adapter<SmartViewHolder<Any>>() {

    private var viewTypeResolver: (item: Any, position: Int) -> Class<out SmartViewHolder<*>> =
        { item, _ -> error("No view holder for $item") }
    private val holderTypes = ArrayList<Class<out SmartViewHolder<*>>>()
    private val viewEventListeners = ArrayList<OnViewEventListener>()
    private val dispatcher = OnViewEventListener { view, event, position ->
        viewEventListeners.forEach { it.onViewEvent(view, event, position) }
    }

    /** Shows the load-more footer after the items. */
    var isLoadMoreEnabled = false

    /** Set while a load is running; the footer asks again only once it is cleared. */
    var isLoadingMore = false

    var loadMoreLayoutResource = 0

    var onLoadMoreListener: OnLoadMoreListener? = null

    fun setViewTypeResolver(resolver: (item: Any, position: Int) -> Class<out SmartViewHolder<*>>) {
        viewTypeResolver = resolver
    }

    fun addViewEventListener(listener: OnViewEventListener) {
        viewEventListeners.add(listener)
    }

    fun addItems(newItems: List<Any>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    override fun getItemCount() = items.size + if (isLoadMoreEnabled) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (position == items.size) return LOAD_MORE
        val type = viewTypeResolver(items[position], position)
        return holderTypes.indexOf(type).takeIf { it >= 0 } ?: holderTypes.size.also { holderTypes.add(type) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmartViewHolder<Any> {
        if (viewType == LOAD_MORE) {
            val view = LayoutInflater.from(parent.context).inflate(loadMoreLayoutResource, parent, false)
            return LoadMoreViewHolder(view) as SmartViewHolder<Any>
        }
        val holder = holderTypes[viewType].getConstructor(ViewGroup::class.java).newInstance(parent)
        (holder as? ViewEventListenerHolder)?.setOnViewEventListener(dispatcher)
        return holder as SmartViewHolder<Any>
    }

    override fun onBindViewHolder(holder: SmartViewHolder<Any>, position: Int) {
        if (holder is LoadMoreViewHolder) {
            if (!isLoadingMore) onLoadMoreListener?.onLoadMore(holder)
            return
        }
        holder.bind(items[position])
    }

    private companion object {
        const val LOAD_MORE = Int.MAX_VALUE
    }
}
