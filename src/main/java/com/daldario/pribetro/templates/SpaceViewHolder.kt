/*
 * An empty spacer row that inflates the space layout and binds no data.
 */
package com.daldario.pribetro.templates

import android.view.LayoutInflater
import android.view.ViewGroup
import com.daldario.pribetro.R
import smartadapter.viewholder.SmartViewHolder

class SpaceViewHolder(parent: ViewGroup)
  : SmartViewHolder<Unit>(LayoutInflater.from(parent.context).inflate(R.layout.space, parent, false)) {

  /**
   * There is nothing to update, so the view stays as inflated.
   */
  override fun bind(item: Unit?) {
  }

}
