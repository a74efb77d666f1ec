/*
 * Starts from a species and an optional original name passed in the intent. The user can change
 * the name by typing it in EditTextDialog or by taking it from SelectOriginalSpeciesDialog, and
 * the screen is redrawn after each change. displayOriginalSpecies is the one place that turns the
 * current name into the shown text, the error line and the enabled state of both buttons, and
 * onDoneClick checks the same length rule again before returning. The mode only chooses which
 * button is visible. The result uses the same "species" and "originalSpecies" keys as the launch
 * intent, so the companion readers species() and originalSpecies() work on either intent.
 */
package ch.elvinix.florapp.ui.activity.species

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.IntentCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.OriginalSpeciesActivityBinding
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.EditTextDialog
import ch.elvinix.florapp.ui.dialog.SelectOriginalSpeciesDialog
import ch.elvinix.florapp.util.extension.openUrlInBrowser
import ch.elvinix.florapp.util.extension.trimToNull

/**
 * Records a name that matched no species under a chosen species (the root species of a reference
 * group). The user confirms or edits the original name; the result carries both.
 */
class OriginalSpeciesActivity : BaseActivity() {
    /**
     * The two modes differ only in which done button is shown; both produce the same result.
     */
    private enum class Mode { SELECT, CREATE_OBSERVATION }

    private lateinit var binding: OriginalSpeciesActivityBinding

    /**
     * Set in onCreate from the "mode" extra; the cast there fails if the extra is absent.
     */
    private lateinit var mode: Mode

    private lateinit var species: Species

    /**
     * May be null or blank. isValid decides whether it can be returned.
     */
    private var originalSpecies: String? = null

    /**
     * A cancelled dialog leaves the current name unchanged.
     */
    private val editOriginalSpeciesAction = registerForDialogResult { result ->
        if (result.code == RESULT_OK && result.data != null) {
            // The !! follows the null check above.
            originalSpecies = EditTextDialog.value(result.data!!)
            displayOriginalSpecies()
        }
    }

