/*
 * Shows one mission's details, reports and start/continue controls, driven by MissionViewModel.
 * The mission id and the "infoOnly" and "canStart" flags arrive in the launch Intent. The view
 * model's state LiveData (Loading or Ready) is rendered into the bound layout. Its action LiveData
 * triggers dialogs, the login screen or closing the activity. Map, report editing, upload and
 * login screens are started through result launchers held as fields, and each result goes back to
 * the view model as a notify call. currentDialog tracks the open dialog so that it can be
 * dismissed, and finish() returns the mission id and whether the view model reports a
 * modification.
 */
package ch.elvinix.florapp.ui.activity.mission

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.MissionActivityBinding
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.Action.DownloadError
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.Action.None
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.Action.Quit
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.Action.Unauthorized
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.Action.Updating
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.ReportViewModel
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.State.Loading
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.State.Ready
import ch.elvinix.florapp.ui.activity.missionreport.MissionReportActivity
import ch.elvinix.florapp.ui.activity.uploadmissionreport.UploadMissionReportActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.util.MarkdownRenderer
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.extension.viewModels

class MissionActivity : BaseActivity() {

    companion object {
        /**
         * Reads back the "missionId" extra written by intent(). It returns null when the extra is
         * absent or is not a MissionId. API 33 and later use the typed overload; older versions
         * use the untyped call with a safe cast.
         */
        fun missionId(intent: Intent): MissionId? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("missionId", MissionId::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("missionId") as? MissionId
            }
        }

