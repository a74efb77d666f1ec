/*
 * An access token sent as Bearer and the refresh token that renews it.
 */
package ch.elvinix.florapp.net.user

class AuthorizationTokens(val accessToken: String, val refreshToken: String)
