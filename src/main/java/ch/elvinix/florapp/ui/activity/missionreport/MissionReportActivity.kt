/*
 * Shows one mission report for editing, loaded from the domain service by the id in the launching
 * intent, or restored from the saved instance state after recreation. Each field row launches a
 * dialog through a registered dialog-result action. On a positive result the action writes the
 * value into the in-memory report, hides that field's error view and calls showReport, which
 * redraws every section from the report and hides rows whose canEdit flag is false. Checkboxes
 * write straight into the report. System back and the up button both end in onBack, which
 * validates, saves a dirty report and returns RESULT_OK with the report id, or asks the user to
 * confirm cancelling when validation fails.
 */
package ch.elvinix.florapp.ui.activity.missionreport

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.AbundanceType
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.domain.repository.RepositoryException
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.CancelMissionReportDialog
import ch.elvinix.florapp.ui.dialog.DeleteMissionReportDialog
import ch.elvinix.florapp.ui.dialog.EditDateDialog
import ch.elvinix.florapp.ui.dialog.EditDoubleDialog
import ch.elvinix.florapp.ui.dialog.EditNumberDialog
import ch.elvinix.florapp.ui.dialog.EditTextDialog
import ch.elvinix.florapp.ui.dialog.MessageDialog
import ch.elvinix.florapp.ui.dialog.SelectAbundanceDialog
import ch.elvinix.florapp.ui.dialog.SelectDegreeOfCompletionDialog
import ch.elvinix.florapp.ui.dialog.SelectEvolutionTrendDialog
import ch.elvinix.florapp.ui.dialog.SelectGridDialog
import ch.elvinix.florapp.ui.dialog.SelectStationStateDialog
import ch.elvinix.florapp.ui.dialog.SelectThreatDialog
import ch.elvinix.florapp.ui.dialog.SelectThreatLevelDialog
import ch.elvinix.florapp.ui.dialog.SelectYesNoDialog
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.Strings
import ch.elvinix.florapp.util.extension.formatCompact
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds no state outside the report and two flags; every view is reached through binding, and
 * every edit lands in report until onBack saves it.
 */
class MissionReportActivity : BaseActivity() {

    /**
     * Inflated at the start of onCreate; every handler and show method reads or writes views
     * through it, so none of them may run before onCreate.
     */
    private lateinit var binding: ch.elvinix.florapp.databinding.MissionReportActivityBinding

    /**
     * Working copy that all edits go into; it reaches storage only when onBack finds it dirty and
     * saves it. It must be assigned in onCreate before showReport or the options menu reads it.
     */
    private lateinit var report: MissionReport

    /**
     * Set only by the cancel confirmation, so that onBack skips validation if it is reached again.
     */
    private var ignoreErrors = false
    /**
     * Checked first in onBack so that a deleted report is never validated or saved again.
     */
    private var reportDeleted = false

