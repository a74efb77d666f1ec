/*
 * Lets the user pick a substrate from a filterable list and returns it to the caller as a
 * serializable "substrate" extra, or null when the leading "undefined" row is picked. The caller
 * builds the launch intent with intent(), optionally passing a species group and a parent
 * substrate; onCreate reads both back, and loadSubstrates queries the domain service, sets the
 * action bar subtitle and hands the result to updateSubstrates. Typing in the filter only reruns
 * updateSubstrates over the cached list, while changing the enabled groups or the all-substrates
 * preference reloads it from the domain service. The caller reads the choice back with
 * substrate().
 */
package ch.elvinix.florapp.ui.activity.substrates

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.core.view.isGone
import androidx.core.view.isVisible

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.SelectSubstrateActivityBinding
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.filter.SubstrateFilter
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.SelectSpeciesGroupsDialog
import ch.elvinix.florapp.util.ShowcaseSequence

class SelectSubstrateActivity : BaseActivity() {

    private lateinit var binding: SelectSubstrateActivityBinding
    private val adapter = SubstrateAdapter()
    private val filter = SubstrateFilter()
    private var speciesGroupId: SpeciesGroupId? = null
    private var parentSubstrateId: SubstrateId? = null
    /**
     * Assigned only in loadSubstrates and read by updateSubstrates, so loadSubstrates must run
     * first, which onCreate does.
     */
    private lateinit var substrates: List<Substrate>
    /**
     * A species group from the intent overrides the enabled groups in loadSubstrates, so choosing
     * groups is offered only when none was passed.
     */
    private val canSelectSubstrateGroups get() = speciesGroupId === null
    /**
     * The unrestricted list is offered only when no parent substrate narrows the choice.
     */
    private val canSelectAllSubstrates get() = parentSubstrateId === null
    /**
     * Stores the chosen groups as the enabled substrate groups and reloads the list; a cancelled
     * dialog or missing data leaves the preference and the list unchanged.
     */
    private val selectGroupsAction = registerForDialogResult { result ->
        if (result.code == Activity.RESULT_OK && result.data !== null) {
            Preferences.instance(this).enabledSubstrateGroups = SelectSpeciesGroupsDialog.speciesGroups(result.data!!)
            loadSubstrates()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SelectSubstrateActivityBinding.inflate(layoutInflater)
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, position, _ -> onListItemClick(position) }
        binding.filter.setOnTextChangedListener { _ -> onFilterTextChanged() }
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // API 33 and later use the typed lookup and older versions the deprecated one; in both
        // cases a missing extra or one of another type gives null.
        speciesGroupId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("speciesGroupId", SpeciesGroupId::class.java)
        else
            @Suppress("DEPRECATION") (intent.getSerializableExtra("speciesGroupId") as? SpeciesGroupId)
        parentSubstrateId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra("parentSubstrateId", SubstrateId::class.java)
        else
            @Suppress("DEPRECATION") (intent.getSerializableExtra("parentSubstrateId") as? SubstrateId)
        // Runs after setContentView because updateSubstrates reads and toggles views in the
        // binding.
        loadSubstrates()
        ViewUtils.focus(binding.filter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_substrate, menu)

        if (canSelectSubstrateGroups) {
            // The hint points at the overflow view and is set up only when the groups item can be
            // shown.
            ViewUtils.withOverflowMenuView(this) { anchor ->
                val showcase = ShowcaseSequence(this)
                showcase.addShowcase("substrate_groups", anchor, R.string.select_substrate_hint_title, R.string.select_substrate_hint_text)
                showcase.show()
            }
        }

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.groups).isVisible = canSelectSubstrateGroups
        menu.findItem(R.id.all).isVisible = canSelectAllSubstrates
        // The checkmark mirrors the stored preference, so it follows each toggle made in
        // onToggleAllSubstrates.
        menu.findItem(R.id.all).isChecked = Preferences.instance(this).allSubstrates
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up acts as back; no result is set on this path, so the caller receives a cancelled
            // result.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.groups -> onSelectSubstrateGroups()
            R.id.all -> onToggleAllSubstrates()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun onListItemClick(position: Int) {
        val data = Intent()
        // Items are held as Any?; when no filter is set, position 0 is the null entry, so the
        // returned extra is null, meaning "undefined".
        val substrate = adapter.getItem(position) as Substrate?
        data.putExtra("substrate", substrate)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun onSelectSubstrateGroups() {
        val dialog = SelectSpeciesGroupsDialog(SelectSpeciesGroupsDialog.UsageContext.SUBSTRATE,
            Preferences.instance(this).enabledSubstrateGroups)
        selectGroupsAction.launch(dialog)
    }

    private fun onToggleAllSubstrates() {
        val preferences = Preferences.instance(this)
        // Flipping the stored value and reloading is reachable only when no parent substrate was
        // given, because the menu item is hidden otherwise.
        preferences.allSubstrates = !preferences.allSubstrates
        loadSubstrates()
    }

    private fun onFilterTextChanged() {
        updateSubstrates()
    }

    private fun loadSubstrates() {
        val preferences = Preferences.instance(this)
        // A species group passed in the intent overrides the user's enabled substrate groups; the
        // result is always a set with exactly that one id.
        val selectedSpeciesGroupIds = speciesGroupId?.let { setOf(it) } ?: preferences.enabledSubstrateGroups.toSet()
        val allSubstrates = preferences.allSubstrates
        val domainService = DependencyProvider.domainService(this)
        // With the preference on and no parent, every substrate of the selected groups is listed;
        // otherwise the parent id is passed as is, null included.
        substrates = if (canSelectAllSubstrates && allSubstrates) {
            domainService.substrates(selectedSpeciesGroupIds)
        } else {
            domainService.substrates(selectedSpeciesGroupIds, parentSubstrateId)
        }

        // Local copy so the null check smart-casts; the property itself is a var.
        val parentSubstrateId = parentSubstrateId
        if (parentSubstrateId !== null) {
            supportActionBar?.subtitle = domainService.substrate(parentSubstrateId)?.name
        } else {
            // Names of the selected groups joined by commas, for example "A, B"; an empty join
            // becomes null, which clears the subtitle.
            supportActionBar?.subtitle = domainService.speciesGroups()
                .filter { selectedSpeciesGroupIds.contains(it.id) }
                .joinToString(", ") { it.name }
                .takeIf { it.isNotEmpty() }
        }

        updateSubstrates()
    }

    private fun updateSubstrates() {
        val filterText = binding.filter.text.toString()
        val filteredSubstrates = filteredSubstrates(filterText)
        // When nothing matches, the adapter keeps its old items and only the empty view is shown;
        // an unfiltered list always has at least the null entry.
        if (filteredSubstrates.isNotEmpty()) {
            adapter.updateItems(filteredSubstrates)
            // Moves the list back to the top after new items are loaded.
            binding.list.setSelectionAfterHeaderView()
            binding.list.isVisible = true
            binding.empty.isGone = true
        } else {
            binding.list.isGone = true
            binding.empty.isVisible = true
        }
    }

    // Without a filter, a leading null entry offers the "undefined" choice
    private fun filteredSubstrates(filter: String): List<Substrate?> {
        // Text made only of spaces counts as no filter; while filtering, the null entry is left
        // out, so "undefined" cannot be picked.
        return if (filter.trim().isEmpty()) listOf(null) + substrates else this.filter.filter(substrates, filter.trim())
    }

    companion object {
        fun intent(context: Context, speciesGroupId: SpeciesGroupId?, parentSubstrateId: SubstrateId?): Intent {
            val intent = Intent(context, SelectSubstrateActivity::class.java)
            // Null ids are stored as null extras, which onCreate reads back as null.
            intent.putExtra("speciesGroupId", speciesGroupId)
            intent.putExtra("parentSubstrateId", parentSubstrateId)
            return intent
        }

        fun substrate(intent: Intent): Substrate? {
            // Reads the extra set in onListItemClick; null stands for both the "undefined" choice
            // and a missing extra.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getSerializableExtra("substrate", Substrate::class.java)
            else
                @Suppress("DEPRECATION") (intent.getSerializableExtra("substrate") as? Substrate)
        }
    }
}
