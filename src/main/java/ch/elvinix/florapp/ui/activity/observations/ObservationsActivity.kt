/*
 * Shows a list of observations, limited to the IDs passed in the launching intent when there are
 * any, and lets the user filter, sort, open or add entries. The view model owns all list state and
 * publishes it as a State that onCreate observes. Each State is drawn by one show method, which
 * sets every view's visibility and invalidates the options menu so that onPrepareOptionsMenu reads
 * the new canSort and canSelectSpeciesGroup flags. Results from the detail, survey, species and
 * group screens come back through registered launchers and become viewModel update calls. On
 * finish the activity returns RESULT_OK only if the view model reports a change.
 */
package ch.elvinix.florapp.ui.activity.observations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ObservationsActivityBinding
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.SortOrder
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.surveyobservation.SurveyObservationActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.SelectSpeciesGroupDialog
import ch.elvinix.florapp.util.extension.viewModels

class ObservationsActivity : BaseActivity() {

    companion object {
        fun intent(context: Context) =
            Intent(context, ObservationsActivity::class.java)

        /**
         * Stores the IDs as an int array extra under "ids", which the viewModel factory reads
         * back; for example, IDs 3 and 7 become [3, 7]. The overload without IDs adds no extra.
         */
        fun intent(context: Context, ids: Collection<ObservationId>) =
            Intent(context, ObservationsActivity::class.java).apply {
                putExtra("ids", ArrayList(ids.map { it.value }).toIntArray())
            }
    }

    private lateinit var binding: ObservationsActivityBinding

    private val adapter = ObservationsAdapter()

    /**
     * When the "ids" extra is absent, the ?.map chain passes null to the view model instead of an
     * empty list.
     */
    private val viewModel: ObservationsViewModel by viewModels { savedStateHandle ->
        ObservationsViewModel(
            application,
            savedStateHandle,
            intent
                .getIntArrayExtra("ids")
                ?.map(::ObservationId)
        )
    }

