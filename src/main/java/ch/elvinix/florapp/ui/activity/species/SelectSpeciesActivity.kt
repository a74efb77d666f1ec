/*
 * Lets the user pick a species from a searchable list and either return it to the caller or go on
 * to create an observation with it. The caller's intent decides the flow: mode, usage context, an
 * optional fixed species list, target species and an optional time, location and pictures.
 * loadSpecies fills allSpecies and recentSpecies on a worker thread, then updateItems shows the
 * full or filtered list on the UI thread. A tap on a list item, or on a reference button plus the
 * typed text, ends in one of three result shapes that the companion readers decode: a species, a
 * species with an original name, or an observation id.
 */
package ch.elvinix.florapp.ui.activity.species

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.IntentCompat
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.SelectSpeciesActivityBinding
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.filter.SpeciesFilter
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.SelectReferencesDialog
import ch.elvinix.florapp.ui.dialog.SelectSpeciesGroupsDialog
import ch.elvinix.florapp.util.ShowcaseSequence
import java.util.Date
import kotlin.concurrent.thread

class SelectSpeciesActivity : BaseActivity() {
    /**
     * SELECT returns the chosen species to the caller; CREATE_OBSERVATION opens the observation
     * screen and returns the id of the observation it creates.
     */
    private enum class Mode { SELECT, CREATE_OBSERVATION }

    /**
     * Passed to the caller and mapped to the groups dialog's own enum; in loadSpecies a SURVEY
     * context drops mushrooms from the enabled groups.
     */
    enum class UsageContext { OBSERVATION, SURVEY }

    private val filter = SpeciesFilter()

    private lateinit var mode: Mode

    private lateinit var usageContext: UsageContext

    private var targetSpecies: Species? = null
    /**
     * Non-null only when the caller supplied a fixed list of species ids; loadSpecies then ignores
     * the reference and group preferences, and the options menu hides both entries.
     */
    private var availableSpecies: List<SpeciesId>? = null

    /**
     * Guards updateItems until the first load has assigned the lateinit lists; reading them
     * earlier would throw.
     */
    private var loaded = false
    /**
     * True only when no fixed species list was given, so the extra options in the empty state are
     * offered just for the full catalogue.
     */
    private var hasExtendedEmptyOptions = false

    private lateinit var recentSpecies: List<Species>
    private lateinit var allSpecies: List<Species>

    private lateinit var binding: SelectSpeciesActivityBinding

    /**
     * The activity finishes whatever the outcome, so cancelling the observation screen also closes
     * this one. Only an OK result with data forwards the new observation id under "observation";
     * otherwise the activity's default cancelled result stands.
     */
    private val createObservationAction = registerForActivityResult { result ->
        val intent = result.data
        if (result.resultCode == Activity.RESULT_OK && intent != null) {
            val resultIntent = Intent()
            resultIntent.putExtra("observation", ObservationActivity.observationId(intent))
            setResult(Activity.RESULT_OK, resultIntent)
        }

        finish()
    }

    /**
     * Handles the original-name screen opened by a reference button. In SELECT mode it returns
     * both the species and the original name. In create mode it passes them on to
     * createObservation. A cancel or missing data closes this screen too.
     */
    private val defineOriginalSpeciesAction = registerForActivityResult { result ->
        val intent = result.data
        if (result.resultCode == Activity.RESULT_OK && intent != null) {
            val species = OriginalSpeciesActivity.species(intent)
            val originalSpecies = OriginalSpeciesActivity.originalSpecies(intent)

            if (mode == Mode.SELECT) {
                val resultIntent = Intent()
                resultIntent.putExtra("species", species)
                resultIntent.putExtra("originalSpecies", originalSpecies)

                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            } else {
                createObservation(species, originalSpecies)
            }
        } else {
            finish()
        }
    }

    /**
     * On OK, reloads the species and rebuilds the reference buttons so both reflect the newly
     * selected references.
     */
    private val selectReferencesAction = registerForDialogResult { result ->
        if (result.code == RESULT_OK) {
            loadSpecies()
            addSpeciesGroupButtons()
        }
    }

    private val selectSpeciesGroupsAction = registerForDialogResult { result ->
        if (result.code == RESULT_OK && result.data != null) {
            val speciesGroups = SelectSpeciesGroupsDialog.speciesGroups(result.data!!)
            // The groups are saved before loadSpecies runs because the worker thread reads them
            // back from Preferences.
            Preferences.instance(this).enabledSpeciesGroups = speciesGroups
            loadSpecies()
            addSpeciesGroupButtons()
        }
    }

