/*
 * A list row that binds no data and reports a click anywhere on it to the listener the adapter
 * sets, together with its current layout position.
 */
package com.daldario.pribetro.templates

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldario.pribetro.R
import smartadapter.viewholder.ViewEventListenerHolder
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.SmartViewHolder

class CreateNewTemplateViewHolder(parent: ViewGroup)
  : SmartViewHolder<Unit>(LayoutInflater.from(parent.context).inflate(R.layout.item_create_new_template, parent, false)),
    ViewEventListenerHolder {
  /**
   * Null until setOnViewEventListener is called, so clicks before then are silently dropped.
   */
  private var viewEventListener: OnViewEventListener? = null

  override fun bind(item: Unit?) {
    // The listener is replaced on every bind, and layoutPosition is read when the click happens,
    // not when the row is bound.
    itemView.setOnClickListener { v ->
      // 4: view event id for the "create new template" action
      viewEventListener?.onViewEvent(v, 4, layoutPosition)
    }
  }

  override fun setOnViewEventListener(viewEventListener: OnViewEventListener) {
    this.viewEventListener = viewEventListener
  }
}
