package app.editor.filter

import com.daldario.pribetro.editor.filter.FilterFragment

/**
 * Ignores both arguments and always returns the fragment's touch handler.
 */
class FilterLookupCallback(private val filterFragment: FilterFragment) : (String, Int) -> Any {

    override fun invoke(p1: String, p2: Int): Any = filterFragment.touchHandler
}
