/*
 * Binds one Template to an item_template row: Glide loads the cover image, and the Pro lock
 * appears only for locked templates. Clicks on the row are forwarded to whatever
 * OnViewEventListener the adapter passed in through setOnViewEventListener.
 */
package com.daldario.pribetro.templates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.daldario.pribetro.R
import com.daldario.pribetro.template.model.Template
import kotlinx.android.synthetic.main.item_template.view.*
import smartadapter.viewholder.ViewEventListenerHolder
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.SmartViewHolder

open class TemplateViewHolder(parent: ViewGroup)
    : SmartViewHolder<Template>(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_template, parent, false)
), ViewEventListenerHolder {
    var viewEventListener: OnViewEventListener? = null

    override fun setOnViewEventListener(viewEventListener: OnViewEventListener) {
        this.viewEventListener = viewEventListener
    }

    override fun bind(template: Template) {
        Glide.with(itemView).load(template.coverUrl).into(itemView.vTemplateCover)
        // INVISIBLE rather than GONE keeps the lock's space in the layout, so the row has the same
        // layout whether or not the template is locked.
        itemView.vProLock.visibility = if (template.locked) View.VISIBLE else View.INVISIBLE
        itemView.setOnClickListener {
            // Passes the view, the constant 2 and the current layout position; nothing happens if
            // no listener has been set.
            viewEventListener?.onViewEvent(it, 2, layoutPosition)
        }

    }
}
