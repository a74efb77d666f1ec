package ch.elvinix.florapp

/**
 * Contains information about the current flavor.
 *
 * Flavor are compile time selections which influence the build.
 */
object Flavor {
    /**
     * Check if the current build is FlorApp.
     */
    val isFlorApp: Boolean = false

    /**
     * Check if the current build is InvasivApp.
     */
    val isInvasivApp: Boolean = true

    /**
     * Get application name of the current build.
     */
    val appName: String = if (isFlorApp) "FlorApp" else "InvasivApp"
}
