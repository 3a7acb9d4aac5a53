/*
 * Sorts higher priorities first: comparing o2 to o1 puts 10 before 5.
 */
package app.router

class PriorityComparator : Comparator<Pair<Int, InterceptorFactory>> {

    override fun compare(o1: Pair<Int, InterceptorFactory>, o2: Pair<Int, InterceptorFactory>): Int {
        return compareValues(o2.first, o1.first)
    }
}
