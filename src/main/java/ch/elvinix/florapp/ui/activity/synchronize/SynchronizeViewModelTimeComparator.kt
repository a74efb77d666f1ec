/*
 * Orders observation view models newest first by comparing their times in reverse, so any null
 * times sort last.
 */
package ch.elvinix.florapp.ui.activity.synchronize

object SynchronizeViewModelTimeComparator : Comparator<SynchronizeViewModel.ObservationVM> {
    override fun compare(a: SynchronizeViewModel.ObservationVM, b: SynchronizeViewModel.ObservationVM): Int =
        compareValues(b.time, a.time)
}
