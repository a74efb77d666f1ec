/*
 * Runs an OAuth sign-in in an embedded WebView, then exchanges the returned authorization code for
 * an access token, fetches the user's info and downloads their projects on a background thread.
 * onCreate first checks that a WebView is usable, then clears cookies and cache and loads the
 * authentication URL built from the shared `codes` and the device language. The WebViewClient
 * reshapes each loaded page with injected JavaScript and intercepts redirects: a code URL leads to
 * finishLogin, and an access-denied URL closes the screen. If a different person than the stored
 * one signs in, the new info is parked in `userInfo` and a confirmation screen is launched; its
 * result either completes the login after resetting the database or restarts the flow with fresh
 * codes.
 */
package ch.elvinix.florapp.ui.activity.oauthlogin

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DatabaseManager
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.LoginActivityBinding
import ch.elvinix.florapp.net.request.DownloadProjectsRequest
import ch.elvinix.florapp.net.request.UserInfoRequest
import ch.elvinix.florapp.net.user.AuthenticationCodes
import ch.elvinix.florapp.net.user.OAuthLoginManager
import ch.elvinix.florapp.net.user.UserInfo
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import java.util.Locale
import kotlin.concurrent.thread

class OAuthLoginActivity : BaseActivity() {

    companion object {
        private val TAG = OAuthLoginActivity::class.simpleName

        /**
         * Builds the explicit intent that opens this screen; it carries no extras.
         */
        fun intent(context: Context): Intent {
            return Intent(context, OAuthLoginActivity::class.java)
        }
    }

