package com.daldario.pribetro.templates

import android.view.ViewGroup
import com.daldario.pribetro.template.model.Template

class LongPressTemplateViewHolder(parent: ViewGroup) : TemplateViewHolder(parent) {
  override fun bind(template: Template) {
    super.bind(template)

    itemView.setOnLongClickListener { v ->
      // 3: view event id for a long press on a template
      viewEventListener?.onViewEvent(v, 3, layoutPosition)
      // Consumes the long press so no ordinary click follows it.
      true
    }
  }
}
