/*
 * Displays the app's information text: the string resource is rendered through MarkdownRenderer
 * with automatic links into a styled text, which is placed in a text view where the links can be
 * tapped, and the action bar's up arrow acts as back.
 */
package ch.elvinix.florapp.ui.activity.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.InformationActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.MarkdownRenderer

class InformationActivity : BaseActivity() {
    private lateinit var binding: InformationActivityBinding

    /**
     * Evaluated on first access, which happens in onCreate when the renderer is built.
     */
    private val markdownConfig: MarkdownRenderer.Config by lazy {
        MarkdownRenderer.defaultConfig.copy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val markdown = MarkdownRenderer(markdownConfig)
        val spanned = markdown.render(getString(R.string.information_text), withAutoLinks = true)

        binding = InformationActivityBinding.inflate(this.layoutInflater)
        // Without LinkMovementMethod, the link spans made by withAutoLinks would show but would
        // not respond to taps.
        binding.text.movementMethod = LinkMovementMethod.getInstance()
        binding.text.text = spanned
        setContentView(binding.root)

        super.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is routed to the back
        // dispatcher, so it behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Explicit intent for this screen; it carries no extras.
         */
        fun intent(context: Context): Intent {
            return Intent(context, InformationActivity::class.java)
        }
    }
}