    /**
     * Runs when species selection finishes. Only an OK result that carries data makes the view
     * model refresh the newly created observation; cancelled or empty results are ignored.
     */
    private val createObservationAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val observationId = SelectSpeciesActivity.observationId(result.data!!)
            viewModel.updateItem(observationId)
        }
    }

    private val selectSpeciesGroupAction = registerForDialogResult { result ->
        if (result.code == RESULT_OK && result.data != null) {
            val speciesGroup = SelectSpeciesGroupDialog.speciesGroup(result.data!!)
            viewModel.updateSpeciesGroup(speciesGroup)
        }
    }

    private val showObservationAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK && result.data != null) {
            val observationId = ObservationActivity.observationId(result.data!!)
            viewModel.updateItem(observationId)
        }
    }

    /**
     * Accepts RESULT_FIRST_USER as well as RESULT_OK. If no observation ID can be read from the
     * returned data, the result is dropped and nothing is refreshed.
     */
    private val showSurveyObservationAction = registerForActivityResult { result ->
        if ((result.resultCode == RESULT_OK || result.resultCode == RESULT_FIRST_USER) && result.data != null) {
            val observationId = SurveyObservationActivity.getObservationId(result.data!!)
                ?: return@registerForActivityResult
            viewModel.updateItem(observationId)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ObservationsActivityBinding.inflate(layoutInflater)
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        binding.groupFilterClose.setOnClickListener { onGroupFilterCloseClick() }
        binding.filter.setOnTextChangedListener(::onFilterTextChanged)
        binding.add.setOnClickListener { onAddButtonClick() }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The when covers all four State cases, so every emitted state is drawn by exactly one
        // show method.
        viewModel.state.observe(this) { state ->
            when (state) {
                ObservationsViewModel.State.Loading -> showLoadingState()
                is ObservationsViewModel.State.Ready -> showReadyState(state)
                is ObservationsViewModel.State.NoMatch -> showNoMatchState(state)
                ObservationsViewModel.State.Empty -> showEmptyState(state)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.observations, menu)
        return true
    }

    /**
     * Menu items are shown or hidden from the current state's flags. Each show method calls
     * invalidateOptionsMenu, so this runs again after every state change.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = viewModel.state.value
        menu.findItem(R.id.filter).setVisible(state.canSelectSpeciesGroup)
        menu.findItem(R.id.sort).setVisible(state.canSort)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button goes through the back dispatcher, so leaving this way still reaches
            // finish and sets the result code.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.filter -> selectSpeciesGroupAction.launch(SelectSpeciesGroupDialog())
            R.id.sort_by_name -> viewModel.updateSortOrder(SortOrder.BY_NAME)
            R.id.sort_by_time -> viewModel.updateSortOrder(SortOrder.BY_TIME)
            R.id.sort_by_certainty -> viewModel.updateSortOrder(SortOrder.BY_CERTAINTY)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun finish() {
        // The caller gets RESULT_OK only if the view model flagged a change, for example after a
        // returned observation was refreshed.
        setResult(if (viewModel.modified) RESULT_OK else RESULT_CANCELED)
        super.finish()
    }

    private fun showLoadingState() {
        invalidateOptionsMenu()
        binding.loader.visibility = View.VISIBLE
        binding.groupFilter.visibility = View.GONE
        binding.filter.visibility = View.GONE
        binding.empty.visibility = View.GONE
        binding.noMatch.visibility = View.GONE
        binding.list.visibility = View.GONE
        binding.add.visibility = View.GONE
        // Loading and Empty clear the subtitle, while NoMatch and Ready set it through
        // showSortOrder.
        supportActionBar?.subtitle = null
    }

    private fun showEmptyState(state: ObservationsViewModel.State) {
        invalidateOptionsMenu()
        binding.loader.visibility = View.GONE
        binding.groupFilter.visibility = View.GONE
        binding.filter.visibility = View.GONE
        binding.empty.visibility = View.VISIBLE
        binding.noMatch.visibility = View.GONE
        binding.list.visibility = View.GONE
        binding.add.visibility = if (state.canAdd) View.VISIBLE else View.GONE
        supportActionBar?.subtitle = null
    }

    private fun showNoMatchState(state: ObservationsViewModel.State.NoMatch) {
        invalidateOptionsMenu()
        binding.loader.visibility = View.GONE
        // The species group row appears only when a group is selected. Its name text is assigned
        // either way, and a null group leaves the text empty.
        binding.groupFilter.visibility = if (state.speciesGroup != null) View.VISIBLE else View.GONE
        binding.groupFilterName.text = state.speciesGroup
        binding.filter.visibility = if (state.canFilter) View.VISIBLE else View.GONE
        binding.filter.text = state.filter
        binding.empty.visibility = View.GONE
        binding.noMatch.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
        binding.add.visibility = if (state.canAdd) View.VISIBLE else View.GONE
        showSortOrder(state.sortOrder)
    }

    private fun showReadyState(state: ObservationsViewModel.State.Ready) {
        invalidateOptionsMenu()
        binding.loader.visibility = View.GONE
        binding.groupFilter.visibility = if (state.speciesGroup != null) View.VISIBLE else View.GONE
        binding.groupFilterName.text = state.speciesGroup
        binding.filter.visibility = if (state.canFilter) View.VISIBLE else View.GONE
        binding.filter.text = state.filter
        binding.empty.visibility = View.GONE
        binding.noMatch.visibility = View.GONE
        binding.list.visibility = View.VISIBLE
        binding.add.visibility = if (state.canAdd) View.VISIBLE else View.GONE
        // The adapter gets the new items before the highlight index is resolved, because getItem
        // below reads from this updated list.
        adapter.updateItems(state.items)
        showSortOrder(state.sortOrder)

        // If the state names an item to highlight, that item is flashed and scrolled into view.
        // Otherwise the list jumps back to its top.
        val itemIndex = state.highlightItemAtIndex
        if (itemIndex != null) {
            val item = adapter.getItem(itemIndex)
            adapter.flashItem(item)
            ViewUtils.scrollToItem(binding.list, itemIndex)
        } else {
            binding.list.setSelectionAfterHeaderView()
        }
    }

    /**
     * A null sort order, or any value not listed, falls through to the "not sorted" subtitle.
     */
    private fun showSortOrder(sortOrder: SortOrder?) {
        when (sortOrder) {
            SortOrder.BY_NAME -> supportActionBar?.setSubtitle(R.string.observations_sorted_by_name)
            SortOrder.BY_TIME -> supportActionBar?.setSubtitle(R.string.observations_sorted_by_time)
            SortOrder.BY_CERTAINTY -> supportActionBar?.setSubtitle(R.string.observations_sorted_by_certainty)
            SortOrder.BY_MATCH -> supportActionBar?.setSubtitle(R.string.observations_sorted_by_match)
            else -> supportActionBar?.setSubtitle(R.string.observations_not_sorted)
        }
    }

    private fun onItemClick(position: Int) {
        val item = adapter.getItem(position)
        // Observations without a survey open the plain observation screen, and the rest open the
        // survey screen. Each screen returns through its own launcher, which reads the ID in its
        // own way.
        if (item.survey == null) {
            showObservationAction.launch(ObservationActivity.getShowIntent(this, item.id, null))
        } else {
            showSurveyObservationAction.launch(SurveyObservationActivity.getIntent(this, item.id, true))
        }
    }

    /**
     * Passing null removes the species group restriction.
     */
    private fun onGroupFilterCloseClick() {
        viewModel.updateSpeciesGroup(null)
    }

    private fun onFilterTextChanged(text: String) {
        viewModel.updateFilter(text)
    }

    private fun onAddButtonClick() {
        // Opens species selection in the OBSERVATION context. The ID that comes back is read by
        // createObservationAction.
        createObservationAction.launch(SelectSpeciesActivity.createObservationIntent(this, SelectSpeciesActivity.UsageContext.OBSERVATION, null))
    }

}
