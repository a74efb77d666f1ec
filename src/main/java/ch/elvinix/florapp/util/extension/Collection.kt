/*
 * Checks whether a collection is in non-decreasing order under a comparator.
 */
package ch.elvinix.florapp.util.extension

fun <T> Collection<T>.isSorted(comparator: Comparator<T>): Boolean {
    if (isNotEmpty()) {
        val iterator = iterator()

        var prev = iterator.next()

        while (iterator.hasNext()) {
            val cur = iterator.next()
            // Equal neighbours pass; [1, 3, 2] fails at 3 versus 2.
            if (comparator.compare(prev, cur) > 0) {
                return false
            }
            prev = cur
        }
    }
    return true
}
