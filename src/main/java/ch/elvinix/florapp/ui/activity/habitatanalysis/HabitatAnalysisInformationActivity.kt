/*
 * Shows an explanatory text about habitat analysis, taken from a string resource and rendered by
 * MarkdownRenderer into the text view. It is started through the companion intent(), and its only
 * menu handling is the up button.
 */
package ch.elvinix.florapp.ui.activity.habitatanalysis

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.HabitatAnalysisInformationActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.MarkdownRenderer

class HabitatAnalysisInformationActivity : BaseActivity() {

    private lateinit var binding: HabitatAnalysisInformationActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = MarkdownRenderer().render(getString(R.string.habitat_analysis_information_text))
        binding = HabitatAnalysisInformationActivityBinding.inflate(layoutInflater)
        binding.text.text = text
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up is routed through the back dispatcher, so it acts exactly like back and returns
            // to the screen that started this one.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun intent(context: Context): Intent =
            Intent(context, HabitatAnalysisInformationActivity::class.java)
    }
}
