/*
 * Warns that the signed-in user is about to change, naming the old and the new user, and requires
 * explicit confirmation before going on. A caller builds the launch Intent with intent() and reads
 * the activity result. It gets RESULT_OK only when Finish is pressed, and Finish is enabled only
 * while the confirmation box is checked. Cancel, Up and Back all close the screen without setting
 * a result. onCreate builds the highlighted message, wires the controls and then disables Finish.
 */
package ch.elvinix.florapp.ui.activity.oauthlogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ChangeUserWarningActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.SpannableBuilder

class ChangeUserWarningActivity : BaseActivity() {

    private lateinit var binding: ChangeUserWarningActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The {oldUser} and {newUser} placeholders in the string resource are replaced with
        // highlighted names. A missing or null extra shows as "–", so intent(context, null, "bob")
        // renders the old user as a dash.
        val text = SpannableBuilder(getString(R.string.change_user_warning_text))
            .replace(
                "{oldUser}",
                intent.getStringExtra(EXTRA_OLD_USER_NAME) ?: "–",
                SpannableBuilder.Highlight(this)
            )
            .replace(
                "{newUser}",
                intent.getStringExtra(EXTRA_NEW_USER_NAME) ?: "–",
                SpannableBuilder.Highlight(this)
            )

        binding = ChangeUserWarningActivityBinding.inflate(layoutInflater)
        binding.text.text = text.spannable
        binding.confirmation.setOnCheckedChangeListener { _, isChecked ->
            onConfirmationChanged(isChecked)
        }
        binding.cancel.setOnClickListener {
            onCancelClick()
        }
        binding.finish.setOnClickListener {
            onFinishClick()
        }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Finish starts disabled whatever the initial checkbox state is, so only a later change of
        // the checkbox to checked can enable it.
        onConfirmationChanged(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up is routed through the back dispatcher so that it behaves exactly like Back
                // and leaves the result unset.
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onConfirmationChanged(isChecked: Boolean) {
        binding.finish.isEnabled = isChecked
    }

    private fun onCancelClick() {
        // No result is set here, so the caller receives the default RESULT_CANCELED.
        finish()
    }

    private fun onFinishClick() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        private const val EXTRA_OLD_USER_NAME = "oldUserName"
        private const val EXTRA_NEW_USER_NAME = "newUserName"

        /**
         * Either name may be null. The null is stored as the extra and later shown as the dash
         * placeholder.
         */
        fun intent(context: Context, oldUserName: String?, newUserName: String?): Intent {
            return Intent(context, ChangeUserWarningActivity::class.java).apply {
                putExtra(EXTRA_OLD_USER_NAME, oldUserName)
                putExtra(EXTRA_NEW_USER_NAME, newUserName)
            }
        }
    }
}