    private lateinit var binding: LoginActivityBinding
    private lateinit var loginManager: OAuthLoginManager
    /**
     * Used both for the app-settings link and for the store links offered when no usable WebView
     * exists.
     */
    private val webViewPackageName = "com.google.android.webview"
    /**
     * Read once at construction and used both in the authentication URL and to recognise the
     * language-prefixed login page in onPageFinished, so both agree on the language.
     */
    private val language = Locale.getDefault().language
    /**
     * The same instance goes to authenticationUrl and later to requestAccessToken, and it is
     * replaced whenever a new login starts, so the token exchange uses the codes the current URL
     * was built with.
     */
    private var codes = AuthenticationCodes()
    /**
     * Only the first finished page hides the spinner; later page loads leave the loading state
     * alone, so the spinner that finishLogin shows is not hidden again by a redirect finishing.
     */
    private var loginPageLoaded = false
    /**
     * Starts false so the first setLoading(true) in onCreate actually switches the views.
     */
    private var loading = false
    /**
     * Written on the finishLogin background thread before the confirmation screen is launched, and
     * read by the result callback on the main thread.
     */
    private var userInfo: UserInfo? = null

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; the local copy of userInfo lets the null check hold for
     * the whole block.
     */
    private val confirmChangeUserAction: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val confirmedUserInfo = userInfo
        if (result.resultCode == RESULT_OK && confirmedUserInfo != null) {
            thread {
                try {
                    // User confirmed, log in normally
                    loginManager.finalizeLogin(confirmedUserInfo)

                    // Reset the local database
                    DatabaseManager.resetDatabase(this, DependencyProvider.databaseProvider(this).database)

                    // Download the assigned projects
                    downloadProjects()

                    runOnUiThread {
                        setResult(RESULT_OK)
                        finish()
                    }
                } catch (e: Exception) {
                    // Any failure closes the screen without setting RESULT_OK, so the caller
                    // receives a canceled result.
                    Log.e(TAG, "Error while finishing login", e)
                    runOnUiThread {
                        finish()
                    }
                }
            }
        } else {
            // User did not confirm, start a new login
            codes = AuthenticationCodes()    // Reset tokens
            // finishLogin left the loading view shown; clearing the flag lets the next finished
            // page hide it again.
            loginPageLoaded = false
            userInfo = null
            val url = loginManager.authenticationUrl(codes, language)
            binding.web.loadUrl(url)
        }
    }

    //----------------------------------------------------------------------------------------------
    // Events
    //----------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before binding and loginManager are set; the dialog shown by hasWebView finishes
        // the activity, which is why onSaveInstanceState checks isInitialized.
        if (!hasWebView()) return

        loginManager = OAuthLoginManager(application, savedInstanceState)

        // Apply common layout
        binding = LoginActivityBinding.inflate(layoutInflater)
        binding.web.webViewClient = webViewClient
        binding.web.webChromeClient = webChromeClient
        // Cache, history and cookies are all cleared so the login page opens without any earlier
        // session.
        binding.web.clearCache(true)
        binding.web.clearHistory()

        binding.web.settings.apply {
            // JavaScript is needed for the evaluateJavascript calls in onPageFinished.
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            defaultTextEncodingName = "utf-8"
            setSupportZoom(true)
        }

        // Remove all cookies
        CookieManager.getInstance().removeAllCookies(null)
        // Flush writes the cookie removal to persistent storage right away.
        CookieManager.getInstance().flush()

        // Load URL
        val url = loginManager.authenticationUrl(codes, language)
        binding.web.loadUrl(url)
        // The spinner stays until the first page finishes loading; binding already exists here
        // even though the content view is set just after.
        setLoading(true)

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Walks back through the WebView history first; on the first page the callback disables
        // itself and re-dispatches so the default back handling closes the screen.
        onBackPressedDispatcher.addCallback(this) {
            if (binding.web.canGoBack()) {
                binding.web.goBack()
            } else {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (::loginManager.isInitialized) {
            loginManager.saveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up goes through the dispatcher so it follows the same in-WebView back behaviour.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    //----------------------------------------------------------------------------------------------
    // Other
    //----------------------------------------------------------------------------------------------

    private fun setLoading(loading: Boolean) {
        // Skips work when the state is unchanged; the spinner and the WebView are always shown
        // opposite each other.
        if (this.loading != loading) {
            this.loading = loading
            val loadingVisibility = if (loading) View.VISIBLE else View.GONE
            val webViewVisibility = if (loading) View.GONE else View.VISIBLE
            binding.loading.visibility = loadingVisibility
            binding.web.visibility = webViewVisibility
        }
    }

    /**
     * Checks whether a WebView implementation is usable and shows a dialog if it is not
     *
     * @return True if a WebView implementation is usable
     *         False if it is deactivated or not installed
     */
    private fun hasWebView(): Boolean {
        // CookieManager.getInstance fails when no WebView provider can be loaded, and runCatching
        // turns that failure into false.
        return runCatching {
            CookieManager.getInstance()
            true
        }.getOrElse {
            // A device that reports the WebView feature but cannot load it is treated as having
            // WebView disabled; otherwise WebView is treated as missing.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
                showWebViewDeactivatedDialog()
            } else {
                showNoWebViewDialog()
            }
            false
        }
    }

    private fun showWebViewDeactivatedDialog() {
        AlertDialogBuilder(this)
            .setTitle(R.string.oauth_login_webview_deactivated_title)
            .setMessage(R.string.oauth_login_webview_deactivated_text)
            .setPositiveButton(R.string.oauth_login_webview_deactivated_activate) {
                // The screen closes first; the flags keep the settings page out of this task, its
                // history and the recents list.
                finish()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A "package" URI makes the app details page open for the WebView package.
                intent.data = Uri.fromParts("package", webViewPackageName, null)
                val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                intent.addFlags(flags)
                startActivity(intent)
            }
            .setNegativeButton(R.string.cancel) {
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .show()
    }

    private fun showNoWebViewDialog() {
        AlertDialogBuilder(this)
            .setTitle(R.string.oauth_login_webview_missing_title)
            .setMessage(R.string.oauth_login_webview_missing_text)
            .setPositiveButton(R.string.oauth_login_webview_missing_install) {
                try {
                    // The market scheme opens a store app; if none can handle it, the catch falls
                    // back to the web store page.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$webViewPackageName"))
                    val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    intent.addFlags(flags)
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$webViewPackageName")))
                }
                // The screen closes whichever store link was opened.
                finish()
            }
            .setNegativeButton(R.string.cancel) {
                finish()
            }
            .setOnCancelListener {
                finish()
            }
            .show()
    }

    private val webViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!loginPageLoaded) {
                setLoading(false)
                loginPageLoaded = true
            }

            // Scrolls to the top now and again 100 ms later, so an offset applied after this
            // callback is also reset.
            view?.scrollTo(0, 0)
            view?.postDelayed({
                view.scrollTo(0, 0)
            }, 100)

            // Runs on every page: hides horizontal overflow and removes the language menu, the
            // header block, the link inside the card title and a footer that contains a login
            // link.
            view?.evaluateJavascript("javascript:" + """
                document.querySelector('div.container').style.overflowX = 'hidden';
                
                var languageMenu = document.querySelector('.nav-pills');
                if (languageMenu) {
                    languageMenu.parentElement.remove();
                }
                
                var header = document.querySelector('.content-header');
                if (header) {
                    header.parentElement.parentElement.remove();
                }
                
                var cardTitle = document.querySelector('.card-title');
                if (cardTitle) {
                    var link = cardTitle.querySelector('a');
                    if (link) {
                        link.remove();
                        cardTitle.textContent = cardTitle.textContent.trim();
                    }
                }
                
                var cardFooter = document.querySelector('.card-footer');
                if (cardFooter) {
                    var loginLink = cardFooter.querySelector('[href*=login]');
                    if (loginLink) {
                        cardFooter.remove();
                    }
                }
            """.trimIndent(), null)

            // Only on the login page for the current language, the stored username is prefilled;
            // with no stored user the field is set to an empty string.
            if (url?.startsWith("https://auth.plantportal.example/$language/login") == true) {
                val username = Preferences.instance(this@OAuthLoginActivity).userInfo?.username ?: ""
                // Escape the username for use inside a single-quoted JavaScript string
                val escapedUsername = username
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                // The placeholder is replaced after trimIndent; the script removes the block
                // around the remember-me checkbox and turns off autocapitalisation and
                // autocorrection for the username field.
                val js = """
                    var rememberMe = document.querySelector('#remember_me');
                    var firstParent = rememberMe ? rememberMe.parentElement : null;
                    var secondParent = firstParent ? firstParent.parentElement : null;
                    if (secondParent) {
                        secondParent.remove();
                    }

                    var usernameField = document.getElementById('username');
                    if (usernameField) {
                        usernameField.setAttribute('autocapitalize', 'none');
                        usernameField.setAttribute('autocorrect', 'off');
                        usernameField.value = '{username}';
                    }
                """.trimIndent().replace("{username}", escapedUsername)
                view?.evaluateJavascript("javascript:$js", null)
            } else if (url?.startsWith("https://auth.plantportal.example/oauth2/authorize") == true) {
                val js = """
                    /*document.querySelector('[role=button]').click();*/
                """.trimIndent()
                view?.evaluateJavascript("javascript:$js", null)
            }
        }

        // Both overloads route to the same helper; the String overload serves platform versions
        // that do not call the request-based one.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (shouldOverrideUrlLoading(request.url.toString())) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (shouldOverrideUrlLoading(url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Returning true stops the WebView from loading the URL; a URL carrying an authorization
        // code is checked before the access-denied case.
        private fun shouldOverrideUrlLoading(url: String): Boolean {
            val authenticationCode = loginManager.authorizationCodeFromUrl(url)
            if (authenticationCode != null) {
                finishLogin(authenticationCode)
                return true
            } else if (loginManager.isAccessDeniedUrl(url)) {
                // Access was denied, close the login
                finish()
                return true
            }
            return false
        }
    }

    private val webChromeClient = object : WebChromeClient() {

        // Page console output goes to Logcat at debug level; returning true marks the message as
        // handled.
        override fun onConsoleMessage(message: ConsoleMessage): Boolean {
            Log.d(TAG, "${message.messageLevel()}: ${message.message()}")
            return true
        }
    }

    /**
     * The spinner stays up from here on because loginPageLoaded is already true, so later page
     * loads do not hide it.
     */
    private fun finishLogin(authenticationCode: String) {
        // Hide the browser while the access token is being fetched
        setLoading(true)

        // Run the network calls off the main thread
        thread {
            try {
                // Uses the same codes the authentication URL was built with.
                val success = loginManager.requestAccessToken(authenticationCode, codes)
                if (success) {
                    // Download user info
                    val response = UserInfoRequest(loginManager).execute()
                    val newUserInfo = UserInfo(response.username, response.personId, response.email, response.defaultProjectId)
                    val currentUserInfo = loginManager.userInfo
                    val currentPersonId = currentUserInfo?.personId
                    val currentUsername = currentUserInfo?.username
                    // Confirmation is asked only when a stored user has both a username and a
                    // person id and the new person id differs; for example, stored 7 and new 9
                    // asks, while no stored user or the same id goes straight to finalizeLogin.
                    if (currentUsername != null && currentPersonId != null && newUserInfo.personId != currentPersonId) {
                        // Person logged in is not the same
                        // Confirm the action
                        userInfo = newUserInfo
                        runOnUiThread {
                            val intent = ChangeUserWarningActivity.intent(this, currentUsername, newUserInfo.username)
                            confirmChangeUserAction.launch(intent)
                        }
                    } else {
                        // Store the new user info
                        loginManager.finalizeLogin(newUserInfo)

                        // Download the assigned projects
                        downloadProjects()

                        runOnUiThread {
                            setResult(RESULT_OK)
                            finish()
                        }
                    }
                } else {
                    // Login failed
                    runOnUiThread {
                        // A failed token exchange closes the screen without RESULT_OK.
                        finish()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while finishing login", e)
                runOnUiThread {
                    finish()
                }
            }
        }
    }

    /**
     * Blocks the calling thread on the request; both callers run it on a background thread, after
     * finalizeLogin.
     */
    private fun downloadProjects() {
        val result = DownloadProjectsRequest(loginManager).execute()
        DependencyProvider.domainService(this).saveProjects(result)
    }
}
