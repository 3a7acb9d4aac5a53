/*
 * Builds the filter URI from the fragment's filter and template repository, passing false.
 */
package app.editor.filter

import com.daldario.pribetro.editor.filter.FilterFragment
import app.filter.shader.FilterUris

fun FilterFragment.renderFilterUri() = FilterUris.getFilterUri(filter, templateRepo, false)
