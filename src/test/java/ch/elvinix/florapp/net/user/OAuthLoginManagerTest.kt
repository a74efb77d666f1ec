/*
 * Signs in as lena through the login activity. It then has the stub server expire the tokens, and
 * checks that a user info request still succeeds by getting a new access token while keeping the
 * refresh token. Once the server revokes the tokens, the same request throws
 * UnauthorizedException.
 */
package ch.elvinix.florapp.net.user

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.net.request.UserInfoRequest
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class OAuthLoginManagerTest : AppTest() {

    @Test
    fun anExpiredAccessTokenIsRefreshedAndARefusedRefreshFails() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = Preferences.instance(app)
        signIn(DependencyProvider.loginActivity(app), "lena")
        // Keeps the tokens from sign-in to compare with those stored after the refresh.
        val expired = preferences.authorizationTokens!!

        StubServer.call("/stub/expire-tokens", "POST")
        assertEquals("lena", UserInfoRequest(DependencyProvider.credentialsProvider(app)).execute().username)
        // A refreshed access token has been stored in the preferences.
        assertNotEquals(expired.accessToken, preferences.authorizationTokens!!.accessToken)
        // The refresh token stays the same across the refresh.
        assertEquals(expired.refreshToken, preferences.authorizationTokens!!.refreshToken)

        StubServer.call("/stub/revoke-tokens", "POST")
        // After revocation, the refresh is refused and the request fails instead of returning a
        // user.
        assertThrows(UnauthorizedException::class.java) { UserInfoRequest(DependencyProvider.credentialsProvider(app)).execute() }
    }
}
