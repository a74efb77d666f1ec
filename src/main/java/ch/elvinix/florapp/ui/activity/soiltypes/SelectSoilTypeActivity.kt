/*
 * Activity that lets the user pick one soil type from a filterable list and hands it back as an
 * activity result. onCreate wires the adapter and the filter box, loads all soil types once from
 * the domain service, and each text change re-filters that cached list. An empty filter puts a
 * null row first, meaning no soil type, and tapping any row returns that item, null included,
 * under the "soilType" extra with RESULT_OK. Callers build the launch intent and read the result
 * through the companion helpers, which use the same extra key.
 */
package ch.elvinix.florapp.ui.activity.soiltypes

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectSoilTypeActivityBinding
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.filter.SoilTypeFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectSoilTypeActivity : BaseActivity() {
    private val adapter = SoilTypeAdapter()
    private val filter = SoilTypeFilter()

    private lateinit var binding: SelectSoilTypeActivityBinding
    /**
     * Assigned in loadSoilTypes during onCreate, and every filter pass reads this cached list
     * instead of querying the service again.
     */
    private lateinit var soilTypes: List<SoilType>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SelectSoilTypeActivityBinding.inflate(layoutInflater)

        binding.list.setAdapter(adapter)
        binding.list.setOnItemClickListener { _, _, index, _ -> onListItemClick(index) }

        binding.filter.setOnTextChangedListener { onFilterTextChanged() }

        setContentView(binding.root)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Has to run after binding is set, because updateSoilTypes reads the filter text from it.
        loadSoilTypes()
        ViewUtils.focus(binding.filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun onListItemClick(index: Int) {
        val intent = Intent()
        // Choosing the leading null row stores a null extra, which getSoilType then returns as
        // null.
        intent.putExtra("soilType", adapter.getItem(index) as SoilType?)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun onFilterTextChanged() {
        updateSoilTypes()
    }

    private fun loadSoilTypes() {
        soilTypes = DependencyProvider.domainService(this).soilTypes()
        updateSoilTypes()
    }

    private fun updateSoilTypes() {
        val filteredSoilTypes = filteredSoilTypes(binding.filter.text)
        // When nothing matches, the adapter keeps its previous items; only the list is hidden and
        // the empty view shown.
        if (filteredSoilTypes.isNotEmpty()) {
            adapter.updateItems(filteredSoilTypes)
            // Scrolls back to the top so a new filter result is viewed from its first row.
            binding.list.setSelectionAfterHeaderView()
            binding.list.visibility = View.VISIBLE
            binding.empty.visibility = View.GONE
        } else {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        }
    }

    private fun filteredSoilTypes(inputText: String): List<SoilType?> {
        // Whitespace-only input counts as empty and shows the full list, whereas filtered results
        // never contain the null row.
        val filter = inputText.trim()
        return if (filter.isEmpty()) {
            // The leading null entry stands for "no soil type"
            listOf<SoilType?>(null) + soilTypes
        } else {
            this.filter.filter(soilTypes, filter)
        }
    }

    companion object {
        @JvmStatic
        fun getIntent(context: Context): Intent {
            return Intent(context, SelectSoilTypeActivity::class.java)
        }

        @JvmStatic
        fun getSoilType(intent: Intent): SoilType? {
            // API 33 and later use the typed overload, while older versions use a safe cast that
            // gives null for a missing extra or one of another type.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("soilType", SoilType::class.java)
            } else {
                intent.getSerializableExtra("soilType") as? SoilType
            }
        }
    }
}
