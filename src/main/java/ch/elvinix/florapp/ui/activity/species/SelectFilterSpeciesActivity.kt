/*
 * Lets the user pick one species out of a set passed in by the caller and returns it as the
 * activity result. intent() sends only the species ids; loadSpecies reloads the full species and
 * all species groups on a background thread, then fills the list on the UI thread. updateItems
 * narrows allSpecies to the selected groups and the filter text, and it runs again on each text
 * change and each group choice from the dialog. A tapped row's species goes back in the "species"
 * extra, which the caller reads with species(). updateItems depends on allSpecies and
 * selectedGroups, so it can only work once loadSpecies has set both.
 */
package ch.elvinix.florapp.ui.activity.species

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SelectSpeciesActivityBinding
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.filter.SpeciesFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.SelectSpeciesGroupsDialog
import ch.elvinix.florapp.util.ShowcaseSequence
import kotlin.concurrent.thread

class SelectFilterSpeciesActivity : BaseActivity() {

    companion object {

        /**
         * Reads the species that onListItemClick put into the result intent. From Android 13
         * (TIRAMISU) on it uses the type-checked overload; on earlier versions it uses the
         * deprecated untyped call and a cast.
         */
        fun species(intent: Intent): Species {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("species", Species::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("species") as Species
            }
        }

        /**
         * Only the ids go into the intent, as an int array; loadSpecies looks up the full Species
         * objects again from the domain service.
         */
        fun intent(context: Context, speciesList: Set<Species>): Intent {
            return Intent(context, SelectFilterSpeciesActivity::class.java).apply {
                putExtra("speciesIds", speciesList.map { it.id.value }.toIntArray())
            }
        }

    }

    private lateinit var binding: SelectSpeciesActivityBinding
    private val filter = SpeciesFilter()
    private lateinit var allSpecies: List<Species>
    /**
     * Holds exactly what the list shows, so a clicked position indexes straight into it.
     */
    private lateinit var filteredSpecies: List<Species>
    private lateinit var selectedGroups: Set<SpeciesGroupId>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectSpeciesActivityBinding.inflate(layoutInflater)
        binding.filter.setOnTextChangedListener { onFilterTextChanged() }
        binding.list.setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }
        binding.list.adapter = SpeciesAdapter(true)
        // Group selection is reached through the options menu instead, so the inline group views
        // stay hidden.
        binding.speciesGroupsHint.visibility = View.GONE
        binding.speciesGroupsLabel.visibility = View.GONE
        binding.speciesGroups.visibility = View.GONE
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loadSpecies()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_species, menu)
        ViewUtils.withOverflowMenuView(this) { view ->
            ShowcaseSequence(this).apply {
                addShowcase(
                    "menu",
                    view,
                    R.string.select_species_groups_hint_title,
                    R.string.select_species_groups_hint_text
                )
                show()
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.references).isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            R.id.groups -> {
                // selectedGroups is only set once loading finishes, so tapping the groups item
                // before that does nothing, yet the tap is still reported as handled.
                if (::selectedGroups.isInitialized) {
                    selectSpeciesGroupsAction.launch(
                        SelectSpeciesGroupsDialog(
                            SelectSpeciesGroupsDialog.UsageContext.OBSERVATION,
                            selectedGroups
                        )
                    )
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onFilterTextChanged() {
            updateItems()
    // Scrolls the list back to the top after each refilter.
    binding.list.setSelectionAfterHeaderView()
    }

    private fun onListItemClick(position: Int) {
        val intent = Intent()
        // The adapter gets no recent or target species here, so a list position maps one to one
        // onto filteredSpecies.
        intent.putExtra("species", filteredSpecies[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadSpecies() {
        binding.content.visibility = View.GONE
        binding.loader.visibility = View.VISIBLE
        // The domain queries run off the main thread; the views and fields they feed are only
        // touched inside runOnUiThread.
        thread {
            val domainService = DependencyProvider.domainService(this)
            intent.getIntArrayExtra("speciesIds")?.let { speciesIds ->
                allSpecies = domainService.species(speciesIds.map { SpeciesId(it) })
                    .sortedBy { it.name }
            }
            // Initially all species groups are selected
            val groups = domainService.speciesGroups().map { it.id }.toHashSet()
            runOnUiThread {
                selectedGroups = groups
                updateItems()

                binding.content.visibility = View.VISIBLE
                binding.loader.visibility = View.GONE

                ViewUtils.focus(binding.filter)
            }
        }
    }

    private fun updateItems() {
        // Leading and trailing spaces are dropped, so "  oak " filters the same as "oak".
        val filterConstraint = binding.filter.text.toString().trim()
        val species = mutableListOf<Species>()
        for (species_ in allSpecies) {
            if (species_.speciesGroup.id in selectedGroups) {
                species.add(species_)
            }
        }
        val filtered = filter.filter(species, filterConstraint, { it })

        // When nothing matches, the adapter is not updated; its old rows stay behind the hidden
        // list, and the empty view is shown instead.
        if (filtered.isEmpty()) {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        } else {
            binding.list.visibility = View.VISIBLE
            (binding.list.adapter as SpeciesAdapter).updateItems(filtered, emptyList(), null)
            binding.empty.visibility = View.GONE
        }

        filteredSpecies = filtered
    }

    /**
     * Replaces the group set and refilters only when the dialog returns RESULT_OK with data. A
     * cancelled dialog keeps the current groups.
     */
    private val selectSpeciesGroupsAction =
        registerForDialogResult { event ->
            if (event.code == RESULT_OK && event.data != null) {
                selectedGroups = SelectSpeciesGroupsDialog.speciesGroups(event.data)
                updateItems()
            }
        }

}