    private val confirmDeleteReportAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE) {
            // The stored report is looked up by report id and deleted by its stored mission id
            // and date, so unsaved edits are ignored. onBack() sees reportDeleted and returns
            // RESULT_OK with the report id.
            val domainService = DependencyProvider.domainService(this)
            report.id?.let { domainService.missionReport(it) }?.let { stored ->
                domainService.deleteMissionReport(stored.mission.id, stored.date!!)
            }
            // Set even when report.id is null or no stored report is found, so the screen still
            // closes without validating or saving.
            reportDeleted = true
            onBack()
        }
    }

    /**
     * Launched by onBack when validation fails. A positive answer finishes without saving and
     * without setResult, so unsaved edits are dropped and the caller gets the default cancelled
     * result.
     */
    private val cancelReportAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE) {
            ignoreErrors = true
            finish()
        }
    }

    /**
     * There is no date error view to hide, because validate maps no error to the date.
     */
    private val editDateAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.date = EditDateDialog.date(result.data)
            showReport()
        }
    }

    /**
     * The field actions from here on share one pattern: react only to a positive result carrying
     * data, store the value, hide that field's error so a stale message does not stay up until the
     * next validate, then redraw the whole report.
     */
    private val selectDegreeOfCompletionAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.degreeOfCompletion = SelectDegreeOfCompletionDialog.degreeOfCompletion(result.data)
            binding.degreeOfCompletionError.visibility = View.GONE
            showReport()
        }
    }

    private val selectProblemAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.problemOccurred = SelectYesNoDialog.yesNo(result.data)
            binding.problemError.visibility = View.GONE
            showReport()
        }
    }

    private val editCommentAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.comment = EditTextDialog.value(result.data)
            binding.commentError.visibility = View.GONE
            showReport()
        }
    }

    private val selectStationStateAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.stationState = SelectStationStateDialog.state(result.data)
            binding.stationStateError.visibility = View.GONE
            showReport()
        }
    }

    private val selectEvolutionAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.evolution = SelectEvolutionTrendDialog.evolution(result.data)
            binding.evolutionError.visibility = View.GONE
            showReport()
        }
    }

    private val selectEstimatedSizeAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.estimatedSize = SelectAbundanceDialog.abundance(result.data)
            binding.estimatedSizeError.visibility = View.GONE
            showReport()
        }
    }

    private val editPreciseSizeAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            // The value may be null; the redraw then shows a dash for the count.
            report.preciseCount = EditNumberDialog.value(result.data)
            binding.preciseCountError.visibility = View.GONE
            showReport()
        }
    }

    private val editSurfaceAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            // The dialog edits a Double and the report keeps a Float, so the value is narrowed on
            // the way in and widened again in onSurfaceClick; a null result stays null through the
            // safe call.
            report.surface = EditDoubleDialog.value(result.data)?.toFloat()
            binding.surfaceError.visibility = View.GONE
            showReport()
        }
    }

    private val editPopulationSizeCommentAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.populationSizeComment = EditTextDialog.value(result.data)
            binding.populationSizeCommentError.visibility = View.GONE
            showReport()
        }
    }

    private val selectThreatAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.threat = SelectThreatDialog.threat(result.data)
            binding.threatError.visibility = View.GONE
            showReport()
        }
    }

    private val editThreatDescription = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.threatDescription = EditTextDialog.value(result.data)
            binding.threatDescriptionError.visibility = View.GONE
            showReport()
        }
    }

    private val selectThreatLevelAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.threatLevel = SelectThreatLevelDialog.threatLevel(result.data)
            binding.threatLevelError.visibility = View.GONE
            showReport()
        }
    }

    private val selectGridResolutionAction = registerForDialogResult { result ->
        if (result.code == DialogInterface.BUTTON_POSITIVE && result.data != null) {
            report.gridResolution = SelectGridDialog.grid(result.data)
            binding.gridResolutionError.visibility = View.GONE
            showReport()
        }
    }

    /**
     * The order matters: the binding must exist before listeners are attached, and the report must
     * be loaded before the final showReport, since every show method reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ch.elvinix.florapp.databinding.MissionReportActivityBinding.inflate(layoutInflater)

        with(binding) {
            dateGroup.setOnClickListener { onDateClick() }
            degreeOfCompletionGroup.setOnClickListener { onDegreeOfCompletionClick() }
            problemGroup.setOnClickListener { onProblemClick() }
            commentGroup.setOnClickListener { onCommentClick() }
            stationStateGroup.setOnClickListener { onStateClick() }
            evolutionGroup.setOnClickListener { onEvolutionClick() }
            evolutionInfo.setOnClickListener { onEvolutionInfoClick() }
            estimatedSizeGroup.setOnClickListener { onEstimatedSizeClick() }
            preciseCountGroup.setOnClickListener { onPreciseSizeClick() }
            surfaceGroup.setOnClickListener { onSurfaceClick() }
            populationSizeCommentGroup.setOnClickListener { onPopulationSizeCommentClick() }
            threatGroup.setOnClickListener { onThreatClick() }
            threatDescriptionGroup.setOnClickListener { onThreatDescriptionClick() }
            threatLevelGroup.setOnClickListener { onThreatLevelClick() }
            // Checkbox listeners only write the flag and hide that error; unlike the dialog rows
            // they do not redraw, except the grid box.
            photo.setOnCheckedChangeListener { _, checked -> onPhotoCheckedChange(checked) }
            delimitation.setOnCheckedChangeListener { _, checked -> onDelimitationCheckedChange(checked) }
            delimitationInfo.setOnClickListener { onDelimitationInfoClick() }
            grid.setOnCheckedChangeListener { _, checked -> onGridCheckedChange(checked) }
            gridResolution.setOnClickListener { onGridResolutionClick() }
            tracklog.setOnCheckedChangeListener { _, checked -> onTracklogCheckedChange(checked) }
            partialVisit.setOnCheckedChangeListener { _, checked -> onPartialVisitCheckedChange(checked) }
            partialVisitInfo.setOnClickListener { onPartialVisitInfoClick() }
            abundanceEstimations.setOnCheckedChangeListener { _, checked -> onAbundanceEstimationsCheckedChange(checked) }
            preciseCounts.setOnCheckedChangeListener { _, checked -> onPreciseCountsCheckedChange(checked) }
        }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Always enabled, so every system back gesture goes through onBack and its
        // validate-and-save step instead of simply finishing.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            })

        // A restored bundle keeps unsaved edits and the showAllFields toggle across recreation;
        // only a fresh start reads the report from storage again.
        report = if (savedInstanceState != null) {
            // The typed getSerializable overload exists only from API 33; older versions fall back
            // to the deprecated untyped call and a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(BUNDLE_MISSION_REPORT, MissionReport::class.java)!!
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable(BUNDLE_MISSION_REPORT) as MissionReport
            }
        } else {
            // Both the intent extra and the stored report are required; a launch without an id, or
            // with an id the domain service cannot find, throws here.
            val missionReportId = missionReportId(intent)!!
            DependencyProvider.domainService(this).missionReport(missionReportId)!!
        }

        showReport()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the whole working copy, including unsaved edits, so the restore branch in
        // onCreate can pick it up.
        outState.putSerializable(BUNDLE_MISSION_REPORT, report)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mission_report, menu!!)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs after onCreate, so after a restore the check mark follows the restored report
        // rather than the menu's default state.
        val showAllFields = menu!!.findItem(R.id.show_all_fields)

        showAllFields.isChecked = report.showAllFields

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Routed through the dispatcher so the up arrow reaches the same callback, and
            // therefore the same onBack logic, as system back.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            // Deletion happens only after the dialog returns a positive result, in
            // confirmDeleteReportAction.
            R.id.delete -> {
                confirmDeleteReportAction.launch(DeleteMissionReportDialog())
                return true
            }

            R.id.show_all_fields -> {
                // The flag lives on the report, so it is saved with it and survives recreation
                // through the bundle.
                report.showAllFields = !report.showAllFields
                item.isChecked = report.showAllFields
                showReport()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Decides in a fixed order: a deleted report closes at once with its id; otherwise an invalid
     * report opens the cancel dialog and stays; a dirty report is saved and its id returned; an
     * unchanged report just closes.
     */
    private fun onBack() {
        if (reportDeleted) {
            val intent = Intent()
            intent.putExtra(INTENT_MISSION_REPORT_ID, report.id)

            setResult(Activity.RESULT_OK, intent)

            finish()
            return
        }

        // validate also shows the error views and scrolls to the first one, so the user sees the
        // problems behind the cancel dialog.
        if (!ignoreErrors && !validate()) {
            cancelReportAction.launch(CancelMissionReportDialog())
            return
        }

        // When nothing changed, no result is set and the caller gets the default cancelled result
        // even though the user did not cancel.
        if (report.dirty) {
            try {
                DependencyProvider.domainService(this).saveMissionReport(report)

                val intent = Intent()
                intent.putExtra(INTENT_MISSION_REPORT_ID, report.id)

                setResult(Activity.RESULT_OK, intent)
            } catch (e: RepositoryException) {
                // On a failed save the activity stays open with the unsaved edits, scrolls back to
                // the top and reports the failure with the date error message.
                binding.root.smoothScrollTo(0, 0)

                MessageDialog(R.string.error, R.string.mission_report_date_error).show(this)
                return
            }
        }

        finish()
    }

    /**
     * The checkbox handlers only ever hide their error when checked; unchecking never shows it,
     * because errors appear only through validate.
     */
    private fun onAbundanceEstimationsCheckedChange(checked: Boolean) {
        report.abundanceEstimations = checked

        if (checked) {
            binding.abundanceEstimationsError.visibility = View.GONE
        }
    }

    private fun onDelimitationCheckedChange(checked: Boolean) {
        report.delimitation = checked

        if (checked) {
            binding.delimitationError.visibility = View.GONE
        }
    }

    private fun onGridCheckedChange(checked: Boolean) {
        report.grid = checked

        // Redrawn first so the grid resolution row appears or hides with the new value before the
        // resolution dialog opens.
        showReport()

        if (checked) {
            binding.gridError.visibility = View.GONE
            // Checking the box opens the resolution choice at once; unchecking keeps the stored
            // resolution and only hides its row.
            onGridResolutionClick()
        }
    }

    private fun onPartialVisitCheckedChange(checked: Boolean) {
        report.partialVisit = checked

        if (checked) {
            binding.partialVisitError.visibility = View.GONE
        }
    }

    private fun onPhotoCheckedChange(checked: Boolean) {
        report.photo = checked

        if (checked) {
            binding.photoError.visibility = View.GONE
        }
    }

    private fun onPreciseCountsCheckedChange(checked: Boolean) {
        report.preciseCounts = checked

        if (checked) {
            binding.preciseCountsError.visibility = View.GONE
        }
    }

    private fun onTracklogCheckedChange(checked: Boolean) {
        report.tracklog = checked

        if (checked) {
            binding.tracklogError.visibility = View.GONE
        }
    }

    /**
     * The checklist section is shown when any of its items is editable; the abundance pair has its
     * own subgroup. For example, with only canEditPreciseCounts true, the section and subgroup are
     * visible, showing the precise counts box but not the estimations box.
     */
    private fun showChecklist() {
        val showAbundances = report.canEditAbundanceEstimations || report.canEditPreciseCounts

        binding.checklistGroup.visibility =
            if (report.canEditPhoto || report.canEditDelimitation || report.canEditGrid || report.canEditTracklog
                || report.canEditPartialVisit || showAbundances
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Comparing with true maps a null flag to an unchecked box.
        binding.photo.setCheckedSilent(report.photo == true)
        binding.photo.visibility = if (report.canEditPhoto) View.VISIBLE else View.GONE

        binding.delimitation.setCheckedSilent(report.delimitation == true)
        binding.delimitationGroup.visibility = if (report.canEditDelimitation) View.VISIBLE else View.GONE

        binding.grid.setCheckedSilent(report.grid == true)
        binding.gridGroup.visibility = if (report.canEditGrid) View.VISIBLE else View.GONE

        binding.gridResolution.text = report.gridResolution?.toString()
        // This row follows the stored grid value, not canEditGrid.
        binding.gridResolutionGroup.visibility = if (report.grid == true) View.VISIBLE else View.GONE

        binding.tracklog.setCheckedSilent(report.tracklog == true)
        binding.tracklog.visibility = if (report.canEditTracklog) View.VISIBLE else View.GONE

        binding.partialVisit.setCheckedSilent(report.partialVisit == true)
        binding.partialVisitGroup.visibility = if (report.canEditPartialVisit) View.VISIBLE else View.GONE

        if (showAbundances) {
            binding.abundanceEstimations.setCheckedSilent(report.abundanceEstimations == true)
            binding.abundanceEstimations.visibility =
                if (report.canEditAbundanceEstimations) View.VISIBLE else View.GONE

            binding.preciseCounts.setCheckedSilent(report.preciseCounts == true)
            binding.preciseCounts.visibility = if (report.canEditPreciseCounts) View.VISIBLE else View.GONE

            binding.abundancesGroup.visibility = View.VISIBLE
        } else {
            binding.abundancesGroup.visibility = View.GONE
        }
    }

    /**
     * Redraws every section from the report, so it is safe to call after any change. It rebuilds
     * the date formatter from the localized date pattern resource on each call.
     */
    private fun showReport() {
        // The hint comes only from the launching intent, so it stays the same for the life of the
        // activity.
        val withHint = intent.getBooleanExtra(INTENT_MISSION_REPORT_WITH_HINT, false)
        val format = SimpleDateFormat(getString(R.string.date), Locale.getDefault())

        binding.hint.visibility = if (withHint) View.VISIBLE else View.GONE

        binding.mission.text = "${report.mission.id}"
        binding.name.text = report.mission.name

        binding.area.text = report.mission.area

        binding.areaGroup.visibility = if (report.mission.area != null) View.VISIBLE else View.GONE

        binding.type.text = report.mission.typeName.name.item(DependencyProvider.language)

        binding.species.text = report.mission.species?.name
        binding.speciesGroup.visibility = if (report.mission.species != null) View.VISIBLE else View.GONE

        binding.date.text = format.format(report.date)
        // Unset values are shown as a dash rather than left blank.
        binding.degreeOfCompletion.text =
            report.degreeOfCompletion?.let { Strings.degreeOfCompletion(this, it) } ?: "—"
        binding.problem.text = when (report.problemOccurred) {
            true -> getString(R.string.yes)
            false -> getString(R.string.no)
            else -> "—"
        }
        binding.comment.text = report.comment ?: "–"

        // Each section helper sets its own group visibility from the report's canEdit flags, so a
        // section with no editable field disappears whole.
        showStateAndEvolution()
        showThreatsAndDanger()
        showChecklist()
    }

    /**
     * The population size subgroup is shown when any of its four fields is editable. The unit row
     * appears only for the estimated size or precise count, so with just canEditSurface true the
     * subgroup shows but the unit row is hidden.
     */
    private fun showStateAndEvolution() {
        val showPopulationSize = report.canEditEstimatedSize || report.canEditPreciseCount
                || report.canEditSurface || report.canEditPopulationSizeComment

        binding.stateAndEvolutionGroup.visibility =
            if (report.canEditStationState ||
                report.canEditEvolution ||
                showPopulationSize
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        binding.stationState.text = report.stationState?.let { Strings.stationState(this, it) } ?: "—"
        binding.stationStateGroup.visibility = if (report.canEditStationState) View.VISIBLE else View.GONE

        binding.evolution.text = report.evolution?.let { Strings.evolutionTrend(this, it) } ?: "—"
        binding.evolutionGroup.visibility = if (report.canEditEvolution) View.VISIBLE else View.GONE

        if (showPopulationSize) {
            if (report.canEditEstimatedSize || report.canEditPreciseCount) {
                // Replaces the unit placeholder in the resource text with the mission's counting
                // unit, styled bold and in the accent colour.
                binding.unit.text = SpannableBuilder(this, R.string.mission_report_population_size_unit)
                    .replace(
                        "{unit}",
                        Strings.abundanceUnit(this, report.mission.countingUnit),
                        SpannableBuilder.Bold(),
                        SpannableBuilder.Color(this, R.color.accent)
                    )
                    .spannable

                binding.unitGroup.visibility = View.VISIBLE
            } else {
                binding.unitGroup.visibility = View.GONE
            }

            binding.estimatedSize.text = report.estimatedSize?.let { Strings.abundance(this, it) } ?: "—"
            binding.estimatedSizeGroup.visibility = if (report.canEditEstimatedSize) View.VISIBLE else View.GONE

            binding.preciseCount.text = report.preciseCount?.formatCompact() ?: "—"
            binding.preciseCountGroup.visibility = if (report.canEditPreciseCount) View.VISIBLE else View.GONE

            binding.surface.text = report.surface?.formatCompact("m²", true) ?: "—"
            binding.surfaceGroup.visibility = if (report.canEditSurface) View.VISIBLE else View.GONE

            binding.populationSizeComment.text = report.populationSizeComment ?: "—"
            binding.populationSizeCommentGroup.visibility =
                if (report.canEditPopulationSizeComment) View.VISIBLE else View.GONE

            binding.populationSizeGroup.visibility = View.VISIBLE
        } else {
            binding.populationSizeGroup.visibility = View.GONE
        }
    }

    /**
     * The section is hidden when none of the three threat fields is editable.
     */
    private fun showThreatsAndDanger() {
        val canEdit = report.canEditThreat || report.canEditThreatDescription || report.canEditThreatLevel

        binding.threatsAndDamageGroup.visibility = if (canEdit) View.VISIBLE else View.GONE

        binding.threat.text = report.threat?.let { Strings.threat(this, it) } ?: "—"
        binding.threatGroup.visibility = if (report.canEditThreat) View.VISIBLE else View.GONE
        // The hint follows mustInformResponsiblePerson, not canEditThreat, but it shows only while
        // the enclosing section is visible.
        binding.threatHint.visibility = if (report.mustInformResponsiblePerson) View.VISIBLE else View.GONE

        binding.threatDescription.text = report.threatDescription ?: "—"
        binding.threatDescriptionGroup.visibility = if (report.canEditThreatDescription) View.VISIBLE else View.GONE

        binding.threatLevel.text = report.threatLevel?.let { Strings.threatLevel(this, it) } ?: "—"
        binding.threatLevelGroup.visibility = if (report.canEditThreatLevel) View.VISIBLE else View.GONE
    }

    /**
     * Returns true only when report.validate() yields no errors. It first hides every error view,
     * so messages from an earlier run do not linger, then shows one view per error and scrolls.
     */
    private fun validate(): Boolean {
        // Lists every error view of the screen; the array order is the order handed to the scroll
        // helper, so keep it in step with the layout when adding a field.
        val visibleViews = arrayOf(
            binding.degreeOfCompletionError,
            binding.problemError,
            binding.commentError,
            binding.stationStateError,
            binding.evolutionError,
            binding.estimatedSizeError,
            binding.preciseCountError,
            binding.surfaceError,
            binding.populationSizeCommentError,
            binding.threatError,
            binding.threatDescriptionError,
            binding.threatLevelError,
            binding.photoError,
            binding.delimitationError,
            binding.gridError,
            binding.gridResolutionError,
            binding.gridResolutionTooHigh,
            binding.tracklogError,
            binding.partialVisitError,
            binding.abundanceEstimationsError,
            binding.preciseCountsError
        )

        for (view in visibleViews) {
            view.visibility = View.GONE
        }

        val errors = report.validate()

        for (error in errors) {
            when (error) {
                MissionReport.Error.DegreeOfCompletionMissing -> binding.degreeOfCompletionError.visibility = View.VISIBLE
                MissionReport.Error.ProblemOccurredMissing -> binding.problemError.visibility = View.VISIBLE
                MissionReport.Error.CommentMissing -> binding.commentError.visibility = View.VISIBLE
                MissionReport.Error.StationStateMissing -> binding.stationStateError.visibility = View.VISIBLE
                MissionReport.Error.EvolutionMissing -> binding.evolutionError.visibility = View.VISIBLE
                MissionReport.Error.EstimatedSizeMissing -> binding.estimatedSizeError.visibility = View.VISIBLE
                MissionReport.Error.PreciseCountMissing -> binding.preciseCountError.visibility = View.VISIBLE
                MissionReport.Error.SurfaceMissing -> binding.surfaceError.visibility = View.VISIBLE
                MissionReport.Error.PopulationSizeCommentMissing -> binding.populationSizeCommentError.visibility = View.VISIBLE
                MissionReport.Error.ThreatMissing -> binding.threatError.visibility = View.VISIBLE
                MissionReport.Error.ThreatDescriptionMissing -> binding.threatDescriptionError.visibility = View.VISIBLE
                MissionReport.Error.ThreatLevelMissing -> binding.threatLevelError.visibility = View.VISIBLE
                MissionReport.Error.PhotoMissing -> binding.photoError.visibility = View.VISIBLE
                MissionReport.Error.DelimitationMissing -> binding.delimitationError.visibility = View.VISIBLE
                MissionReport.Error.GridMissing -> binding.gridError.visibility = View.VISIBLE
                MissionReport.Error.GridResolutionMissing -> binding.gridResolutionError.visibility = View.VISIBLE
                // The message is filled with the mission's desired grid. When that value is null
                // no view is shown, yet the error still counts and validate still returns false.
                MissionReport.Error.GridResolutionTooHigh -> {
                    report.mission.desiredGridResolution?.let {
                        binding.gridResolutionTooHigh.text = getString(R.string.mission_report_grid_resolution_too_high)
                            .replace("{grid}", "$it")
                        binding.gridResolutionTooHigh.visibility = View.VISIBLE
                    }
                }
                MissionReport.Error.TracklogMissing -> binding.tracklogError.visibility = View.VISIBLE
                MissionReport.Error.PartialVisitMissing -> binding.partialVisitError.visibility = View.VISIBLE
                MissionReport.Error.AbundanceEstimationsMissing -> binding.abundanceEstimationsError.visibility = View.VISIBLE
                MissionReport.Error.PreciseCountsMissing -> binding.preciseCountsError.visibility = View.VISIBLE
            }
        }

        // Every error view is passed, in array order, to the scroll helper, including those left
        // hidden.
        if (errors.isNotEmpty()) {
            ViewUtils.scrollToFirstVisibleView(*visibleViews)
            return false
        }

        return true
    }

    private fun onDateClick() {
        // The date dialog opens on the current report date; the select dialogs below are opened
        // without the current value.
        editDateAction.launch(EditDateDialog(report.date))
    }

    private fun onDegreeOfCompletionClick() {
        selectDegreeOfCompletionAction.launch(SelectDegreeOfCompletionDialog())
    }

    private fun onProblemClick() {
        selectProblemAction.launch(SelectYesNoDialog(R.string.mission_report_problem))
    }

    private fun onCommentClick() {
        // The text dialogs get the current value so the user edits the existing text rather than
        // retyping it.
        editCommentAction.launch(EditTextDialog(R.string.mission_report_comment, report.comment, true))
    }

    private fun onStateClick() {
        selectStationStateAction.launch(SelectStationStateDialog())
    }

    private fun onEvolutionClick() {
        selectEvolutionAction.launch(SelectEvolutionTrendDialog())
    }

    private fun onEvolutionInfoClick() {
        // The info rows only show a message and never change the report.
        MessageDialog(R.string.mission_report_evolution, R.string.mission_report_evolution_info).show(this)
    }

    private fun onEstimatedSizeClick() {
        selectEstimatedSizeAction.launch(SelectAbundanceDialog(AbundanceType.MISSION_REPORT, R.string.mission_report_estimated_size))
    }

    private fun onPreciseSizeClick() {
        // The hint shows the mission's counting unit, the same text as the unit row above the size
        // fields.
        val dialog = EditNumberDialog.Builder()
            .title(R.string.mission_report_precise_count)
            .hint(Strings.abundanceUnit(this, report.mission.countingUnit))
            .value(report.preciseCount)
            .create()

        editPreciseSizeAction.launch(dialog)
    }

    private fun onSurfaceClick() {
        // The surface is edited as a Double in square metres and narrowed back to Float by
        // editSurfaceAction.
        val dialog = EditDoubleDialog.Builder()
            .title(R.string.mission_report_surface)
            .unit("m²")
            .value(report.surface?.toDouble())
            .create()

        editSurfaceAction.launch(dialog)
    }

    private fun onPopulationSizeCommentClick() {
        editPopulationSizeCommentAction.launch(
            EditTextDialog(
                R.string.mission_report_population_size_comment,
                report.populationSizeComment, true
            )
        )
    }

    private fun onThreatClick() {
        selectThreatAction.launch(SelectThreatDialog())
    }

    private fun onThreatDescriptionClick() {
        editThreatDescription.launch(
            EditTextDialog(
                R.string.mission_report_threat_description_short,
                report.threatDescription, true
            )
        )
    }

    private fun onThreatLevelClick() {
        selectThreatLevelAction.launch(SelectThreatLevelDialog())
    }

    private fun onDelimitationInfoClick() {
        MessageDialog(
            R.string.mission_report_delimitation,
            R.string.mission_report_delimitation_info
        ).show(this)
    }

    private fun onGridResolutionClick() {
        // Also opened automatically when the grid checkbox is checked.
        selectGridResolutionAction.launch(SelectGridDialog())
    }

    private fun onPartialVisitInfoClick() {
        MessageDialog(
            R.string.mission_report_partial_visit,
            R.string.mission_report_partial_visit_info
        ).show(this)
    }

    companion object {
        /**
         * Key for the report saved in the instance state bundle.
         */
        private const val BUNDLE_MISSION_REPORT = "missionReport"

        /**
         * Used both for the launching intent and for the result intent set in onBack, so
         * missionReportId can read either one.
         */
        private const val INTENT_MISSION_REPORT_ID = "missionReportId"
        private const val INTENT_MISSION_REPORT_WITH_HINT = "withHint"

        /**
         * Returns null when the extra is missing or has another type; on older APIs the safe cast
         * gives the same null instead of throwing.
         */
        fun missionReportId(intent: Intent): MissionReportId? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(INTENT_MISSION_REPORT_ID, MissionReportId::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(INTENT_MISSION_REPORT_ID) as? MissionReportId
            }
        }

        /**
         * Builds the only intent this activity reads; withHint defaults to false, which keeps the
         * hint view hidden.
         */
        fun intent(context: Context, missionReportId: MissionReportId, withHint: Boolean = false): Intent {
            return Intent(context, MissionReportActivity::class.java).apply {
                putExtra(INTENT_MISSION_REPORT_ID, missionReportId)
                putExtra(INTENT_MISSION_REPORT_WITH_HINT, withHint)
            }
        }
    }
}
