/*
 * Builds and drives a two-column staggered list whose items start with a header value, a create
 * cell and a spacer, followed by templates. bindRecyclerView must run first, because it creates
 * the adapter that every other method uses. Item 0 holds 0 or 1, which view events 0 and 1 set
 * through hideLoading and showLoading. That value also decides between plain and long-press
 * template cells. View events and load-more requests are forwarded to the nullable callbacks that
 * callers assign.
 */
package app.template.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldario.pribetro.R
import com.daldario.pribetro.template.model.Template
import com.daldario.pribetro.templates.CreateNewTemplateViewHolder
import com.daldario.pribetro.templates.HeaderViewHolder
import com.daldario.pribetro.templates.LongPressTemplateViewHolder
import com.daldario.pribetro.templates.SpaceViewHolder
import com.daldario.pribetro.templates.TemplateViewHolder
import smartadapter.SmartRecyclerAdapter
import smartadapter.listener.OnItemSelectedListener
import smartadapter.listener.OnLoadMoreListener
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.LoadMoreViewHolder

class TemplateListController {

    lateinit var adapter: SmartRecyclerAdapter

    var loadMoreCallback: (() -> Unit)? = null

    var hideLoadingCallback: (() -> Unit)? = null

    var showLoadingCallback: (() -> Unit)? = null

    var onTemplateClick: ((template: Template, editable: Boolean) -> Unit)? = null

    var onTemplateSelected: ((templateId: Int) -> Unit)? = null

    var onRetryClick: (() -> Unit)? = null

    /**
     * Holds the last value passed to setTemplates, which is sent as the second argument of
     * onTemplateClick.
     */
    private var hasMore = false

    fun showLoading() {
        adapter.isLoadMoreEnabled = true
        // Setting item 0 to 1 makes every Template rebind as a long-press cell on the full refresh
        // below.
        adapter.items[0] = 1
        adapter.notifyDataSetChanged()
        showLoadingCallback?.invoke()
    }

    fun hideLoading() {
        adapter.isLoadMoreEnabled = false
        adapter.items[0] = 0
        adapter.notifyDataSetChanged()
        hideLoadingCallback?.invoke()
    }

    fun setTemplates(templates: List<Template>, hasMore: Boolean) {
        // Removes only Template items, so the three leading rows stay, then appends the new list
        // after them.
        adapter.items.removeAll(TemplatePredicate.INSTANCE)
        adapter.notifyDataSetChanged()
        adapter.addItems(templates)
        this.hasMore = hasMore
    }

    fun bindRecyclerView(view: RecyclerView) {
        val adapter = SmartRecyclerAdapter(mutableListOf<Any>(0, Unit, Unit))
        // Index 0 is the tab header, 1 the create cell and 2 a spacer; templates of the Mine tab
        // (header item 1) can be long-pressed.
        adapter.setViewTypeResolver { item, position ->
            when {
                item is Template -> if (adapter.items[0] == 1) LongPressTemplateViewHolder::class.java else TemplateViewHolder::class.java
                position == 0 -> HeaderViewHolder::class.java
                position == 1 -> CreateNewTemplateViewHolder::class.java
                else -> SpaceViewHolder::class.java
            }
        }

        val eventListener = object : OnViewEventListener {
            override fun onViewEvent(view: View, event: Int, position: Int) {
                when (event) {
                    0 -> hideLoading()
                    1 -> showLoading()
                    // Events 2 and 3 act only when the row at that position is a Template, so
                    // header, create and spacer rows are ignored.
                    2 -> (this@TemplateListController.adapter.items[position] as? Template)?.let {
                        onTemplateClick?.invoke(it, hasMore)
                    }
                    3 -> (this@TemplateListController.adapter.items[position] as? Template)?.let {
                        onTemplateSelected?.invoke(it.id)
                    }
                    4 -> {
                        onRetryClick?.invoke()
                    }
                }
            }
        }
        // In either branch the listener is added; a selection listener first has its state holder
        // pointed at this adapter.
        if (eventListener is OnItemSelectedListener) {
            eventListener.selectionStateHolder.adapter = adapter
            adapter.addViewEventListener(eventListener)
        } else {
            adapter.addViewEventListener(eventListener)
        }
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        view.adapter = adapter
        view.layoutManager = layoutManager

        this.adapter = adapter
        // Load-more uses an empty layout, so its trigger row shows nothing.
        this.adapter.loadMoreLayoutResource = R.layout.empty
        this.adapter.onLoadMoreListener = object : OnLoadMoreListener {
            override fun onLoadMore(holder: LoadMoreViewHolder) {
                // Repeated load-more triggers are dropped while isLoadingMore is set, so
                // loadMoreCallback runs once per pending load.
                if (this@TemplateListController.adapter.isLoadingMore) return
                this@TemplateListController.adapter.isLoadingMore = true
                this@TemplateListController.loadMoreCallback?.invoke()
            }

        }
    }

    /**
     * Shared stateless predicate that matches Template items; setTemplates uses it to clear the
     * old templates.
     */
    private class TemplatePredicate : (Any?) -> Boolean {
        override fun invoke(item: Any?): Boolean {
            return item is Template
        }

        companion object {
            val INSTANCE = TemplatePredicate()
        }
    }
}
