/*
 * Shows the habitat types that HabitatAnalyzer scores for one survey's observations, narrowed by
 * the text typed into the filter field. onCreate sets up the list and then calls loadHabitatTypes.
 * loadHabitatTypes reads the survey id from the intent, fetches the survey and its observations,
 * fills habitatTypes once and applies the current filter. When the "selectable" extra is true,
 * tapping a row opens PickHabitatTypeDialog, and a confirmed choice is returned to the caller
 * under the "habitatType" extra. The companion builds the start intent and reads that result back.
 */
package ch.elvinix.florapp.ui.activity.habitatanalysis

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.HabitatAnalysisActivityBinding
import ch.elvinix.florapp.domain.HabitatAnalyzer
import ch.elvinix.florapp.domain.HabitatAnalyzer.ScoredHabitatType
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.PickHabitatTypeDialog
import ch.elvinix.florapp.util.Filter

class HabitatAnalysisActivity : BaseActivity() {

    /**
     * Full analysis result, filled once by loadHabitatTypes. updateFilter always filters from this
     * list and never changes it.
     */
    private val habitatTypes = mutableListOf<ScoredHabitatType>()

    private lateinit var binding: HabitatAnalysisActivityBinding

    /**
     * Only an OK result with data closes this screen. The chosen type is returned under the same
     * "habitatType" key that the companion habitatType(intent) reads. Any other result leaves the
     * list open.
     */
    private val confirmHabitatType =
        registerForDialogResult { result ->
            if (result.code == RESULT_OK && result.data != null) {
                setResult(
                    RESULT_OK,
                    Intent().putExtra(
                        "habitatType",
                        PickHabitatTypeDialog.habitatType(result.data)
                    )
                )
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to false, so without the extra the rows cannot be picked.
        val selectable = intent.getBooleanExtra("selectable", false)

        binding = HabitatAnalysisActivityBinding.inflate(layoutInflater)

        binding.filter.setOnTextChangedListener { updateFilter(it) }

        // Set before loadHabitatTypes runs, because updateList and onListItemClick cast this
        // adapter back.
        binding.list.adapter = ScoredHabitatTypeAdapter()
        if (selectable) {
            binding.list.setOnItemClickListener { _, _, position, _ ->
                onListItemClick(position)
            }
        } else {
            // A transparent selector hides the tap highlight, since rows do nothing in read-only
            // mode.
            binding.list.setSelector(android.R.color.transparent)
        }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = getString(R.string.habitat_analysis_subtitle)

        // Must run after binding is assigned, because it reads binding.filter.text.
        loadHabitatTypes()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.habitat_analysis, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            R.id.info -> {
                startActivity(HabitatAnalysisInformationActivity.intent(this))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadHabitatTypes() {
        // On API 33 and above the typed overload is used, and below it the deprecated untyped one.
        // In both cases a missing or wrongly typed extra makes the cast throw, so callers must
        // start this screen through intent().
        val surveyId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("surveyId", SurveyId::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("surveyId")
            } as SurveyId
        val service = DependencyProvider.domainService(this)
        val survey = service.survey(surveyId)
        // If the survey is not found or has no type, this returns before updateFilter. The list
        // stays empty and the views keep the visibility set by the layout.
        val habitatCode = survey?.type ?: return
        val observations = service.observations(surveyId)
        val scoredHabitatTypes = HabitatAnalyzer().analyze(habitatCode, observations)
        habitatTypes.addAll(scoredHabitatTypes)
        // Applies the text already in the filter field, so the first display matches it.
        updateFilter(binding.filter.text)
    }

    private fun onListItemClick(position: Int) {
        // The position indexes the adapter's filtered list, not habitatTypes.
        val adapter = binding.list.adapter as ScoredHabitatTypeAdapter
        val habitatType = adapter.getItem(position).habitatType
        confirmHabitatType.launch(PickHabitatTypeDialog(habitatType))
    }

    private fun updateList(habitatTypes: List<ScoredHabitatType>) {
        val empty = habitatTypes.isEmpty()
        binding.list.visibility = if (empty) View.GONE else View.VISIBLE
        binding.empty.visibility = if (empty) View.VISIBLE else View.GONE
        if (!empty) {
            (binding.list.adapter as ScoredHabitatTypeAdapter).setHabitatTypes(habitatTypes)
        }
    }

    private fun updateFilter(filterStr: String) {
        // Ids match by prefix of their numeric value, while names and alt names match anywhere
        // after normalizing. For example, "12" matches id 123 but not 412. Empty filter text
        // matches every entry, because every string starts with it.
        val filterValue = Filter.normalize(filterStr).trim()
        val result = mutableListOf<ScoredHabitatType>()
        for (habitatType in habitatTypes) {
            val idMatches = habitatType.habitatType.id.value.toString().startsWith(filterValue)
            val nameMatches =
                Filter.normalize(habitatType.habitatType.name)
                    .contains(filterValue)
            val altNameMatches = Filter.normalize(habitatType.habitatType.altName).contains(filterValue)
            if (idMatches || nameMatches || altNameMatches) {
                result.add(habitatType)
            }
        }
        // An empty result shows the empty view and hides the list. The adapter keeps its previous
        // rows while hidden.
        updateList(result)
    }

    companion object {
        /**
         * Reads the result this activity sets in confirmHabitatType. The cast throws if the extra
         * is absent.
         */
        @JvmStatic
        fun habitatType(intent: Intent): HabitatType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("habitatType", HabitatType::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("habitatType")
            } as HabitatType

        /**
         * The surveyId extra is required by loadHabitatTypes. The selectable flag controls whether
         * rows can be picked.
         */
        @JvmStatic
        fun intent(
            context: Context,
            surveyId: SurveyId,
            selectable: Boolean,
        ): Intent =
            Intent(context, HabitatAnalysisActivity::class.java)
                .putExtra("surveyId", surveyId)
                .putExtra("selectable", selectable)
    }
}
