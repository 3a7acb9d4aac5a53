/*
 * A header row in a staggered grid that holds two checkable tabs. bind sets which tab shows as
 * checked from an Int. A tab click is reported through the adapter-supplied listener, using the
 * tab's index as the event id and the row's layout position. A click does not toggle the checked
 * state itself; that state changes only when the row is bound again with a new value.
 */
package com.daldario.pribetro.templates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldario.pribetro.util.dpToPx
import com.daldario.pribetro.R
import kotlin.math.roundToInt
import smartadapter.viewholder.ViewEventListenerHolder
import smartadapter.listener.OnViewEventListener
import smartadapter.viewholder.SmartViewHolder

class HeaderViewHolder(parent: ViewGroup)
  : SmartViewHolder<Int>(LayoutInflater.from(parent.context).inflate(R.layout.header, parent, false).apply {
      // full-span header, 150 units high
      layoutParams = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 150f).roundToInt()).apply {
        // Makes the header span every column of the staggered grid instead of taking a single
        // cell.
        isFullSpan = true
      }
    }), ViewEventListenerHolder {
  val tabPribetro: AppCompatCheckedTextView = itemView.findViewById(R.id.vTabPribetro)
  val tabMine: AppCompatCheckedTextView = itemView.findViewById(R.id.vTabMine)
  // Null until setOnViewEventListener runs. TabClickListener reads it at click time, so a listener
  // set after init still takes effect.
  private var viewEventListener: OnViewEventListener? = null

  // 0 checks the Pribetro tab; any other value checks Mine.
  override fun bind(item: Int) {
    itemView.findViewById<View>(R.id.vTabPribetro)
    if (item == 0) {
      tabPribetro.isChecked = true
      tabMine.isChecked = false
    } else {
      tabPribetro.isChecked = false
      tabMine.isChecked = true
    }
  }

  override fun setOnViewEventListener(viewEventListener: OnViewEventListener) {
    this.viewEventListener = viewEventListener
  }

  // Click listeners are attached once here, when the holder is created, rather than on every bind.
  init {
    tabPribetro.setOnClickListener(TabClickListener(0, this))
    tabMine.setOnClickListener(TabClickListener(1, this))
  }

  // Reports a tab click with the tab index (0: Pribetro, 1: Mine) as the view event id
  private class TabClickListener(private val index: Int, private val holder: HeaderViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
      when (index) {
        0 -> holder.viewEventListener?.onViewEvent(v, 0, holder.layoutPosition)
        1 -> holder.viewEventListener?.onViewEvent(v, 1, holder.layoutPosition)
        else -> throw NullPointerException()
      }
    }
  }
}
