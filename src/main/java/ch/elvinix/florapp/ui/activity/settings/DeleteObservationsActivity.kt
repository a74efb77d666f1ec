/*
 * Settings screen that wipes all surveys and observations once the user ticks a confirmation box
 * and presses delete, then returns RESULT_OK to the caller.
 */
package ch.elvinix.florapp.ui.activity.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.DeleteObservationsActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity

class DeleteObservationsActivity : BaseActivity() {

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, DeleteObservationsActivity::class.java)
        }
    }

    private lateinit var binding: DeleteObservationsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DeleteObservationsActivityBinding.inflate(layoutInflater)

        binding.delete.setOnClickListener { onDeleteClick() }
        binding.confirmation.setOnCheckedChangeListener { _, checked -> onConfirmationChanged(checked) }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starts with the delete button disabled, since the checkbox listener only fires on later
        // changes; the button is enabled exactly while the box is checked.
        onConfirmationChanged(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onConfirmationChanged(confirmed: Boolean) {
        binding.delete.isEnabled = confirmed
    }

    private fun onDeleteClick() {
        val service = DependencyProvider.domainService(this)
        // Surveys are removed before observations. Both calls are made directly from the click
        // handler before the result is set, and RESULT_OK tells the caller that its data has been
        // deleted.
        service.deleteAllSurveys()
        service.deleteAllObservations()
        setResult(Activity.RESULT_OK)
        finish()
    }

}