        /**
         * The extra keys must match the ones read elsewhere: "missionId" in missionId(),
         * "infoOnly" in the view model factory and "canStart" in onStartMissionClick. A null id
         * makes missionId() return null on the receiving side.
         */
        fun intent(context: Context, id: MissionId?, infoOnly: Boolean = false, canStart: Boolean = true): Intent {
            val intent = Intent(context, MissionActivity::class.java)
            intent.putExtra("missionId", id)
            intent.putExtra("infoOnly", infoOnly)
            intent.putExtra("canStart", canStart)
            return intent
        }
    }

    private lateinit var binding: MissionActivityBinding

    /**
     * Lazy, so the color lookup against this activity's resources waits until the first render in
     * showReadyState, after onCreate.
     */
    private val markdownConfig by lazy {
        MarkdownRenderer.Config(
            ContextCompat.getColor(this, R.color.emphasized),
            false
        )
    }
    private val markdownRenderer by lazy { MarkdownRenderer(markdownConfig) }
    /**
     * The view model gets the application, the argument supplied by the viewModels extension, the
     * id decoded from the intent, and infoOnly, which is false when the extra is missing.
     */
    private val viewModel by viewModels {
        MissionViewModel(application, it, missionId(intent), intent.getBooleanExtra("infoOnly", false))
    }

    /**
     * The dialog opened by the most recent action, or null; it is dismissed before the next action
     * is handled and in onDestroy.
     */
    private var currentDialog: Dialog? = null

    /**
     * Any result, including a cancel, is reported, so the view model always learns that the editor
     * closed.
     */
    private val editReportAction =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { result ->
            viewModel.notifyReportEdited()
        }
    /**
     * A login counts as successful only on RESULT_OK; any other code, including a back press, is
     * passed on as false.
     */
    private val loginAction =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { result ->
            val succeed = result.resultCode == RESULT_OK
            viewModel.notifyLoginPerformed(succeed)
        }
    /**
     * Only RESULT_OK means the map changed something; a cancelled map leaves the view model
     * untouched.
     */
    private val showMapAction =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { result ->
            val modified = result.resultCode == RESULT_OK
            if (modified)
                viewModel.notifyMapModified()
        }
    /**
     * Same modification check as showMapAction, followed by a chained step: after the map closes,
     * today's report, if the view model has one with a non-null id, is opened in the report
     * editor. That editor's result then arrives through editReportAction.
     */
    private val startMissionAction =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { result ->
            val modified = result.resultCode == RESULT_OK
            if (modified)
                viewModel.notifyMapModified()
            // Open today's report for editing once the mission map is closed
            viewModel.getReportOfToday()?.let {
                it.id?.let { missionReportId ->
                    val intent = MissionReportActivity.intent(this, missionReportId, true)
                    editReportAction.launch(intent)
                }
            }
        }
    /**
     * Only a confirmed upload (RESULT_OK) is reported.
     */
    private val uploadReportAction =
        registerForActivityResult<Intent, ActivityResult>(StartActivityForResult()) { result ->
            val uploaded = result.resultCode == RESULT_OK
            if (uploaded) {
                viewModel.notifyReportUploaded()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MissionActivityBinding.inflate(layoutInflater)

        // LinkMovementMethod makes links in the rendered markdown and text of these views
        // clickable.
        binding.information.movementMethod = LinkMovementMethod.getInstance()
        binding.protocol.movementMethod = LinkMovementMethod.getInstance()
        binding.speciesList.movementMethod = LinkMovementMethod.getInstance()
        binding.history.movementMethod = LinkMovementMethod.getInstance()

        binding.showMap.setOnClickListener { onShowMapClick() }
        binding.favorite.setOnClickListener { onFavoriteClick() }
        binding.startMission.setOnClickListener { onStartMissionClick() }
        binding.continueMission.setOnClickListener { onContinueMissionClick() }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each state emission redraws the whole screen; Loading hides the content and Ready fills
        // every field from scratch.
        viewModel.state.observe(this) { state ->
            when (state) {
                Loading -> showLoadingState()
                is Ready -> showReadyState(state)
            }
        }
        viewModel.action.observe(this, Observer { action ->
            currentDialog?.dismiss()
            when (action) {
                None -> {
                    // do nothing
                }
                Unauthorized -> handleUnauthorizedAction()
                Updating -> handleUpdatingAction()
                // This goes through the overridden finish(), so the caller still receives the
                // result code and mission id.
                Quit -> finish()
                is DownloadError -> handleDownloadErrorAction(action)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mission, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow is routed to the back dispatcher, so it closes the screen like a back
            // press.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            R.id.update -> {
                onUpdateMission()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The caller gets RESULT_OK only when the view model flags a modification. The missionId extra
     * is always attached so that the caller can tell which mission came back.
     */
    override fun finish() {
        val resultCode = if (viewModel.modified) RESULT_OK else RESULT_CANCELED
        val intent = Intent()
        intent.putExtra("missionId", viewModel.missionId)
        setResult(resultCode, intent)
        super.finish()
    }

    private fun onUpdateMission() {
        viewModel.update()
    }

    private fun onShowMapClick() {
        val intent = MapActivity.intent(this, viewModel.missionId)
        showMapAction.launch(intent)
    }

    private fun onFavoriteClick() {
        viewModel.toggleFavorite()
    }

    private fun onStartMissionClick() {
        // This reads false when the extra is absent, whereas intent() writes true by default. An
        // intent built without intent() therefore gets the "cannot start" dialog.
        val canStart = intent.getBooleanExtra("canStart", false)
        if (canStart) {
            val intent = MapActivity.intent(this, viewModel.missionId)
            startMissionAction.launch(intent)
        } else {
            AlertDialogBuilder(this)
                .setTitle(R.string.mission_cannot_start_title)
                .setMessage(R.string.mission_cannot_start_text)
                .setPositiveButton(R.string.ok)
                .show()
        }
    }

    /**
     * Continuing uses the same path as starting, including the canStart check and the
     * open-today's-report step after the map closes.
     */
    private fun onContinueMissionClick() {
        onStartMissionClick()
    }

    /**
     * Called from MissionReportView through a method reference. If the view model cannot resolve
     * the report, or the report has no id yet, nothing happens.
     */
    internal fun onEditReportClick(report: ReportViewModel) {
        viewModel.missionReport(report)?.let {
            it.id?.let { reportId ->
                val intent = MissionReportActivity.intent(this, reportId)
                editReportAction.launch(intent)
            }
        }
    }

    /**
     * Unlike editing, the upload screen gets the whole report object rather than its id.
     */
    internal fun onUploadReportClick(report: ReportViewModel) {
        viewModel.missionReport(report)?.let {
            val intent = UploadMissionReportActivity.intent(this, it)
            uploadReportAction.launch(intent)
        }
    }

    private fun showLoadingState() {
        // The options menu is rebuilt on every state change so that it reflects the new state.
        invalidateOptionsMenu()
        binding.loader.isVisible = true
        binding.container.isVisible = false
    }

    private fun showReadyState(state: Ready) {
        invalidateOptionsMenu()
        supportActionBar?.title = state.title

        binding.loader.isGone = true
        binding.container.isVisible = true

        // Each optional field hides its view when its value is null; for example, a Ready state
        // with area = null leaves the area view hidden and empty.
        binding.warningGroup.isVisible = state.warning != null
        binding.warning.text = state.warning
        binding.name.text = state.name
        binding.area.text = state.area
        binding.area.isVisible = state.area != null
        binding.type.text = state.type
        // The {id} placeholder in the string resource is replaced textually. If the resource were
        // "Mission {id}" and missionId were "42", the view would show "Mission 42".
        binding.mission.text = getString(R.string.mission_mission).replace("{id}", state.missionId)

        binding.speciesName.isVisible = state.speciesName != null
        binding.speciesName.text = state.speciesName
        binding.speciesAltName.isVisible = state.speciesAltName != null
        binding.speciesAltName.text = state.speciesAltName
        binding.station.isVisible = state.stationId != null
        binding.station.text = state.stationId?.let { getString(R.string.mission_station).replace("{id}", it) }
        binding.status.text = getString(R.string.mission_status).replace("{status}", state.status)
        binding.progress.isVisible = state.progress != null
        binding.progress.text = state.progress?.let { getString(R.string.mission_progress).replace("{progress}", it) }
        binding.extra.isVisible = state.extra != null
        binding.extra.text = state.extra

        binding.informationGroup.isVisible = state.information != null
        binding.information.text = state.information?.let { markdownRenderer.render(it) }

        binding.protocolGroup.isVisible = state.protocol != null
        binding.protocol.text = state.protocol?.let { markdownRenderer.render(it) }

        // The group shows only when the list has entries, and the entries are printed one per
        // line.
        binding.speciesListGroup.isVisible = state.speciesList.isNotEmpty()
        binding.speciesList.text = state.speciesList.joinToString("\n")
        binding.historyGroup.isVisible = state.history != null
        binding.history.text = state.history?.let { markdownRenderer.render(it) }

        binding.favorite.isVisible = state.canFavorite
        binding.favorite.setImageResource(if (state.favorite) R.drawable.ic_favorite_selected else R.drawable.ic_favorite)
        binding.showMap.isVisible = state.canShowMap

        binding.startMission.isVisible = state.canStart
        binding.continueMission.isVisible = state.canContinue

        showReports(state.reports)
    }

    /**
     * All report views are rebuilt on each Ready state; removeAllViews stops repeated emissions
     * from appending duplicates.
     */
    private fun showReports(reports: List<ReportViewModel>) {
        binding.reportsGroup.isVisible = reports.isNotEmpty()
        binding.reportsContainer.removeAllViews()
        reports.forEach { viewModel ->
            val view = MissionReportView(this)
            view.report = viewModel
            view.onEdit = ::onEditReportClick
            view.onUpload = ::onUploadReportClick
            binding.reportsContainer.addView(view)
        }
    }

    override fun onDestroy() {
        // Dismissing here prevents a dialog window from outliving its destroyed activity.
        currentDialog?.dismiss()
        super.onDestroy()
    }

    private fun handleUnauthorizedAction() {
        // The login screen comes from DependencyProvider, and its outcome returns through
        // loginAction.
        val intent = DependencyProvider.loginActivity(this)
        loginAction.launch(intent)
    }

    private fun handleUpdatingAction() {
        // The progress dialog has no button; it stays until the next action dismisses it or the
        // activity is destroyed.
        currentDialog = ProgressDialogBuilder(this)
            .setTitle(R.string.mission_updating)
            .show()
    }

    private fun handleDownloadErrorAction(action: DownloadError) {
        // The message is shown first; when error text exists, a blank line and the error follow,
        // with the error styled through an Addon.
        val spannableBuilder = SpannableBuilder(action.message)
        if (action.error != null) {
            spannableBuilder.append("\n\n")
            spannableBuilder.append(action.error, SpannableBuilder.Addon(this))
        }
        // Both the OK button and cancelling the dialog notify the view model, so it learns the
        // error was seen either way.
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.error)
            .setMessage(spannableBuilder.spannable)
            .setNegativeButton(R.string.ok) { _ ->
                viewModel.notifyDownloadErrorShown()
            }
            .setOnCancelListener { _ ->
                viewModel.notifyDownloadErrorShown()
            }
            .show()
    }

}
