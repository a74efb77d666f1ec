package ch.elvinix.florapp.net.user

interface UserManager {

    /**
     * The user who logged in last. It is kept after logout.
     */
    val userInfo: UserInfo?

    val isAuthenticated: Boolean

    fun logout()
}
