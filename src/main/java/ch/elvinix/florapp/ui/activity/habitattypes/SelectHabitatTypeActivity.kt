/*
 * Lets the user pick a habitat type, or none, and returns it to the caller under the "habitatType"
 * extra with RESULT_OK. onCreate loads all habitat types once. Each change of the filter text
 * rebuilds the shown list from that full list through filteredHabitatTypes. An empty filter shows
 * every type behind a leading null row, while other text goes to HabitatTypeFilter. If nothing
 * remains, the empty view replaces the list. Callers build the start intent with intent() and read
 * the result with habitatType().
 */
package ch.elvinix.florapp.ui.activity.habitattypes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectHabitatTypeActivityBinding
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.filter.HabitatTypeFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils

class SelectHabitatTypeActivity : BaseActivity() {

    companion object {
        /**
         * Returns null when the extra is absent or was stored as null, which is what happens when
         * the undefined row is picked.
         */
        @JvmStatic
        fun habitatType(intent: Intent) =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getSerializableExtra("habitatType", HabitatType::class.java)
                else
                    intent.getSerializableExtra("habitatType") as? HabitatType
        @JvmStatic
        fun intent(context: Context) = Intent(context, SelectHabitatTypeActivity::class.java)
    }

    private lateinit var binding: SelectHabitatTypeActivityBinding
    /**
     * The unfiltered list from the domain service; every filter pass starts from it.
     */
    private lateinit var habitatTypes: List<HabitatType>

    private val adapter = HabitatTypeAdapter()
    private val filter = HabitatTypeFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectHabitatTypeActivityBinding.inflate(layoutInflater)
        binding.list.adapter = adapter
        binding.list.onItemClickListener = onListItemClickListener
        // Each text change reruns the filter over the full list.
        binding.filter.setOnTextChangedListener { onFilterTextChanged() }
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = getString(R.string.select_habitat_type_subtitle)
        loadHabitatTypes()
        ViewUtils.focus(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressedDispatcher.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private val onListItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val resultIntent = Intent()
        // getItem gives null for the leading undefined row, and then a null extra is returned.
        resultIntent.putExtra("habitatType", adapter.getItem(position))
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun onFilterTextChanged() {
        updateHabitatTypes()
    }

    private fun loadHabitatTypes() {
        habitatTypes = DependencyProvider.domainService(this).habitatTypes()
        updateHabitatTypes()
    }

    private fun updateHabitatTypes() {
        // Reads the current filter text, so the first call from onCreate, before any typing, uses
        // it too.
        val filteredHabitatTypes = filteredHabitatTypes(binding.filter.text)
        if (filteredHabitatTypes.isNotEmpty()) {
            adapter.updateItems(filteredHabitatTypes)
            // Scrolls back to the top after every new result.
            binding.list.setSelectionAfterHeaderView()
            binding.list.visibility = View.VISIBLE
            binding.empty.visibility = View.GONE
        } else {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        }
    }

    private fun filteredHabitatTypes(text: CharSequence): List<HabitatType?> {
        // Trimming makes whitespace-only text count as empty; for example, "  ab " is filtered as
        // "ab".
        val trimmedText = text.trim().toString()
        return if (trimmedText.isEmpty()) {
            // a leading null entry lets the user pick "undefined"
            listOf<HabitatType?>(null) + habitatTypes
        } else {
            // No null row is added on this path, so the undefined choice is not offered while
            // filtering.
            filter.filter(habitatTypes, trimmedText)
        }
    }

}