    /**
     * Picks the create intent by the "time" extra. Only the four-argument createObservationIntent
     * stores time, location and pictures, so a non-null time means the pictures list is present as
     * well. A null time, for example from the target-species factory, takes the branch that uses
     * targetSpecies.
     */
    private fun createObservation(species: Species, originalSpeciesName: String?) {
        val intent = getIntent()
        val time = IntentCompat.getSerializableExtra(
            intent,
            "time",
            Date::class.java
        ) as Date?
        if (time != null) {
            val location = IntentCompat.getSerializableExtra(
                intent,
                "location",
                LocationInfo::class.java
            ) as LocationInfo?
            @Suppress("UNCHECKED_CAST")
            val pictures = IntentCompat.getSerializableExtra(
                intent,
                "pictures",
                ArrayList::class.java
            ) as ArrayList<Picture>

            val createIntent = ObservationActivity.getCreateIntent(
                this@SelectSpeciesActivity,
                species,
                originalSpeciesName,
                time,
                location,
                pictures,
                true
            )

            createObservationAction.launch(createIntent)
        } else {
            val createIntent = ObservationActivity.getCreateIntent(
                this@SelectSpeciesActivity,
                species,
                originalSpeciesName,
                targetSpecies,
                true
            )

            createObservationAction.launch(createIntent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Buttons and listeners are set up before the extras are read. That is safe because the
        // click handlers read mode only when a click happens.
        binding = SelectSpeciesActivityBinding.inflate(getLayoutInflater())

        binding.filter.setOnTextChangedListener{ onFilterTextChanged() }

        binding.list.setOnItemClickListener { parent, view, position, id -> onListItemClick(position) }
        binding.list.setAdapter(SpeciesAdapter(Flavor.isFlorApp))

        addSpeciesGroupButtons()

        setContentView(binding.getRoot())

        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }

        // Both "mode" and "usageContext" are cast as non-null, so the activity must be started
        // through one of the companion factories, which always set them.
        mode = IntentCompat.getSerializableExtra(
            getIntent(),
            "mode",
            Mode::class.java
        ) as Mode
        usageContext = IntentCompat.getSerializableExtra(
            getIntent(),
            "usageContext",
            UsageContext::class.java
        ) as UsageContext
        @Suppress("UNCHECKED_CAST")
        this.availableSpecies = IntentCompat.getSerializableExtra(
            getIntent(),
            "availableSpecies",
            ArrayList::class.java
        ) as List<SpeciesId>?
        this.targetSpecies = IntentCompat.getSerializableExtra(
            getIntent(),
            "targetSpecies",
            Species::class.java
        ) as Species?
        hasExtendedEmptyOptions = this.availableSpecies == null

        // Runs last because the worker reads availableSpecies and usageContext, which must already
        // be assigned.
        loadSpecies()
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.select_species, menu)
        // References and groups only affect loading when there is no fixed species list, so both
        // entries are hidden otherwise.
        menu!!.findItem(R.id.references).setVisible(availableSpecies == null)
        menu.findItem(R.id.groups).setVisible(availableSpecies == null)

        // Once the overflow menu view exists, a one-time hint keyed "menu" is anchored on it.
        ViewUtils.withOverflowMenuView(this) {
            val showcase = ShowcaseSequence(this)
            showcase.addShowcase(
                "menu",
                it,
                R.string.select_species_full_hint_title,
                R.string.select_species_full_hint_text
            )
            showcase.show()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        if (itemId == R.id.references) {
            selectReferencesAction.launch(SelectReferencesDialog())
            return true
        }

        if (itemId == R.id.groups) {
            // The local name shadows the field; it carries the dialog's enum, converted from this
            // activity's usage context.
            val usageContext = if (usageContext == UsageContext.OBSERVATION)
                SelectSpeciesGroupsDialog.UsageContext.OBSERVATION
            else
                SelectSpeciesGroupsDialog.UsageContext.SURVEY

            val enabledSpeciesGroups = Preferences.instance(this).enabledSpeciesGroups
            selectSpeciesGroupsAction.launch(
                SelectSpeciesGroupsDialog(usageContext, enabledSpeciesGroups)
            )
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Text typed before the first load completes is not lost: the runOnUiThread block calls
     * updateItems, which reads the current filter text.
     */
    private fun onFilterTextChanged() {
        if (!loaded) {
            return
        }

        updateItems()
        // Scrolls back to the first item after any header so the best match is visible after each
        // keystroke.
        binding.list.setSelectionAfterHeaderView()
    }

    private fun onListItemClick(position: Int) {
        // The position is resolved through the adapter, which holds the list currently shown:
        // full, or filtered.
        val species = (binding.list.getAdapter() as SpeciesAdapter).getItem(position)

        if (mode == Mode.SELECT) {
            val resultIntent = Intent()
            resultIntent.putExtra("species", species)

            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            // A plain list pick has no original name, so null is passed.
            createObservation(species, null)
        }
    }

    /**
     * The content is hidden behind the loader while the lists are rebuilt. The same method is
     * called again after the references or groups change.
     */
    private fun loadSpecies() {
        binding.content.setVisibility(View.GONE)
        binding.loader.setVisibility(View.VISIBLE)

        thread {
            val service = DependencyProvider.domainService(this)

            // Copied into a local so the null check smart-casts; the field itself is a mutable
            // var.
            val availableSpecies = this.availableSpecies

            if (availableSpecies == null) {
                val preferences = Preferences.instance(this)
                val references = preferences.references
                // Mushrooms are only offered when recording observations
                val speciesGroups = preferences.enabledSpeciesGroups
                    .filter { speciesGroup -> usageContext == UsageContext.OBSERVATION || speciesGroup != SpeciesGroup.MUSHROOMS }
                    .toHashSet()

                allSpecies = service.species(references, speciesGroups)

                if (Flavor.isInvasivApp) {
                    // sortedByDescending is stable, so the service order is kept among species
                    // with equal invasiveNeophyte values.
                    allSpecies = allSpecies.sortedByDescending { it.invasiveNeophyte }
                }

                // DAY_SINCE_LAST_USE is 24 * 60 * 60 = 86,400 seconds, one day.
                recentSpecies = service.recentlyUsedSpecies(speciesGroups, DAY_SINCE_LAST_USE, 10)
            } else {
                allSpecies = service.species(availableSpecies)
                // A fixed list has no recent section and is ordered by normalizedName rather than
                // service order.
                allSpecies = allSpecies.sortedBy { it.normalizedName }
                recentSpecies = listOf()
            }

            // The views and the loaded flag are only touched on the UI thread; focusing the filter
            // lets the user type at once.
            runOnUiThread {
                loaded = true

                updateItems()

                binding.content.setVisibility(View.VISIBLE)
                binding.loader.setVisibility(View.GONE)

                ViewUtils.focus(binding.filter)
            }
        }
    }

    /**
     * The filter text is trimmed, so input of only spaces counts as empty. Empty input shows all
     * species together with the recent list and the target species. Any other text shows only the
     * matches, with no recent section and no target.
     */
    private fun updateItems() {
        val filterText = binding.filter.text.trim().toString()

        if (filterText.isEmpty()) {
            binding.list.setVisibility(View.VISIBLE)
            val adapter = binding.list.getAdapter() as SpeciesAdapter
            adapter.updateItems(
                allSpecies,
                recentSpecies,
                targetSpecies)
            binding.empty.setVisibility(View.GONE)
            return
        }

        var items =
            filter.filter<Species>(allSpecies, filterText) { s: Species -> s }

        if (Flavor.isInvasivApp) {
            // Matches are reordered by invasiveNeophyte; the stable sort keeps the filter's order
            // within each group.
            items = items.sortedByDescending { it.invasiveNeophyte }
        }

        // No matches: the list is swapped for the empty view, and its extended options depend on
        // hasExtendedEmptyOptions.
        if (items.isEmpty()) {
            binding.list.setVisibility(View.GONE)
            binding.empty.setVisibility(View.VISIBLE)
            binding.extendedEmptyOptions.setVisibility(if (hasExtendedEmptyOptions) View.VISIBLE else View.GONE)
            return
        }

        binding.list.setVisibility(View.VISIBLE)
        val adapter = binding.list.getAdapter() as SpeciesAdapter
        adapter.updateItems(
            items,
            emptyList(),
            null)
        binding.empty.setVisibility(View.GONE)
    }

    /**
     * Builds one button per selected reference. A button lets the user record the trimmed filter
     * text as an original name against that reference's root species.
     */
    private fun addSpeciesGroupButtons() {
        // Cleared first so repeated calls after dialog results do not add duplicate buttons.
        binding.speciesGroups.removeAllViews()

        val service = DependencyProvider.domainService(this)
        val references = service.references()

        val selectedReferenceIds = Preferences.instance(this).references

        // Stored ids with no matching reference from the service are dropped silently.
        val selectedReferences = selectedReferenceIds
            .mapNotNull { id -> references.firstOrNull { r -> r.id == id } }

        // Buttons are ordered by reference id value, not by the order stored in preferences.
        for (reference in selectedReferences.sortedBy { r -> r.id.value }) {
            val button = AppCompatButton(this)
            button.setText(reference.speciesGroup.name)
            button.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            button.setOnClickListener {
                // The root species is looked up at click time. If it is missing, the activity
                // closes without setting a result.
                val species = service.species(reference.rootSpecies)

                if (species == null) {
                    finish()
                    return@setOnClickListener
                }

                // The text is read when the button is clicked, so whatever the user has typed by
                // then becomes the original name.
                val originalSpecies = binding.filter.text.trim().toString()

                if (mode == Mode.SELECT) {
                    val intent =
                        OriginalSpeciesActivity.intent(this, species, originalSpecies, null)
                    defineOriginalSpeciesAction.launch(intent)
                } else {
                    val intent = OriginalSpeciesActivity.createObservationIntent(
                        this,
                        species,
                        originalSpecies,
                        null
                    )
                    defineOriginalSpeciesAction.launch(intent)
                }
            }
            binding.speciesGroups.addView(button)
        }
    }

    companion object {
        /**
         * Used only by loadSpecies, as the second argument to recentlyUsedSpecies.
         */
        private const val DAY_SINCE_LAST_USE = 24 * 60 * 60

        @JvmStatic
        fun intent(
            context: Context?,
            usageContext: UsageContext,
            targetSpecies: Species?
        ): Intent {
            val intent = Intent(context, SelectSpeciesActivity::class.java)
            intent.putExtra("mode", Mode.SELECT)
            intent.putExtra("usageContext", usageContext)
            intent.putExtra("targetSpecies", targetSpecies)

            return intent
        }

        /**
         * Restricts the choice to the given ids, always in OBSERVATION context. The list is copied
         * into an ArrayList so it can be stored as a serializable extra.
         */
        fun intent(context: Context?, availableSpecies: List<SpeciesId>): Intent {
            val intent = Intent(context, SelectSpeciesActivity::class.java)
            intent.putExtra("mode", Mode.SELECT)
            intent.putExtra("usageContext", UsageContext.OBSERVATION)
            intent.putExtra("availableSpecies", ArrayList(availableSpecies))

            return intent
        }

        /**
         * Create mode without time, location or pictures, so createObservation takes the
         * targetSpecies branch.
         */
        fun createObservationIntent(
            context: Context?,
            usageContext: UsageContext,
            targetSpecies: Species?
        ): Intent {
            val intent = Intent(context, SelectSpeciesActivity::class.java)
            intent.putExtra("mode", Mode.CREATE_OBSERVATION)
            intent.putExtra("usageContext", usageContext)
            intent.putExtra("targetSpecies", targetSpecies)

            return intent
        }

        /**
         * Create mode carrying capture data. The pictures are copied into an ArrayList to be
         * stored as a serializable extra. If time is null, createObservation ignores location and
         * pictures.
         */
        fun createObservationIntent(
            context: Context?,
            time: Date?,
            location: LocationInfo?,
            pictures: List<Picture>
        ): Intent {
            val intent = Intent(context, SelectSpeciesActivity::class.java)
            intent.putExtra("mode", Mode.CREATE_OBSERVATION)
            intent.putExtra("usageContext", UsageContext.OBSERVATION)
            intent.putExtra("time", time)
            intent.putExtra("location", location)
            intent.putExtra("pictures", ArrayList(pictures))

            return intent
        }

        @JvmStatic
        fun species(intent: Intent): Species {
            return IntentCompat.getSerializableExtra(
                intent,
                "species",
                Species::class.java
            ) as Species
        }

        @JvmStatic
        fun originalSpecies(intent: Intent): String? {
            return intent.getStringExtra("originalSpecies")
        }

        /**
         * Reads the id that createObservationAction forwards on an OK result from a create run.
         */
        fun observationId(intent: Intent): ObservationId {
            return IntentCompat.getSerializableExtra(
                intent,
                "observation",
                ObservationId::class.java
            ) as ObservationId
        }
    }
}
