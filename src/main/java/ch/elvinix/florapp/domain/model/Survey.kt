/*
 * Holds one survey's editable data as a mutable entity that tracks unsaved edits through the dirty
 * flag it inherits from DirtiableEntity. The property setters normalise their input by trimming
 * text, rounding decimals and clamping location accuracy, then raise dirty. postSave stores the id
 * assigned on saving and calls resetDirty, so the usual order is: construct, edit through setters,
 * persist, then postSave. The canEdit and canView methods turn the synchronisation flag, type and
 * formType into permission checks. canEditObservations lists which required fields still block
 * observation entry.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.util.extension.round
import ch.elvinix.florapp.util.extension.trimToNull
import java.io.Serializable
import java.util.Date

/**
 * Each setter compares the normalised new value with the stored one and sets dirty only on a
 * real change. Constructor arguments go straight into the fields without any setter logic, so they
 * are not trimmed, rounded or clamped.
 */
class Survey(
    id: SurveyId?,
    remoteId: SurveyRemoteId?,
    name: String?,
    project: Project?,
    location: LocationInfo?,
    start: Date,
    type: SurveyType?,
    surface: Double?,
    cover: Int?,
    description: String?,
    comment: String?,
    aspect: Int?,
    slope: Int?,
    habitatType: HabitatType?,
    substrate: Substrate?,
    landscapeStructure: LandscapeStructure?,
    treeDiameterAtBreastHeight: Int?,
    soilType: SoilType?,
    pH: Double?,
    treeLayerHeight: Int?,
    treeLayerCover: Int?,
    shrubLayerHeight: Int?,
    shrubLayerCover: Int?,
    herbaceousLayerHeight: Int?,
    herbaceousLayerCover: Int?,
    mossLayerCover: Int?,
    lichenLayerCover: Int?,
    cryptogamLayerCover: Int?,
    algaeLayerCover: Int?,
    litterCover: Int?,
    openSoilCover: Int?,
    rockCover: Int?,
    waterCover: Int?,
    speciesCompleteness: SpeciesCompleteness?,
    coverQuality: CoverQuality?,
    val formType: FormType?,
    isSynchronized: Boolean
) : DirtiableEntity(), Serializable {
    /**
     * Only postSave changes the id after construction. Unlike every other property, its setter
     * does not touch dirty, so assigning the id never marks the survey as changed.
     */
    var id: SurveyId? = id
        private set
    var remoteId: SurveyRemoteId? = remoteId
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var name: String? = name
        set(value) {
            // The cut to 50 characters happens before trimToNull. Any leading whitespace therefore
            // counts toward the 50, and the stored name can end up shorter than 50 even when the
            // input was longer.
            val newName = value?.take(50)?.trimToNull()
            if (field != newName) {
                field = newName
                dirty = true
            }
        }
    var project: Project? = project
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var location: LocationInfo? = location
        set(value) {
            // The change check compares the unclamped value. An out-of-range location that clamps
            // to the stored one still sets dirty.
            if (field != value) {
                // Clamp the accuracy to the range accepted for observations
                field = when {
                    // Both clamp branches require a non-null value, so null falls through to else
                    // and clears the location. A too-low accuracy is raised to the range start and
                    // a too-high one is lowered to its end, and the object returned by
                    // withAccuracy is stored instead of the one passed in.
                    value != null && value.accuracy < Observation.accuracyRange.start -> {
                        value.withAccuracy(Observation.accuracyRange.start)
                    }
                    value != null && value.accuracy > Observation.accuracyRange.endInclusive -> {
                        value.withAccuracy(Observation.accuracyRange.endInclusive)
                    }
                    else -> value
                }
                dirty = true
            }
        }
    /**
     * The start is stored as given, even if it is in the future. Only canEditObservations checks
     * it against the current time.
     */
    var start: Date = start
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var type: SurveyType? = type
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var surface: Double? = surface
        set(value) {
            // The comparison uses the rounded value, so two inputs that round to the same number
            // leave dirty unchanged.
            val newSurface = value?.round(2)
            if (field != newSurface) {
                field = newSurface
                dirty = true
            }
        }
    /**
     * Cover and the layer values below are stored unchecked; the companion ranges are not applied
     * by any setter here.
     */
    var cover: Int? = cover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var description: String? = description
        set(value) {
            // trimToNull is called directly on the nullable value, so the extension accepts a null
            // receiver. Unlike name, description has no length cap.
            val newDescription = value.trimToNull()
            if (field != newDescription) {
                field = newDescription
                dirty = true
            }
        }
    var comment: String? = comment
        set(value) {
            // Uses the same normalisation as description, also without a length cap.
            val newComment = value.trimToNull()
            if (field != newComment) {
                field = newComment
                dirty = true
            }
        }
    var aspect: Int? = aspect
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var slope: Int? = slope
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var habitatType: HabitatType? = habitatType
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var substrate: Substrate? = substrate
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var landscapeStructure: LandscapeStructure? = landscapeStructure
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var treeDiameterAtBreastHeight: Int? = treeDiameterAtBreastHeight
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var soilType: SoilType? = soilType
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var pH: Double? = pH
        set(value) {
            // The value is rounded to one place before comparing. A new pH that rounds to the
            // stored value therefore does not set dirty.
            val newPH = value?.round(1)
            if (field != newPH) {
                field = newPH
                dirty = true
            }
        }
    var treeLayerHeight: Int? = treeLayerHeight
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var treeLayerCover: Int? = treeLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var shrubLayerHeight: Int? = shrubLayerHeight
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var shrubLayerCover: Int? = shrubLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var herbaceousLayerHeight: Int? = herbaceousLayerHeight
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var herbaceousLayerCover: Int? = herbaceousLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var mossLayerCover: Int? = mossLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var lichenLayerCover: Int? = lichenLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var cryptogamLayerCover: Int? = cryptogamLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var algaeLayerCover: Int? = algaeLayerCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var litterCover: Int? = litterCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var openSoilCover: Int? = openSoilCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var rockCover: Int? = rockCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var waterCover: Int? = waterCover
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var speciesCompleteness: SpeciesCompleteness? = speciesCompleteness
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    var coverQuality: CoverQuality? = coverQuality
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }
    /**
     * Changing the sync flag also counts as an edit, so marking a survey synchronized leaves it
     * dirty until postSave calls resetDirty.
     */
    var isSynchronized: Boolean = isSynchronized
        set(value) {
            if (field != value) {
                field = value
                dirty = true
            }
        }

    /**
     * Creates a new, unsaved survey: start is the moment of construction, isSynchronized is false
     * and every other field is null. Its type is null, so canEditType returns true for it.
     */
    constructor(formType: FormType?) : this(
        id = null,
        remoteId = null,
        name = null,
        project = null,
        location = null,
        start = Date(),
        type = null,
        surface = null,
        cover = null,
        description = null,
        comment = null,
        aspect = null,
        slope = null,
        habitatType = null,
        substrate = null,
        landscapeStructure = null,
        treeDiameterAtBreastHeight = null,
        soilType = null,
        pH = null,
        treeLayerHeight = null,
        treeLayerCover = null,
        shrubLayerHeight = null,
        shrubLayerCover = null,
        herbaceousLayerHeight = null,
        herbaceousLayerCover = null,
        mossLayerCover = null,
        lichenLayerCover = null,
        cryptogamLayerCover = null,
        algaeLayerCover = null,
        litterCover = null,
        openSoilCover = null,
        rockCover = null,
        waterCover = null,
        speciesCompleteness = null,
        coverQuality = null,
        formType = formType,
        isSynchronized = false
    )

    /**
     * Assigning the id does not set dirty, so calling resetDirty before or after it gives the same
     * result. The hash code changes here from 0 to the id's value.
     */
    fun postSave(id: SurveyId) {
        this.id = id
        resetDirty()
    }

    /**
     * Once a survey is synchronized, it reports itself as no longer editable.
     */
    fun canEdit(): Boolean {
        return !isSynchronized
    }

    /**
     * The type can be changed as long as none is set yet. For a reedbed ribbon, the type is fixed
     * once chosen: for example, with type set and isReedbedRibbon true, this returns false.
     */
    fun canEditType(isReedbedRibbon: Boolean): Boolean {
        return type == null || !isReedbedRibbon
    }

    /**
     * All checks run and every failure is collected, not only the first. For example, with no type
     * and no location, the list becomes [SURVEY_TYPE_MISSING, LOCATION_MISSING] and the method
     * returns false. A null list is allowed, and the method then only returns the result.
     */
    fun canEditObservations(errors: MutableList<Error>?): Boolean {
        val newErrors = mutableListOf<Error>()
        if (type == null) {
            newErrors.add(Error.SURVEY_TYPE_MISSING)
        }
        if (surface == null) {
            newErrors.add(Error.SURFACE_MISSING)
        }
        if (location == null) {
            newErrors.add(Error.LOCATION_MISSING)
        }
        // The start is compared with the clock at call time, so the same survey can fail now and
        // pass later.
        if (start.after(Date())) {
            newErrors.add(Error.FUTURE_TIME)
        }
        return if (newErrors.isEmpty()) {
            true
        } else {
            // The caller's list is replaced only on failure. On success it is left exactly as it
            // was passed in.
            errors?.clear()
            errors?.addAll(newErrors)
            false
        }
    }

    /**
     * The five checks that require NORMAL also return false when formType is null.
     */
    fun canViewType(): Boolean {
        return formType == FormType.NORMAL
    }

    fun canViewSurface(): Boolean {
        return formType == FormType.NORMAL
    }

    fun canViewCover(): Boolean {
        return formType == FormType.NORMAL
    }

    fun canViewAspect(): Boolean {
        return formType == FormType.NORMAL
    }

    fun canViewSlope(): Boolean {
        return formType == FormType.NORMAL
    }

    /**
     * Substrate is the only section visible for every formType, including null.
     */
    fun canViewSubstrate(): Boolean {
        return true
    }

    /**
     * Landscape structure and tree diameter are shown only for LICHENS, so they never appear
     * together with the NORMAL-only sections.
     */
    fun canViewLandscapeStructure(): Boolean {
        return formType == FormType.LICHENS
    }

    fun canViewTreeDiameterAtBreastHeight(): Boolean {
        return formType == FormType.LICHENS
    }

    /**
     * Equality depends on id alone, so all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is Survey && other.id == id
    }

    /**
     * Every survey without an id hashes to 0. The hash changes once postSave sets the id, which
     * matters for any hash-based collection that holds the survey across that call.
     */
    override fun hashCode(): Int {
        return id?.value ?: 0
    }

    /**
     * Fills gaps so the reference never holds null: a missing id becomes SurveyId(0), a missing
     * type becomes OBSERVATION, and the name goes through orEmpty. formType is passed on as it is
     * and can stay null.
     */
    fun getReference(): SurveyReference {
        return SurveyReference(
            id = id ?: SurveyId(0),
            name = name.orEmpty(),
            type = type ?: SurveyType.OBSERVATION,
            formType = formType
        )
    }

    companion object {
        /**
         * All five ranges are inclusive Int ranges. phRange covers 0 to 14 although pH is stored
         * as a Double.
         */
        val coverRange = 0..100
        val heightRange = 0..7000
        val aspectRange = 0..360
        val slopeRange = 0..90
        val phRange = 0..14
    }

    /**
     * canEditObservations adds these in the order type, surface, location, future time, which
     * differs from the order declared here.
     */
    enum class Error {
        LOCATION_MISSING, SURVEY_TYPE_MISSING, SURFACE_MISSING, FUTURE_TIME
    }
}
