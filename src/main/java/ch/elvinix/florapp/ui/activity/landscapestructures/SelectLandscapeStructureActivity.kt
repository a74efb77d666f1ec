/*
 * Lets the user pick one landscape structure, or none, from the list loaded from the domain
 * service, narrowed by a filter field. The full list is loaded once in onCreate, and each change
 * to the filter text re-runs updateLandscapeStructures, which either refills the adapter or shows
 * the empty view. A tap returns the chosen item as a serializable extra in a RESULT_OK result and
 * finishes the activity. The companion's landscapeStructure reads that item back from the result
 * intent.
 */
package ch.elvinix.florapp.ui.activity.landscapestructures

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectLandscapeStructureActivityBinding
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.filter.LandscapeStructureFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectLandscapeStructureActivity : BaseActivity() {

    private lateinit var binding: SelectLandscapeStructureActivityBinding

    /**
     * Assigned in loadLandscapeStructures; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var landscapeStructures: List<LandscapeStructure>
    private val adapter = LandscapeStructureAdapter()
    private val filter = LandscapeStructureFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectLandscapeStructureActivityBinding.inflate(this.layoutInflater)
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        binding.filter.setOnTextChangedListener { onFilterTextChanged() }
        setContentView(binding.root)
        super.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

        // Must come after binding and the adapter are set up, because updateLandscapeStructures
        // reads the filter text and changes the list views.
        loadLandscapeStructures()

        ViewUtils.focus(binding.filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onItemClick(position: Int) {
        val resultIntent = Intent()
        // With a blank filter, position 0 is the null entry, so a null extra here means "no
        // structure". The key must match the one read in landscapeStructure(intent).
        resultIntent.putExtra("landscapeStructure", adapter.getItem(position) as LandscapeStructure?)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun onFilterTextChanged() {
        updateLandscapeStructures()
    }

    private fun loadLandscapeStructures() {
        landscapeStructures = DependencyProvider.domainService(this).landscapeStructures()
        updateLandscapeStructures()
    }

    private fun updateLandscapeStructures() {
        val landscapeStructures = this.filteredLandscapeStructures(binding.filter.text)

        // When nothing matches, the adapter keeps its previous items and only the visibility
        // changes.
        if (landscapeStructures.isNotEmpty()) {
            adapter.updateItems(landscapeStructures)
            binding.list.setSelectionAfterHeaderView()
            binding.list.visibility = View.VISIBLE
            binding.empty.visibility = View.GONE
        } else {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        }
    }

    private fun filteredLandscapeStructures(filter: String): List<LandscapeStructure?> {
        val currentFilter = filter.trim()

        // A blank or whitespace-only filter lists every structure after a leading null entry. Any
        // other filter lists only the matches, without the null entry, so "none" can be picked
        // only while the filter is blank.
        return if (currentFilter.isEmpty()) {
            // add null item to allow to choose none
            listOf<LandscapeStructure?>(null) + landscapeStructures
        } else {
            this.filter.filter(landscapeStructures, currentFilter)
        }
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, SelectLandscapeStructureActivity::class.java)
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        fun landscapeStructure(intent: Intent): LandscapeStructure? {
            // API 33 and later use the type-checked getSerializableExtra. Older versions use the
            // deprecated form with a safe cast, so a missing or mismatched extra yields null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("landscapeStructure", LandscapeStructure::class.java)
            } else {
                intent.getSerializableExtra("landscapeStructure") as? LandscapeStructure?
            }
        }
    }
}
