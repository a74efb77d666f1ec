/*
 * Holds one observer's report on a mission as a mutable entity that tracks unsaved changes and
 * upload state. Each custom setter ignores a value equal to the current one. A real change marks
 * the entity dirty and, for report content, clears uploaded so the report has to be sent again.
 * The canEdit properties combine showAllFields with the mission's per-field visibility, and
 * validate turns the mission's MANDATORY settings into a list of Error objects. After persistence,
 * postSave stores the assigned id and resets the dirty flag.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.DirtiableEntity
import ch.elvinix.florapp.domain.model.EvolutionTrend
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.StationState
import ch.elvinix.florapp.util.extension.trimToNull

import java.io.Serializable
import java.util.Date

/**
 * The primary constructor assigns every property through its initializer, which bypasses the
 * custom setters, so loading a stored report leaves dirty and uploaded exactly as given.
 */
class MissionReport(
    id: MissionReportId?,
    val mission: Mission,
    val observer: PersonId,
    date: Date?,
    degreeOfCompletion: DegreeOfCompletion?,
    problemOccurred: Boolean?,
    comment: String?,
    stationState: StationState?,
    evolution: EvolutionTrend?,
    estimatedSize: Abundance?,
    preciseCount: Int?,
    surface: Float?,
    populationSizeComment: String?,
    threat: Threat?,
    threatDescription: String?,
    threatLevel: ThreatLevel?,
    photo: Boolean?,
    delimitation: Boolean?,
    grid: Boolean?,
    gridResolution: Grid?,
    tracklog: Boolean?,
    partialVisit: Boolean?,
    abundanceEstimations: Boolean?,
    preciseCounts: Boolean?,
    uploaded: Boolean,
    showAllFields: Boolean,
) : DirtiableEntity(), Serializable {
    /**
     * Stays null until postSave assigns the saved id; only code inside this class can change it.
     */
    var id: MissionReportId? = id
        private set

    var date: Date? = date
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                // This goes through the uploaded setter, so it does nothing more when uploaded is
                // already false; when it was true it flips to false and the report becomes
                // uploadable again.
                uploaded = false
            }
        }

    var degreeOfCompletion: DegreeOfCompletion? = degreeOfCompletion
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var problemOccurred: Boolean? = problemOccurred
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var comment: String? = comment
        set(value) {
            if (field != value) {
                dirty = true
                // The comparison uses the raw incoming value, but the stored value is the
                // trimToNull result. A value that differs only before that normalisation still
                // counts as a change, setting dirty and clearing uploaded even if the stored value
                // ends up equal.
                field = value.trimToNull()
                uploaded = false
            }
        }

    var stationState: StationState? = stationState
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var evolution: EvolutionTrend? = evolution
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var estimatedSize: Abundance? = estimatedSize
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var preciseCount: Int? = preciseCount
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var surface: Float? = surface
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var populationSizeComment: String? = populationSizeComment
        set(value) {
            if (field != value) {
                dirty = true
                field = value.trimToNull()
                uploaded = false
            }
        }

    var threat: Threat? = threat
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var threatDescription: String? = threatDescription
        set(value) {
            if (field != value) {
                dirty = true
                field = value.trimToNull()
                uploaded = false
            }
        }

    var threatLevel: ThreatLevel? = threatLevel
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var photo: Boolean? = photo
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var delimitation: Boolean? = delimitation
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var grid: Boolean? = grid
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                // When grid becomes false or null, the resolution is cleared through its own
                // setter. A gridResolution therefore never survives without grid being true.
                // Setting grid to true does not pick a resolution, which validate reports as
                // GridResolutionMissing.
                if (field != true) {
                    gridResolution = null
                }
                uploaded = false
            }
        }

    var gridResolution: Grid? = gridResolution
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var tracklog: Boolean? = tracklog
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var partialVisit: Boolean? = partialVisit
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var abundanceEstimations: Boolean? = abundanceEstimations
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    var preciseCounts: Boolean? = preciseCounts
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                uploaded = false
            }
        }

    /**
     * Marks dirty but never touches itself through other setters; content setters clear it, and
     * outside code sets it back to true.
     */
    var uploaded: Boolean = uploaded
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    /**
     * Changing this marks the entity dirty but leaves uploaded alone, because it only widens which
     * fields canEdit allows.
     */
    var showAllFields: Boolean = showAllFields
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    /**
     * Uses the reduced check, so the Boolean checklist fields and the grid resolution limit do not
     * block completion; only the answers and mandatory values checked before that block do.
     */
    val completed: Boolean
        get() = validate(false).isEmpty()

    /**
     * Read as: editable unless the mission hides the field. VISIBLE and MANDATORY both allow
     * editing, and showAllFields overrides HIDDEN. Example: stationState HIDDEN with showAllFields
     * false gives false, and turning showAllFields on gives true.
     */
    val canEditStationState: Boolean
        get() = showAllFields || mission.fields.stationState != MissionReportFieldVisibility.HIDDEN

    val canEditEvolution: Boolean
        get() = showAllFields || mission.fields.evolution != MissionReportFieldVisibility.HIDDEN

    val canEditEstimatedSize: Boolean
        get() = showAllFields || mission.fields.estimatedSize != MissionReportFieldVisibility.HIDDEN

    val canEditPreciseCount: Boolean
        get() = showAllFields || mission.fields.preciseCount != MissionReportFieldVisibility.HIDDEN

    val canEditSurface: Boolean
        get() = showAllFields || mission.fields.surface != MissionReportFieldVisibility.HIDDEN

    val canEditPopulationSizeComment: Boolean
        get() = showAllFields || mission.fields.populationSizeComment != MissionReportFieldVisibility.HIDDEN

    val canEditThreat: Boolean
        get() = showAllFields || mission.fields.threat != MissionReportFieldVisibility.HIDDEN

    val canEditThreatDescription: Boolean
        get() = showAllFields || mission.fields.threatDescription != MissionReportFieldVisibility.HIDDEN

    val canEditThreatLevel: Boolean
        get() = showAllFields || mission.fields.threatLevel != MissionReportFieldVisibility.HIDDEN

    val canEditPhoto: Boolean
        get() = showAllFields || mission.fields.photo != MissionReportFieldVisibility.HIDDEN

    val canEditDelimitation: Boolean
        get() = showAllFields || mission.fields.delimitation != MissionReportFieldVisibility.HIDDEN

    val canEditGrid: Boolean
        get() = showAllFields || mission.fields.grid != MissionReportFieldVisibility.HIDDEN

    val canEditTracklog: Boolean
        get() = showAllFields || mission.fields.tracklog != MissionReportFieldVisibility.HIDDEN

    val canEditPartialVisit: Boolean
        get() = showAllFields || mission.fields.partialVisit != MissionReportFieldVisibility.HIDDEN

    val canEditAbundanceEstimations: Boolean
        get() = showAllFields || mission.fields.abundanceEstimations != MissionReportFieldVisibility.HIDDEN

    val canEditPreciseCounts: Boolean
        get() = showAllFields || mission.fields.preciseCounts != MissionReportFieldVisibility.HIDDEN

    /**
     * A report can be uploaded only when the reduced validation passes and it has not been
     * uploaded since its last content change.
     */
    val canUpload: Boolean
        get() = completed && !uploaded

    /**
     * True only for YES_ACTION_REQUIRED; YES and null give false.
     */
    val mustInformResponsiblePerson: Boolean
        get() = threat === Threat.YES_ACTION_REQUIRED

    /**
     * Creates a fresh report for a mission. The second argument is the observer's PersonId, not
     * the report id, which stays null until postSave. Every answer starts null, and uploaded and
     * showAllFields start false.
     */
    constructor(
        mission: Mission,
        id: PersonId,
        date: Date,
    ) : this(
        null,
        mission,
        id,
        date,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        false,
        false,
    ) {
        // A new report has never been saved, and the primary constructor does not mark it dirty,
        // so it is flagged here to make it get persisted.
        dirty = true
    }

    /**
     * The full check, including the export-related fields, unlike the reduced check behind
     * completed.
     */
    fun validate(): List<Error> = validate(true)

    // The export-related checks are skipped when only computing completion
    private fun validate(checkAlsoExportFields: Boolean): List<Error> {
        return mutableListOf<Error>().apply {
            if (degreeOfCompletion == null) {
                add(Error.DegreeOfCompletionMissing)
            }
            if (problemOccurred == null) {
                add(Error.ProblemOccurredMissing)
            }
            // A comment is required only when problemOccurred is true; a null problemOccurred
            // yields ProblemOccurredMissing alone.
            if (problemOccurred == true && comment == null) {
                add(Error.CommentMissing)
            }
            if (stationState == null && mission.fields.stationState == MissionReportFieldVisibility.MANDATORY) {
                add(Error.StationStateMissing)
            }
            if (evolution == null && mission.fields.evolution == MissionReportFieldVisibility.MANDATORY) {
                add(Error.EvolutionMissing)
            }
            // Even when mandatory, the estimated size is required only if the station is present.
            // Example: MANDATORY with stationState null adds StationStateMissing (if that field is
            // mandatory) but not EstimatedSizeMissing.
            if (estimatedSize == null && mission.fields.estimatedSize == MissionReportFieldVisibility.MANDATORY && stationState == StationState.STATION_PRESENT) {
                add(Error.EstimatedSizeMissing)
            }
            if (preciseCount == null && mission.fields.preciseCount == MissionReportFieldVisibility.MANDATORY) {
                add(Error.PreciseCountMissing)
            }
            if (surface == null && mission.fields.surface == MissionReportFieldVisibility.MANDATORY) {
                add(Error.SurfaceMissing)
            }
            if (populationSizeComment == null && mission.fields.populationSizeComment == MissionReportFieldVisibility.MANDATORY) {
                add(Error.PopulationSizeCommentMissing)
            }
            if (threat == null && mission.fields.threat == MissionReportFieldVisibility.MANDATORY) {
                add(Error.ThreatMissing)
            }
            // Unlike the other fields, this does not look for MANDATORY. The description is
            // required whenever it is editable (VISIBLE, MANDATORY or showAllFields) and threat is
            // YES or YES_ACTION_REQUIRED.
            if (threatDescription == null && canEditThreatDescription && (threat === Threat.YES || threat === Threat.YES_ACTION_REQUIRED)) {
                add(Error.ThreatDescriptionMissing)
            }
            if (threatLevel == null && mission.fields.threatLevel == MissionReportFieldVisibility.MANDATORY) {
                add(Error.ThreatLevelMissing)
            }
            // Checked in both modes, so a grid without a resolution also keeps completed false.
            if (gridResolution == null && grid == true) {
                add(Error.GridResolutionMissing)
            }
            if (checkAlsoExportFields) {
                // The property is a var, so local copies are needed for the null checks to
                // smart-cast.
                val gridResolution = gridResolution
                val desiredGridResolution = mission.desiredGridResolution
                if (gridResolution != null && desiredGridResolution != null) {
                    // A chosen resolution whose size exceeds the mission's desired size is
                    // rejected; equal or smaller passes. If either value is null, nothing is
                    // checked.
                    if (gridResolution.size > desiredGridResolution.size) {
                        add(Error.GridResolutionTooHigh)
                    }
                }
                // For these checklist flags, MANDATORY means the value must be true, so both false
                // and null add the error.
                if (photo != true && mission.fields.photo == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.PhotoMissing)
                }
                if (delimitation != true && mission.fields.delimitation == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.DelimitationMissing)
                }
                if (grid != true && mission.fields.grid == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.GridMissing)
                }
                if (tracklog != true && mission.fields.tracklog == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.TracklogMissing)
                }
                if (partialVisit != true && mission.fields.partialVisit == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.PartialVisitMissing)
                }
                if (abundanceEstimations != true && mission.fields.abundanceEstimations == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.AbundanceEstimationsMissing)
                }
                if (preciseCounts != true && mission.fields.preciseCounts == MissionReportFieldVisibility.MANDATORY) {
                    add(Error.PreciseCountsMissing)
                }
            }
        }
    }

    /**
     * Called after the report has been persisted. It records the assigned id and clears the change
     * flag via resetDirty, but leaves uploaded as it was.
     */
    internal fun postSave(id: MissionReportId) {
        this.id = id

        resetDirty()
    }

    /**
     * Each case is a singleton object, so callers can match with is or equality. The list that
     * validate returns follows the order of its checks.
     */
    sealed class Error {
        object DegreeOfCompletionMissing : Error()
        object ProblemOccurredMissing : Error()
        object CommentMissing : Error()
        object StationStateMissing : Error()
        object EvolutionMissing : Error()
        object EstimatedSizeMissing : Error()
        object PreciseCountMissing : Error()
        object SurfaceMissing : Error()
        object PopulationSizeCommentMissing : Error()
        object ThreatMissing : Error()
        object ThreatDescriptionMissing : Error()
        object ThreatLevelMissing : Error()
        object PhotoMissing : Error()
        object DelimitationMissing : Error()
        object GridMissing : Error()
        object GridResolutionMissing : Error()
        object GridResolutionTooHigh : Error()
        object TracklogMissing : Error()
        object PartialVisitMissing : Error()
        object AbundanceEstimationsMissing : Error()
        object PreciseCountsMissing : Error()
    }
}
