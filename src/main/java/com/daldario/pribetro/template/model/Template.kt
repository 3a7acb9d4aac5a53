/*
 * Models a template with a background id, cover URL, elements and a locked flag. Equality and
 * hashCode cover all five fields.
 */
package com.daldario.pribetro.template.model

import androidx.annotation.Keep

@Keep
data class Template(
    var id: Int,
    var backgroundId: Int,
    var coverUrl: String,
    var elements: List<Element>,
    val locked: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Template) {
            return false
        }

        // Element equality checks only ids, so the elements lists match when their ids match in
        // the same order.
        return other.id == this.id &&
               other.backgroundId == this.backgroundId &&
               other.coverUrl == this.coverUrl &&
               other.locked == this.locked &&
               other.elements == this.elements
    }

    /**
     * Replaces elements with a new list without text elements whose content is null or blank;
     * other types are kept.
     */
    fun filterEmptyTextElements() {
        elements = elements.filter {
            if (it.type == Element.TYPE_TEXT) {
                !it.content.isNullOrBlank()
            } else {
                true
            }
        }
    }

    /**
     * Combines the same fields that equals compares, so equal templates hash alike.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + backgroundId
        result = 31 * result + coverUrl.hashCode()
        result = 31 * result + elements.hashCode()
        result = 31 * result + locked.hashCode()
        return result
    }
}
