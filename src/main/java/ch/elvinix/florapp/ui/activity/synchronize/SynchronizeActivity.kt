/*
 * Lists observations and mission reports on two pager pages, lets the user pick items and upload
 * them, and mirrors every State the SynchronizeViewModel emits. Control runs one way: clicks, menu
 * choices and results from the screens this one launches all go to the view model, and the
 * observed state feeds back into showState, which sets every view. Detail screens report back an
 * edited item's id so the view model can refresh that row. A login screen is opened when the mode
 * becomes Unauthorized, and the upload starts again only after a successful login. On finish the
 * survey id is passed back with RESULT_OK, but only if the view model reports changes.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SynchronizeActivityBinding
import ch.elvinix.florapp.domain.model.SortOrder
import ch.elvinix.florapp.domain.model.SortOrder.BY_CERTAINTY
import ch.elvinix.florapp.domain.model.SortOrder.BY_NAME
import ch.elvinix.florapp.domain.model.SortOrder.BY_TIME
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.ui.activity.missionreport.MissionReportActivity
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.surveyobservation.SurveyObservationActivity
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.Category
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.MissionReportVM
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.Mode
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.ObservationVM
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.State
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.SynchronizationErrorDialog
import ch.elvinix.florapp.util.extension.viewModels
import com.google.android.material.tabs.TabLayoutMediator

class SynchronizeActivity : BaseActivity() {
    /**
     * The view model gets the application, its saved-state handle and the survey id from the
     * launching intent. The id is null when the caller passed none.
     */
    private val viewModel by viewModels<SynchronizeViewModel> { handle ->
        SynchronizeViewModel(
            application,
            handle,
            intent.surveyIdExtra()
        )
    }

    /**
     * Opened from the Unauthorized mode in showReadyState. Only RESULT_OK restarts the upload; any
     * other result leaves the current state as it is.
     */
    private val loginAction = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.startUpload()
        }
    }

    private val showObservationAction = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_CANCELED) {
            // Any result except RESULT_CANCELED counts, but a refresh needs returned data that
            // carries an observation id. Without one the list stays unchanged.
            val id = result.data?.let {
                ObservationActivity.observationId(it)
            }

            if (id != null) {
                viewModel.updateObservations(id)
            }
        }
    }

    private val showSurveyObservationAction = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_CANCELED) {
            // Same rule as for plain observations, but the id is read with
            // SurveyObservationActivity's own accessor because the row was opened there.
            val id = result.data?.let {
                SurveyObservationActivity.getObservationId(it)
            }

            if (id != null) {
                viewModel.updateObservations(id)
            }
        }
    }

    private val showMissionReportAction = registerForActivityResult(
        StartActivityForResult()
    ) { result ->
        val intent = result.data
        // Stricter than the observation callbacks: only RESULT_OK with non-null data refreshes the
        // mission report.
        if (result.resultCode == RESULT_OK && intent != null) {
            val missionReportId = MissionReportActivity.missionReportId(intent)
            viewModel.updateMissionReports(missionReportId)
        }
    }

    private lateinit var binding: SynchronizeActivityBinding
    /**
     * Holds the cancelling progress dialog. It is dismissed before a new one is shown, when the
     * mode returns to Normal, and in finish and onDestroy, so at most one is open and none
     * outlives the activity.
     */
    private var dialog: Dialog? = null

    private val onPageChanged = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Page 0 maps to observations and any other page to mission reports. This keeps the
            // view model's active category in step with the visible page, including when
            // showReadyState switches pages in code.
            viewModel.setActiveCategory(if (position == 0) Category.OBSERVATIONS else Category.MISSION_REPORTS)
            super.onPageSelected(position)
        }
    }

    /**
     * Two fixed pages whose view type equals their position, so each page gets its own holder
     * wrapping the one prebuilt ListView for it. Binding does nothing because each list is filled
     * by its own adapter.
     */
    private val pagerAdapter = object : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemCount(): Int = 2

        override fun getItemViewType(position: Int): Int = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = when (viewType) {
                0 -> observationsList
                1 -> missionReportsList
                else -> error("Unexpected page number $viewType")
            }
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        }
    }

    /**
     * Assigned in onCreate after the pager adapter is set. This works because the pager creates
     * its holders only when it lays out, after onCreate has built both lists.
     */
    private lateinit var observationsList: ListView
    /**
     * Starts empty and is refilled on every Ready state. Check changes go to the view model by
     * observation id.
     */
    private val observationsAdapter = ObservationsAdapter(emptyList()).apply {
        onCheckedChange = ::onObservationCheckedChange
    }

    private lateinit var missionReportsList: ListView
    private val missionReportsAdapter = MissionReportsAdapter(::onMissionReportCheckedChange)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SynchronizeActivityBinding.inflate(layoutInflater)

        binding.pager.adapter = pagerAdapter
        // A limit of 2 keeps both pages attached, so neither list view is detached and rebuilt
        // while swiping.
        binding.pager.offscreenPageLimit = 2
        binding.pager.registerOnPageChangeCallback(onPageChanged)

        binding.synchronize.setOnClickListener {
            onSynchronizeClick()
        }

        binding.abort.setOnClickListener {
            onAbortClick()
        }

        binding.selectAll.setOnClickListener {
            onSelectAllClick()
        }

        binding.unselectAll.setOnClickListener {
            onUnselectAllClick()
        }

        observationsList = ListView(this).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            adapter = observationsAdapter
            setOnItemClickListener { _, _, position, _ ->
                onObservationClick(position)
            }
        }

        missionReportsList = ListView(this).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            adapter = missionReportsAdapter
            setOnItemClickListener { _, _, position, _ ->
                onMissionReportClick(position)
            }
        }

        // Must run after inflation, because the tab captions are read from the tabs declared in
        // the layout.
        connectPagerAndTabs()

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Every state emission re-renders the whole screen; State.Finished ends the activity
        // through finish.
        viewModel.state.observe(this) { showState(it) }
    }

    override fun finish() {
        // Dismissing here keeps the cancelling dialog from outliving the window when finish comes
        // from State.Finished.
        dialog?.dismiss()

        // When nothing changed, no result is set and the caller gets the default cancelled result.
        // The returned survey id may itself be null.
        if (viewModel.modified) {
            val resultIntent = Intent()
            resultIntent.putExtra(EXTRA_SURVEY_ID, intent.surveyIdExtra())
            setResult(RESULT_OK, resultIntent)
        }

        super.finish()
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.synchronize, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // showState calls invalidateOptionsMenu on every state, so this re-runs each time. Outside
        // Ready, for example while loading, every item is hidden.
        val state = viewModel.state.value
        if (state is State.Ready) {
            menu.findItem(R.id.sort).isVisible = state.canSort
            menu.findItem(R.id.all_observations).isVisible = state.canFilterAllObservations
            menu.findItem(R.id.individual_observations).isVisible = state.canFilterIndividualObservations
        } else {
            menu.children.forEach { it.setVisible(false) }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // Routes the up arrow through the back dispatcher, so it behaves exactly like a back
            // press.
            onBackPressedDispatcher.onBackPressed()
            true
        }

        R.id.sort_by_name -> {
            viewModel.sortObservations(BY_NAME)
            true
        }

        R.id.sort_by_time -> {
            viewModel.sortObservations(BY_TIME)
            true
        }

        R.id.sort_by_certainty -> {
            viewModel.sortObservations(BY_CERTAINTY)
            true
        }

        R.id.all_observations -> {
            // false and true select the two filter modes; the flags canFilterAllObservations and
            // canFilterIndividualObservations decide which item is offered.
            viewModel.filterObservations(false)
            true
        }

        R.id.individual_observations -> {
            viewModel.filterObservations(true)
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun onObservationClick(position: Int) {
        val observation = observationsAdapter.getItem(position)
        // Observations without a survey name open in ObservationActivity. Others open in
        // SurveyObservationActivity with the flag true. Each uses its own launcher so the returned
        // id is read the matching way.
        if (observation.surveyName == null) {
            val intent = ObservationActivity.getShowIntent(this, observation.id, null)
            showObservationAction.launch(intent)
        } else {
            val intent = SurveyObservationActivity.getIntent(this, observation.id, true)
            showSurveyObservationAction.launch(intent)
        }
    }

    private fun onObservationCheckedChange(observation: ObservationVM, isChecked: Boolean) {
        if (isChecked) {
            viewModel.selectObservation(observation.id)
        } else {
            viewModel.unselectObservation(observation.id)
        }
    }

    private fun onMissionReportClick(position: Int) {
        val item = missionReportsAdapter.getItem(position)
        // Mission reports without an id cannot be opened, so clicking them does nothing.
        item.missionReport.id?.let {
            val intent = MissionReportActivity.intent(this,it)
            showMissionReportAction.launch(intent)
        }
    }

    private fun onMissionReportCheckedChange(missionReport: MissionReportVM, isChecked: Boolean) {
        if (isChecked) {
            // Unlike observations, the whole item view model is passed, not only its id.
            viewModel.selectMissionReport(missionReport)
        } else {
            viewModel.unselectMissionReport(missionReport)
        }
    }

    private fun onSynchronizeClick() {
        viewModel.startUpload()
    }

    private fun onAbortClick() {
        viewModel.cancelUpload()
    }

    private fun onSelectAllClick() = viewModel.selectAll()

    private fun onUnselectAllClick() = viewModel.unselectAll()

    private fun showState(state: State) {
        // Runs before the state branch so the menu's visibility tracks every state, Loading
        // included.
        invalidateOptionsMenu()

        when (state) {
            is State.Loading -> showLoadingState()
            is State.Ready -> showReadyState(state)
            is State.Finished -> finish()
        }
    }

    private fun showReadyState(state: State.Ready) {
        // Tabs and swiping are only offered when both lists have items. With 3 observations and 0
        // reports the tabs are hidden and the pager stays on page 0. With 0 observations it jumps
        // to page 1 without animation.
        val showTabs = state.observations.isNotEmpty() && state.missionReports.isNotEmpty()

        supportActionBar?.subtitle = if (state.canSort) {
            sortOrder(state.sortOrder)
        } else {
            null
        }

        binding.loader.visibility = View.GONE
        binding.main.visibility = View.VISIBLE
        binding.tabs.visibility = if (showTabs) View.VISIBLE else View.GONE

        if (state.observations.isEmpty()) {
            binding.pager.setCurrentItem(1, false)
        }

        binding.pager.isUserInputEnabled = showTabs

        // Synchronize is shown whenever either selection action is available, but only canUpload
        // enables it.
        binding.synchronize.visibility = if (state.canSelectAll || state.canUnselectAll) View.VISIBLE else View.GONE
        binding.synchronize.isEnabled = state.canUpload
        binding.selectAll.visibility = if (state.canSelectAll) View.VISIBLE else View.GONE
        binding.unselectAll.visibility = if (state.canUnselectAll) View.VISIBLE else View.GONE

        // Derived from the visibilities set just above, so it must follow them. The bar disappears
        // when all three buttons are hidden.
        binding.buttons.visibility = if (
            binding.synchronize.visibility == View.VISIBLE ||
            binding.selectAll.visibility == View.VISIBLE ||
            binding.unselectAll.visibility == View.VISIBLE
        ) View.VISIBLE else View.GONE

        binding.abort.visibility = if (state.canCancel) View.VISIBLE else View.GONE

        // Interaction is switched on or off before the new rows are handed over, so redrawn rows
        // use the current flag.
        observationsAdapter.enabled = state.canInteract
        observationsAdapter.updateObservations(state.observations)
        missionReportsAdapter.enabled = state.canInteract
        missionReportsAdapter.updateItems(state.missionReports)

        when (val mode = state.mode) {
            is Mode.Normal -> {
                // Returning to Normal closes any cancelling dialog and clears the highlight of the
                // item being uploaded.
                dialog?.dismiss()
                binding.progress.visibility = View.GONE

                observationsAdapter.setCurrentObservation(null)
                missionReportsAdapter.currentMissionReport = null

                if (mode.flashObservation != null) {
                    // Scrolls the observation list to the flashed observation, then highlights it.
                    val index = state.observations.indexOfFirst { it.id == mode.flashObservation }
                    ViewUtils.scrollToItem(observationsList, index)
                    observationsAdapter.flashItem(mode.flashObservation)
                }

                if (mode.flashMissionReport != null) {
                    val index = state.missionReports.indexOfFirst { it.missionReport.id == mode.flashMissionReport }
                    // The flash is skipped when the mission report is no longer in the list.
                    if (index != -1) {
                        ViewUtils.scrollToItem(missionReportsList, index)
                        missionReportsAdapter.flashItem(state.missionReports[index])
                    }
                }
            }

            is Mode.Progress -> {
                // The bar shows mode.percent. The item being uploaded is highlighted in each list
                // and smoothly scrolled into view, but only when it is found (index 0 or more).
                binding.progress.visibility = View.VISIBLE
                binding.progress.progress = mode.percent

                observationsAdapter.setCurrentObservation(mode.observation)
                missionReportsAdapter.currentMissionReport = mode.missionReport

                val index1 = state.observations.indexOfFirst { it.id == mode.observation }
                if (index1 >= 0) {
                    observationsList.smoothScrollToPosition(index1)
                }

                val index2 = state.missionReports.indexOfFirst { it.missionReport.id == mode.missionReport }
                if (index2 >= 0) {
                    missionReportsList.smoothScrollToPosition(index2)
                }
            }

            is Mode.Unauthorized -> {
                binding.progress.visibility = View.GONE

                observationsAdapter.setCurrentObservation(null)
                missionReportsAdapter.currentMissionReport = null

                // The login activity comes from DependencyProvider, and its result comes back
                // through loginAction.
                val intent = DependencyProvider.loginActivity(this)

                loginAction.launch(intent)
            }

            is Mode.Cancelling -> showCancellingDialog()

            is Mode.Error -> {
                // Clears progress and highlights like Normal, then shows the mode's message in an
                // error dialog.
                binding.progress.visibility = View.GONE

                observationsAdapter.setCurrentObservation(null)
                missionReportsAdapter.currentMissionReport = null

                SynchronizationErrorDialog(mode.message).show(this)
            }
        }

        // Runs after any flash scrolling above, so a requested reset leaves the observation list
        // at its top.
        if (state.resetScrollPosition) {
            observationsList.setSelection(0)
        }
    }

    private fun showLoadingState() {
        // The sort subtitle is cleared, and only the loader stays visible while the data loads.
        supportActionBar?.subtitle = null

        binding.loader.visibility = View.VISIBLE
        binding.main.visibility = View.GONE
    }

    private fun showCancellingDialog() {
        // Closes any earlier dialog first so repeated Cancelling states don't stack dialogs.
        dialog?.dismiss()

        dialog = ProgressDialogBuilder(this)
            .setTitle(R.string.synchronize_canceling)
            .show()
    }

    /**
     * Any other sort order gives no subtitle.
     */
    private fun sortOrder(order: SortOrder): String? = when (order) {
        BY_NAME -> getString(R.string.observations_sorted_by_name)
        BY_TIME -> getString(R.string.observations_sorted_by_time)
        BY_CERTAINTY -> getString(R.string.observations_sorted_by_certainty)
        else -> null
    }

    private fun connectPagerAndTabs() {
        // Captions are saved before the mediator attaches, because attach rebuilds the tabs from
        // the pager and would drop the layout's texts. The layout must declare at least two tabs,
        // since positions 0 and 1 index this list.
        val captions = (0 until binding.tabs.tabCount).map { index ->
            binding.tabs.getTabAt(index)?.text
        }

        TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
            tab.text = captions[position]
        }.attach()
    }

    /**
     * Only wraps one of the two ListViews for the pager's RecyclerView adapter.
     */
    private class ViewHolder(view: ListView) : RecyclerView.ViewHolder(view)

    companion object {
        private const val EXTRA_SURVEY_ID = "surveyId"

        @JvmStatic
        fun intent(context: Context, surveyId: SurveyId?) = Intent(context, SynchronizeActivity::class.java).apply {
            // surveyId may be null. It is stored as a Serializable extra and read back with the
            // same key.
            putExtra(EXTRA_SURVEY_ID, surveyId)
        }

        @JvmStatic
        fun surveyId(intent: Intent): SurveyId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later use the typed overload, older versions the deprecated
                // untyped one. Either way the result is cast to a non-null SurveyId, so a missing
                // extra throws instead of returning null.
                intent.getSerializableExtra(EXTRA_SURVEY_ID, SurveyId::class.java) as SurveyId
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_SURVEY_ID) as SurveyId
            }

        /** Reads the survey id extra, or null when it is missing. */
        private fun Intent.surveyIdExtra(): SurveyId? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializableExtra(EXTRA_SURVEY_ID, SurveyId::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializableExtra(EXTRA_SURVEY_ID) as? SurveyId
            }
    }
}
