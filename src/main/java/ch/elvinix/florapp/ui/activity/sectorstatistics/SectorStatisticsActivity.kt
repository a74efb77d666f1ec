/*
 * Shows the occurrence counts and progress percentages of one occurrence sector, identified by a
 * serializable id passed in the launching intent. onCreate reads the id, looks the sector up
 * through the occurrences provider, sets the action bar title and subtitle, and then fills the
 * bound views. If no sector matches, the screen closes at once. A tappable underlined link opens a
 * fixed URL taken from resources.
 */
package ch.elvinix.florapp.ui.activity.sectorstatistics

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SectorStatisticsActivityBinding
import ch.elvinix.florapp.domain.model.OccurrenceSector
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.extension.formatCompact
import ch.elvinix.florapp.util.extension.openUrlInBrowser

class SectorStatisticsActivity : BaseActivity() {

    companion object {
        private const val EXTRA_OCCURRENCE_SECTOR_ID = "sectorId"

        /**
         * Build launch intents only here, because onCreate reads the extra under the same key and
         * casts it to OccurrenceSectorId, so a missing or different extra throws.
         */
        fun intent(context: Context, id: OccurrenceSectorId): Intent {
            return Intent(context, SectorStatisticsActivity::class.java).apply {
                putExtra(EXTRA_OCCURRENCE_SECTOR_ID, id)
            }
        }
    }

    private lateinit var binding: SectorStatisticsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SectorStatisticsActivityBinding.inflate(layoutInflater)

        // underline the link and make it clickable
        binding.link.paintFlags = binding.link.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.link.setOnClickListener { onLinkClick() }

        setContentView(binding.root)

        // From Android 13 (TIRAMISU) the typed overload is used, since the untyped one is
        // deprecated there; both paths yield the same id.
        val sectorId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_OCCURRENCE_SECTOR_ID, OccurrenceSectorId::class.java) as OccurrenceSectorId
        } else {
            intent.getSerializableExtra(EXTRA_OCCURRENCE_SECTOR_ID) as OccurrenceSectorId
        }

        val dataProvider = DependencyProvider.occurrencesProvider(this)
        val sector = dataProvider.sector(sectorId)

        // An id with no matching sector closes the screen before any action bar or view setup
        // runs.
        if (sector == null) {
            finish()
            return
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is the localized label followed by a space and the sector id's string form.
        supportActionBar?.title = getString(R.string.sector_statistics_title) + " ${sector.id}"
        supportActionBar?.subtitle = sector.name

        displaySector(sector)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation goes through the back dispatcher, so it behaves the same as a system
            // back press.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onLinkClick() {
        openUrlInBrowser(getString(R.string.sector_statistics_link_url))
    }

    private fun displaySector(sector: OccurrenceSector) {
        binding.occurrencesLast5Years.text = sector.occurrencesLast5Years.toString()
        binding.occurrencesLast10Years.text = sector.occurrencesLast10Years.toString()
        binding.occurrencesLast20Years.text = sector.occurrencesLast20Years.toString()
        binding.occurrencesSince1983.text = sector.occurrencesSince1983.toString()
        binding.occurrencesSince1967.text = sector.occurrencesSince1967.toString()
        // Progress values are formatted compactly with a percent suffix, while the counts use
        // plain toString.
        binding.progressLast5Years.text = sector.progressLast5Years.formatCompact("%")
        binding.progressLast10Years.text = sector.progressLast10Years.formatCompact("%")
        binding.progressLast20Years.text = sector.progressLast20Years.formatCompact("%")
        binding.occurrencesProbable.text = sector.occurrencesProbable.toString()
        binding.occurrencesPossible.text = sector.occurrencesPossible.toString()
    }

}
