package ch.elvinix.florapp.domain.model

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The last default project used for opening inventory.
 */
class DefaultProject(val project: Project,
                     /** the datetime the default project was last used **/
                     private val lastUsed: Date) {

    /**
     * Check if the default project is too old to be used.
     */
    fun isTooOld(): Boolean {
        val diff = Date().time - lastUsed.time

        // The conversion truncates, so 23 hours 59 minutes counts as 0 days and is not too old.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 1
    }

}