    private val selectOriginalSpeciesAction = registerForDialogResult { result ->
        if (result.code == RESULT_OK && result.data != null) {
            // The name taken from the dialog goes through the same display and validation as a
            // typed one.
            originalSpecies = SelectOriginalSpeciesDialog.originalSpecies(result.data!!)
            displayOriginalSpecies()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OriginalSpeciesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both extras are required; a missing one fails its cast.
        mode = IntentCompat.getSerializableExtra(intent, "mode", Mode::class.java) as Mode
        species = IntentCompat.getSerializableExtra(intent, "species", Species::class.java) as Species
        // An edited name survives recreation; otherwise the name passed in is the starting point.
        originalSpecies = if (savedInstanceState != null)
            // When restoring, a saved null stays null and does not fall back to the launch extra.
            savedInstanceState.getString("originalSpecies")
        else
            intent.getStringExtra("originalSpecies")

        // Does nothing without a URL; displaySpecies also hides the button in that case.
        binding.speciesInfo.setOnClickListener { species.infoUrl?.let { openUrlInBrowser(it) } }
        binding.originalSpeciesGroup.setOnClickListener { onOriginalSpeciesClick() }
        binding.copyOriginalSpecies.setOnClickListener {
            selectOriginalSpeciesAction.launch(SelectOriginalSpeciesDialog())
        }
        binding.selectSpecies.setOnClickListener { onDoneClick() }
        binding.createObservation.setOnClickListener { onDoneClick() }

        // Only one of the two buttons is shown; both return the same result.
        binding.selectSpecies.visibility = if (mode == Mode.SELECT) View.VISIBLE else View.GONE
        binding.createObservation.visibility =
            if (mode == Mode.CREATE_OBSERVATION) View.VISIBLE else View.GONE
        // The copy button appears only when the domain service reports that original species are
        // available.
        binding.copyOriginalSpecies.visibility =
            if (DependencyProvider.domainService(this).hasOriginalSpecies()) View.VISIBLE else View.GONE

        // Runs after the listeners and visibilities are set; displayOriginalSpecies sets the
        // enabled state, which overrides the default enabled state of the buttons.
        displaySpecies()
        displayOriginalSpecies()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("originalSpecies", originalSpecies)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun displaySpecies() {
        binding.speciesName.text = species.name
        binding.speciesAltName.text = species.altName
        binding.speciesAltName.visibility =
            if (species.altName.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.speciesInfo.visibility = if (species.infoUrl != null) View.VISIBLE else View.GONE
    }

    private fun displayOriginalSpecies() {
        val originalSpecies = originalSpecies
        // Blank text shows a dash, like the other optional text rows.
        binding.originalSpecies.text = if (originalSpecies.isNullOrBlank()) "—" else originalSpecies

        // The name is kept with the observation only if it has the minimum length, so a shorter
        // one cannot be confirmed.
        val valid = isValid(originalSpecies)
        // The range's first value is the minimum length. For a range of 3..100, "{length}" in the
        // message becomes 3.
        val minLength = Observation.originalSpeciesLengthRange.first
        // The message is filled in on every call, even while the error line is hidden.
        binding.originalSpeciesError.text =
            getString(R.string.edit_text_min_length).replace("{length}", minLength.toString())
        binding.originalSpeciesError.visibility = if (valid) View.GONE else View.VISIBLE
        // Both buttons are updated, even though only one of them is visible.
        binding.selectSpecies.isEnabled = valid
        binding.createObservation.isEnabled = valid
    }

    private fun onOriginalSpeciesClick() {
        val range = Observation.originalSpeciesLengthRange
        // The dialog enforces both ends of the length range. The last argument is the maximum,
        // which isValid does not check.
        editOriginalSpeciesAction.launch(
            EditTextDialog(R.string.observation_original_species, originalSpecies, false, range.first, range.last)
        )
    }

    private fun onDoneClick() {
        val originalSpecies = originalSpecies
        // Repeats the check that disables the buttons, so a click can never return a name that is
        // too short.
        if (!isValid(originalSpecies)) {
            return
        }

        val resultIntent = Intent()
        resultIntent.putExtra("species", species)
        // The name is trimmed before it is returned.
        resultIntent.putExtra("originalSpecies", originalSpecies!!.trim())
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * A null name counts as length 0.
     */
    private fun isValid(originalSpecies: String?): Boolean =
        (originalSpecies.trimToNull()?.length ?: 0) >= Observation.originalSpeciesLengthRange.first

    companion object {

        /**
         * [targetSpecies] is the species a mission looks for, as in the other species screens;
         * null when there is none.
         */
        @Suppress("UNUSED_PARAMETER")
        fun intent(
            context: Context?,
            species: Species,
            originalSpecies: String?,
            targetSpecies: Species?
        ): Intent = intent(context, Mode.SELECT, species, originalSpecies)

        /**
         * Same as intent() except that the create-observation button is shown instead of the
         * select button.
         */
        @Suppress("UNUSED_PARAMETER")
        fun createObservationIntent(
            context: Context?,
            species: Species,
            originalSpecies: String?,
            targetSpecies: Species?
        ): Intent = intent(context, Mode.CREATE_OBSERVATION, species, originalSpecies)

        /**
         * The context may be null; it is passed to the Intent constructor unchanged.
         */
        private fun intent(context: Context?, mode: Mode, species: Species, originalSpecies: String?): Intent {
            val intent = Intent(context, OriginalSpeciesActivity::class.java)
            intent.putExtra("mode", mode)
            intent.putExtra("species", species)
            intent.putExtra("originalSpecies", originalSpecies)

            return intent
        }

        /**
         * Reads the species from a result or launch intent; the cast fails if the species is
         * absent.
         */
        fun species(intent: Intent): Species {
            return IntentCompat.getSerializableExtra(
                intent,
                "species",
                Species::class.java
            ) as Species
        }

        /**
         * Null when the intent has no name.
         */
        fun originalSpecies(intent: Intent): String? {
            return intent.getStringExtra("originalSpecies")
        }
    }
}
