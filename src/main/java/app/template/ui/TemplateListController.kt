package app.template.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldario.pribetro.R
import com.daldario.pribetro.template.model.Template
import smartadapter.listener.OnItemSelectedListener
import smartadapter.listener.OnLoadMoreListener
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.LoadMoreViewHolder

/**
 * Routes list events from the grid to the owner's callbacks. bindRecyclerView must run first,
 * because every other method reads the lateinit adapter.
 */
class TemplateListController {

    lateinit var adapter: q.d

    var loadMoreCallback: (() -> Unit)? = null

    var hideLoadingCallback: (() -> Unit)? = null

    var showLoadingCallback: (() -> Unit)? = null

    var onTemplateClick: ((template: Template, editable: Boolean) -> Unit)? = null

    var onTemplateSelected: ((templateId: Int) -> Unit)? = null

    var onRetryClick: (() -> Unit)? = null

    /**
     * Last value given to setTemplates. Template clicks pass it on as the editable flag.
     */
    private var hasMore = false

    fun showLoading() {
        adapter.l_3 = true
        adapter.a(true)
        // set(0, …) relies on index 0 never being removed; setTemplates removes only Template
        // items.
        adapter.d.set(0, 1)
        adapter.notifyDataSetChanged()
        showLoadingCallback?.invoke()
    }

    fun hideLoading() {
        adapter.l_3 = false
        adapter.a(false)
        adapter.d.set(0, 0)
        adapter.notifyDataSetChanged()
        hideLoadingCallback?.invoke()
    }

    fun setTemplates(templates: List<Template>, hasMore: Boolean) {
        // Clears only Template items, so the entry at index 0 stays for the loading toggles.
        adapter.d.removeAll(TemplatePredicate.INSTANCE)
        adapter.c()
        adapter.notifyDataSetChanged()
        adapter.a(templates)
        this.hasMore = hasMore
    }

    fun bindRecyclerView(view: RecyclerView) {
        val adapter = q.d(null, mutableListOf<Any>(0, Unit, Unit))
        adapter.e.g = HashMap()
        adapter.e.f.a(adapter.e.g.values)
        adapter.e.h = HashMap()
        adapter.f_4 = object : q.k.a() {}

        val itemSelection = q.g.b.f_2()
        val eventListener = object : OnViewEventListener {
            override fun onViewEvent(view: View, event: Int, position: Int) {
                when (event) {
                    0 -> hideLoading()
                    1 -> showLoading()
                    // Positions count every entry, not just templates; as? turns a non-Template at
                    // that position into a no-op.
                    2 -> (this@TemplateListController.adapter.d[position] as? Template)?.let {
                        onTemplateClick?.invoke(it, hasMore)
                    }
                    3 -> (this@TemplateListController.adapter.d[position] as? Template)?.let {
                        onTemplateSelected?.invoke(it.id)
                    }
                    4 -> {
                        onRetryClick?.invoke()
                    }
                }
            }
        }
        if (eventListener is OnItemSelectedListener) {
            eventListener.selectionStateHolder.a = adapter
            itemSelection.a(eventListener)
        } else {
            itemSelection.a(eventListener)
        }
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        adapter.g = itemSelection

        view.adapter = adapter
        view.layoutManager = layoutManager

        q.g.a.a().a.forEach {
            it.a(adapter).a(view).k()
        }
        this.adapter = adapter
        this.adapter.n = R.layout.empty
        this.adapter.j = object : OnLoadMoreListener {
            override fun onLoadMore(holder: LoadMoreViewHolder) {
                // Further load-more events are ignored while the flag is set; this method never
                // clears it.
                if (this@TemplateListController.adapter.m) return
                this@TemplateListController.adapter.m = true
                this@TemplateListController.loadMoreCallback?.invoke()
            }

        }
    }

    /**
     * One shared instance is reused by removeAll; it matches only Template items.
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
