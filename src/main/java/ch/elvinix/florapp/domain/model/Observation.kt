/*
 * Holds one species observation as a mutable entity that records whether it changed since it was
 * last saved. Every property setter compares the new value with the stored one and sets dirty only
 * on a real change; some setters first trim, clamp or cap the input. Some setters also clear
 * fields that exclude them, or rerun normalize, updateAbundance or updateSpecimen, so that fields
 * the current species group, presence and survey type cannot show end up null or at a default. The
 * canView* properties decide which fields stay set, pictures live in an internal list that keeps
 * specimen in step, and postSave assigns the id and clears every dirty flag, including those of
 * the pictures.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.util.extension.trimToNull
import java.io.Serializable
import java.util.Date

/**
 * The primary constructor stores every argument as given, without running the setters. So no
 * trimming, clamping or normalize() happens here, and callers who need consistent state must call
 * normalize() themselves.
 */
class Observation(
    id: ObservationId?,
    remoteId: ObservationRemoteId?,
    species: Species,
    originalSpecies: String?,
    location: LocationInfo?,
    time: Date,
    project: Project?,
    survey: SurveyReference?,
    surveyType: SurveyType,
    origin: Origin,
    certainty: Certainty,
    presence: Presence,
    abundance: Abundance?,
    abundanceUnit: AbundanceUnit?,
    abundanceComment: String?,
    dominance: Dominance?,
    absoluteDominance: Double?,
    vitality: Vitality?,
    phenology: Phenology?,
    fertility: Fertility?,
    habitat: Habitat?,
    habitatType: HabitatType?,
    habitatDescription: String?,
    substrate: Substrate?,
    substrateDescription: String?,
    stratum: Stratum?,
    aggregation: Aggregation?,
    landscapeStructure: LandscapeStructure?,
    microHabitat: MicroHabitat?,
    specialLocation: SpecialLocation?,
    populationSize: PopulationSize?,
    treeDiameterAtBreastHeight: Int?,
    host: Host?,
    tree: Tree?,
    accompanyingTrees: List<AccompanyingTree>,
    identificationBook: IdentificationBook?,
    identificationBookFreeText: String?,
    woodDegradation: WoodDegradation?,
    woodType: WoodType?,
    specimen: Specimen,
    specimenLabel: String?,
    determiner: String?,
    evolution: Evolution?,
    control: Control?,
    onMoss: Boolean,
    onWood: Boolean,
    localityDescription: String?,
    comment: String?,
    postRecording: Boolean,
    isSynchronized: Boolean,
    pictures: List<Picture>
) : DirtiableEntity(), Serializable {

    // Holds the bounds that the setters enforce and the sort orders for observation lists.
    // accuracyRange clamps location accuracy and originalSpeciesLengthRange limits
    // originalSpecies.
    companion object {
        val accuracyRange: ClosedFloatingPointRange<Float> = 0.01f..9999.9f
        val dominanceRange: IntRange = 0..100
        val dbhRange: IntRange = 1..7000
        val originalSpeciesLengthRange: IntRange = 2..130

        /**
         * Sorts by speciesName ignoring case, then puts newer observations first by negating the
         * epoch millis. For two equal names at 1000 and 2000 ms, the keys are -1000 and -2000, so
         * the one at 2000 ms comes first.
         */
        @Suppress("SpellCheckingInspection")
        @JvmStatic
        fun compareByName(first: Observation, second: Observation): Int =
            compareBy<Observation, String>(String.CASE_INSENSITIVE_ORDER) { it.speciesName }
                .thenBy { -it.time.time }
                .compare(first, second)

        /**
         * Orders newest first, because the key is the negated timestamp.
         */
        @JvmStatic
        fun compareByTime(first: Observation, second: Observation): Int =
            compareBy<Observation> { -it.time.time }.compare(first, second)

        /**
         * The first key is a Boolean and false sorts before true, so every observation that is not
         * CERTAIN comes before the CERTAIN ones. Ties fall back to case-insensitive name, then
         * newest first.
         */
        @JvmStatic
        fun compareByCertainty(first: Observation, second: Observation): Int =
            compareBy<Observation> { it.certainty == Certainty.CERTAIN }
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it.speciesName }
                .thenBy { -it.time.time }
                .compare(first, second)

        /**
         * A null dominance maps to -1, below any ordinal, so observations without dominance sort
         * first.
         */
        @JvmStatic
        fun compareByDominance(first: Observation, second: Observation): Int =
            compareValues(first.dominance?.ordinal ?: -1, second.dominance?.ordinal ?: -1)

        /**
         * A null absoluteDominance maps to Double.MAX_VALUE, so those observations sort after
         * every real value.
         */
        @JvmStatic
        fun compareByAbsoluteDominance(first: Observation, second: Observation): Int =
            compareValues(first.absoluteDominance ?: Double.MAX_VALUE, second.absoluteDominance ?: Double.MAX_VALUE)

        /**
         * A null stratum maps to Int.MAX_VALUE, so observations without a stratum sort last.
         */
        @JvmStatic
        fun compareByStratum(first: Observation, second: Observation): Int =
            compareValues(first.stratum?.ordinal ?: Int.MAX_VALUE, second.stratum?.ordinal ?: Int.MAX_VALUE)
    }

    // The problems that validate() can report. Each case is a singleton object, so callers can
    // compare them by identity.
    sealed class Error {
        object NoLocationError : Error()
        object TimeInTheFutureError : Error()
        object AbundanceWithoutUnitError : Error()
        object UnitWithoutAbundanceError : Error()
        object AbundanceCommentWithoutUnitError : Error()
        object AbundanceCommentWithoutAbundanceError : Error()
    }

    // Only postSave changes the id, so an observation that was never saved keeps the id it was
    // built with, which may be null.
    var id: ObservationId? = id
        private set

    var remoteId = remoteId
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    // After a change, normalize() runs, because certainty, presence, substrate and the abundance
    // fields all depend on the species and its group.
    var species: Species = species
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                normalize()
            }
        }

    // The value goes through trimToNull first. A result shorter than 2 characters becomes null,
    // and one longer than 130 is cut to its first 130 characters, so a 140-character name keeps
    // only 130. The comparison uses the adjusted value, so setting the same text again does not
    // mark the object dirty.
    var originalSpecies: String? = originalSpecies
        set(value) {
            val trimmed = value
                .trimToNull()
                ?.run { if (length < originalSpeciesLengthRange.first) null else this }
                ?.run { if (length > originalSpeciesLengthRange.last) take(originalSpeciesLengthRange.last) else this }
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    // The change test uses the incoming value, but the stored value may be a copy from
    // withAccuracy. For example, accuracy 0.0 is stored as 0.01 and 12000 as 9999.9.
    var location = location
        set(value) {
            if (field != value) {
                dirty = true
                // Clamp the accuracy into accuracyRange
                field = when {
                    value != null && value.accuracy < accuracyRange.start -> value.withAccuracy(accuracyRange.start)
                    value != null && value.accuracy > accuracyRange.endInclusive -> value.withAccuracy(accuracyRange.endInclusive)
                    else -> value
                }
            }
        }

    var time: Date = time
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var project: Project? = project
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var survey: SurveyReference? = survey
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var surveyType: SurveyType = surveyType
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var origin = origin
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    // The value is normalized against availableCertainties before the comparison. For example,
    // UNCERTAIN_SPECIES on a one-word name such as "Abies" is stored as UNCERTAIN.
    var certainty = certainty
        set(value) {
            val normalizedValue = value.normalized()
            if (field != normalizedValue) {
                dirty = true
                field = normalizedValue
            }
        }

    // Any presence other than EXISTING clears the measurements that only make sense for a present
    // species. Clearing abundanceUnit first already runs updateAbundance, which sees presence as
    // not EXISTING and also clears abundance and its comment. The later assignments then find null
    // and do nothing.
    var presence = presence
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                if (value != Presence.EXISTING) {
                    abundanceUnit = null
                    abundance = null
                    abundanceComment = null
                    dominance = null
                    absoluteDominance = null
                    phenology = null
                    vitality = null
                }
            }
        }

    // updateAbundance runs after the assignment and may at once reset the value just stored. This
    // happens when the species group cannot show abundance or the value is not one of its
    // abundance elements.
    var abundance: Abundance? = abundance
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                updateAbundance()
            }
        }

    var abundanceUnit: AbundanceUnit? = abundanceUnit
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                updateAbundance()
            }
        }

    // Trimmed via trimToNull before the comparison. updateAbundance may then drop the comment
    // again if the group cannot show it.
    var abundanceComment: String? = abundanceComment
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
                updateAbundance()
            }
        }

    // dominance and absoluteDominance exclude each other. A non-null value here clears
    // absoluteDominance, and that setter then does nothing more because it stores null.
    var dominance: Dominance? = dominance
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                if (field != null) {
                    absoluteDominance = null
                }
            }
        }

    // The mirror of dominance: a non-null absolute value clears the class-based dominance.
    var absoluteDominance: Double? = absoluteDominance
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                if (field != null) {
                    dominance = null
                }
            }
        }

    var vitality: Vitality? = vitality
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var phenology: Phenology? = phenology
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var fertility: Fertility? = fertility
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var habitat: Habitat? = habitat
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var habitatType: HabitatType? = habitatType
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var habitatDescription: String? = habitatDescription
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var substrate: Substrate? = substrate
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var substrateDescription: String? = substrateDescription
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var stratum: Stratum? = stratum
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var aggregation: Aggregation? = aggregation
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var landscapeStructure: LandscapeStructure? = landscapeStructure
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var microHabitat: MicroHabitat? = microHabitat
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var specialLocation: SpecialLocation? = specialLocation
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var populationSize: PopulationSize? = populationSize
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var treeDiameterAtBreastHeight: Int? = treeDiameterAtBreastHeight
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var host: Host? = host
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var tree: Tree? = tree
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    // Stores the result of toList rather than the caller's list, so later changes to the caller's
    // list do not show up here. The constructor value is stored as passed.
    var accompanyingTrees: List<AccompanyingTree> = accompanyingTrees
        set(value) {
            if (field != value) {
                dirty = true
                field = value.toList()
            }
        }

    // A book and a free-text book exclude each other. Choosing a book clears the free text, and
    // the free-text setter clears the book in return.
    var identificationBook: IdentificationBook? = identificationBook
        set(value) {
            if (field != value) {
                dirty = true
                field = value
                if (field != null) {
                    identificationBookFreeText = null
                }
            }
        }

    var identificationBookFreeText: String? = identificationBookFreeText
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
                if (field != null) {
                    identificationBook = null
                }
            }
        }

    var woodDegradation: WoodDegradation? = woodDegradation
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var woodType: WoodType? = woodType
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var specimen: Specimen = specimen
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var specimenLabel: String? = specimenLabel
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var determiner: String? = determiner
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var evolution: Evolution? = evolution
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var control: Control? = control
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    // The constructor parameter is named onMoss, but the property is isOnMoss. The same pattern
    // holds for isOnWood and isPostRecording.
    var isOnMoss: Boolean = onMoss
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var isOnWood: Boolean = onWood
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var localityDescription: String? = localityDescription
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var comment: String? = comment
        set(value) {
            val trimmed = value.trimToNull()
            if (field != trimmed) {
                dirty = true
                field = trimmed
            }
        }

    var isPostRecording: Boolean = postRecording
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var isSynchronized: Boolean = isSynchronized
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    // The backing list that the pictures getter exposes directly. addPicture, removePicture and
    // the pictures setter change it in place.
    private val _pictures = ArrayList(pictures)

    // The setter removes duplicates by code, keeping the first picture for each code. It marks the
    // object dirty only when the result differs from the current list. It always replaces the
    // contents and then runs updateSpecimen, so specimen follows whether any pictures remain.
    var pictures: List<Picture>
        get() = _pictures
        set(value) {
            val distinct = value.distinctBy { it.code }
            if (_pictures != distinct) dirty = true
            _pictures.clear()
            _pictures.addAll(distinct)
            updateSpecimen()
        }

    // The object counts as dirty if its own flag is set or any picture is dirty. Writing the flag
    // only touches the base flag, so clearing it does not reset the pictures; resetDirty does
    // that.
    override var dirty: Boolean
        get() = super.dirty || pictures.any { it.dirty }
        protected set(value) {
            super.dirty = value
        }

    // Builds the display name by inserting "cf." according to certainty. For "Abies alba",
    // UNCERTAIN_GENUS gives "cf. Abies alba" and UNCERTAIN_SPECIES gives "Abies cf. alba". For
    // "Abies alba subsp. x", UNCERTAIN_SUBSPECIES gives "Abies alba cf. subsp. x".
    val speciesName
        get() = when (certainty) {
            Certainty.UNCERTAIN_GENUS -> "cf. ${species.name}"
            Certainty.UNCERTAIN_SPECIES -> injectConfer(species.name, " ")
            Certainty.UNCERTAIN_SUBSPECIES -> injectConfer(species.name, " subsp.")
            Certainty.UNCERTAIN_VARIETY -> injectConfer(species.name, " var.")
            else -> species.name
        }

    // A user-entered originalSpecies takes precedence over the derived name.
    val primarySpeciesName
        get() = originalSpecies ?: speciesName

    // Without originalSpecies, this shows the species' alternative name. With one, it shows
    // speciesName, so the original entry and the derived name appear together.
    val primarySpeciesAltName
        get() = if (originalSpecies == null) species.altName else speciesName

    // CERTAIN, UNCERTAIN and UNCERTAIN_GENUS are always offered. The finer levels are added only
    // when the name contains the matching marker, so "Abies alba subsp. x" offers five entries and
    // "Abies" offers three.
    val availableCertainties
        get() = mutableListOf(Certainty.CERTAIN, Certainty.UNCERTAIN, Certainty.UNCERTAIN_GENUS).also {
            if (species.name.contains(" ")) it.add(Certainty.UNCERTAIN_SPECIES)
            if (species.name.contains(" subsp.")) it.add(Certainty.UNCERTAIN_SUBSPECIES)
            if (species.name.contains(" var.")) it.add(Certainty.UNCERTAIN_VARIETY)
        }

    // True only when the observation itself is synchronized and so is every picture. With no
    // pictures, it reduces to isSynchronized.
    val isSynchronizedWithPictures
        get() = if (!isSynchronized) {
            false
        } else {
            _pictures.all {
                it.isSynchronized
            }
        }

    val canEdit
        get() = !isSynchronized

    // The canView* properties below decide both what the form shows and, through normalize and
    // updateAbundance, which fields get cleared. Changing one of them changes which data survives
    // normalization.
    val canViewPresence
        get() = species.speciesGroup.isPlants || species.speciesGroup.isLichens || species.speciesGroup.isStoneworts

    fun canViewOrigin() =
        species.speciesGroup.isPlants

    val canViewAbundanceUnit
        get() = (species.speciesGroup.isPlants || species.speciesGroup.isStoneworts) && presence == Presence.EXISTING && !surveyType.isSurvey

    val canViewAbundance
        get() = (species.speciesGroup.isPlants || species.speciesGroup.isMushrooms || species.speciesGroup.isStoneworts)
            && presence == Presence.EXISTING && !surveyType.isSurvey

    val canViewAbundanceComment
        get() = canViewAbundance && (species.speciesGroup.isPlants || species.speciesGroup.isStoneworts)

    // Presence must be EXISTING. Then either the survey type is one of the six phytosociological
    // or cover-percent types and the survey form is not the lichens form, or the species is a
    // plant or stonewort in a plain OBSERVATION.
    val canViewDominance
        get() =
            presence == Presence.EXISTING &&
                (
                    (
                        (
                            surveyType == SurveyType.PHYTOSOCIOLOGICAL_OBSERVATION || surveyType == SurveyType.SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION ||
                                surveyType == SurveyType.BRAUN_BLANQUET || surveyType == SurveyType.BRAUN_BLANQUET_PLUS ||
                                surveyType == SurveyType.COVER_PERCENT || surveyType == SurveyType.COVER_PERCENT_EXTENDED
                            ) &&
                            survey?.formType != FormType.LICHENS
                        ) ||
                        (
                            (species.speciesGroup.isPlants || species.speciesGroup.isStoneworts) && surveyType == SurveyType.OBSERVATION
                        )
                    )

    val canViewDominanceAbsolute
        get() = (species.speciesGroup.isPlants || species.speciesGroup.isMosses || species.speciesGroup.isLichens || species.speciesGroup.isStoneworts)
            && presence == Presence.EXISTING && surveyType == SurveyType.COVER_PERCENT_ABSOLUTE

    val canViewPhenology
        get() = species.speciesGroup.isPlants && presence == Presence.EXISTING

    val canViewFertility
        get() = species.speciesGroup.isMosses

    val canViewVitality
        get() = (species.speciesGroup.isPlants || species.speciesGroup.isStoneworts) && presence == Presence.EXISTING

    val canViewHabitat
        get() = species.speciesGroup.isMosses

    val canViewHabitatDescription
        get() = species.speciesGroup.isMosses

    val canViewSubstrate
        get() = species.speciesGroup.isPlants || species.speciesGroup.isMosses || species.speciesGroup.isLichens || species.speciesGroup.isMushrooms

    val canViewSubstrateDescription
        get() = species.speciesGroup.isMosses

    val canViewHost
        get() = species.speciesGroup.isMushrooms

    val canViewTree
        get() = species.speciesGroup.isMosses

    val canViewAccompanyingTrees
        get() = species.speciesGroup.isMushrooms

    val canViewIdentificationBook
        get() = species.speciesGroup.isMushrooms

    // The wood fields apply only to mushrooms on a substrate flagged as wood. A missing substrate
    // makes the comparison with true fail.
    val canViewWoodDegradation
        get() = species.speciesGroup.isMushrooms && substrate?.wood == true

    val canViewWoodType
        get() = species.speciesGroup.isMushrooms && substrate?.wood == true

    val canViewAggregation
        get() = surveyType.isSurvey

    val canViewStratum
        get() = surveyType.isSurvey

    val canViewSpecimenLabel
        get() = (specimen == Specimen.HERBARIUM_RECORD || specimen == Specimen.PICTURE_AND_HERBARIUM_RECORD)
            && (species.speciesGroup.isLichens || species.speciesGroup.isMushrooms || species.speciesGroup.isMosses)

    val canViewLandscapeStructure
        get() = species.speciesGroup.isLichens && survey?.formType != FormType.LICHENS

    val canViewTreeDiameterAtBreastHeight
        get() = species.speciesGroup.isLichens && survey?.formType != FormType.LICHENS

    val canViewMicroHabitat
        get() = species.speciesGroup.isLichens

    val canViewSpecialLocation
        get() = species.speciesGroup.isLichens

    val canViewPopulationSize
        get() = species.speciesGroup.isLichens

    val canViewDeterminer
        get() = species.speciesGroup.isMosses || species.speciesGroup.isMushrooms

    // Evolution and control depend only on the build flavor, not on the species.
    val canViewEvolution
        get() = Flavor.isInvasivApp

    val canViewControl
        get() = Flavor.isInvasivApp

    val canViewOnMoss
        get() = species.speciesGroup.isLichens

    val canViewOnWood
        get() = species.speciesGroup.isLichens

    // A missing location is never acceptable. The location setter caps accuracy at 9999.9, so only
    // a location given through the constructor can reach 10000 or more.
    val isLocationAccuracyOk
        get() = location?.let { it.accuracy < 10000 } ?: false

    // Without a location, accuracy counts as Float.MAX_VALUE, so the 500 limit fails. All five
    // conditions must hold: presence EXISTING, accuracy at most 500, a rank that requires
    // validation, the Flora Helvetica 2018 reference, and a location in a Swiss occurrence sector.
    val isOccurrenceValidationRequired
        get() = presence == Presence.EXISTING && (location?.accuracy ?: Float.MAX_VALUE) <= 500 && species.rank.occurrenceValidationRequired &&
            species.reference?.id == Reference.FLORA_HELVETICA_2018 &&
            location?.let { OccurrenceSectorId.fromLocation(it) }?.isSwissSector == true

    // Creates a new, unsaved observation of a species, timestamped now, with certainty CERTAIN,
    // presence EXISTING, specimen NONE and every optional field empty.
    constructor(species: Species) : this(
        id = null,
        remoteId = null,
        species = species,
        originalSpecies = null,
        location = null,
        time = Date(),
        project = null,
        survey = null,
        surveyType = SurveyType.OBSERVATION,
        origin = Origin.UNDEFINED,
        certainty = Certainty.CERTAIN,
        presence = Presence.EXISTING,
        abundance = null,
        abundanceUnit = null,
        abundanceComment = null,
        dominance = null,
        absoluteDominance = null,
        vitality = null,
        phenology = null,
        fertility = null,
        habitat = null,
        habitatType = null,
        habitatDescription = null,
        substrate = null,
        substrateDescription = null,
        stratum = null,
        aggregation = null,
        landscapeStructure = null,
        microHabitat = null,
        specialLocation = null,
        populationSize = null,
        treeDiameterAtBreastHeight = null,
        host = null,
        tree = null,
        accompanyingTrees = emptyList(),
        identificationBook = null,
        identificationBookFreeText = null,
        woodDegradation = null,
        woodType = null,
        specimen = Specimen.NONE,
        specimenLabel = null,
        determiner = null,
        evolution = null,
        control = null,
        onMoss = false,
        onWood = false,
        localityDescription = null,
        comment = null,
        postRecording = false,
        isSynchronized = false,
        pictures = emptyList()
    )

    // Throws IllegalArgumentException if an equal picture is already in the list. After adding,
    // the object is marked dirty and specimen is updated, so NONE becomes PICTURE.
    fun addPicture(picture: Picture) {
        require(picture !in _pictures) { "Picture has already been added to this observation" }
        _pictures.add(picture)
        dirty = true
        updateSpecimen()
    }

    // Removing a picture that is not in the list is a no-op and does not mark the object dirty.
    fun removePicture(picture: Picture) {
        if (picture in _pictures) {
            _pictures.remove(picture)
            dirty = true
            updateSpecimen()
        }
    }

    // Runs every check and collects all failures instead of stopping at the first, so an empty
    // list means valid. The time check uses the current clock, so an observation dated a few
    // seconds ahead fails until that moment has passed.
    fun validate(): List<Error> =
        mutableListOf<Error>().apply {
            if (location == null) add(Error.NoLocationError)
            if (time.after(Date())) add(Error.TimeInTheFutureError)
            if (abundanceUnit == null && abundance != null) add(Error.AbundanceWithoutUnitError)
            if (abundanceUnit != null && abundance == null) add(Error.UnitWithoutAbundanceError)
            if (abundanceComment != null && abundance == null) add(Error.AbundanceCommentWithoutAbundanceError)
            if (abundanceComment != null && abundanceUnit == null) add(Error.AbundanceCommentWithoutUnitError)
        }

    // Certainty is normalized first because it depends only on the species name. Each later
    // assignment goes through its setter, so dirty and any cascades still apply. updateAbundance
    // and updateSpecimen come last so they see the presence and other fields already adjusted.
    fun normalize() {
        certainty = certainty.normalized()

        species.speciesGroup.apply {
            if (!canViewPresence) presence = Presence.EXISTING
            if (!canViewOrigin()) origin = Origin.UNDEFINED
            if (!canViewDominance) dominance = null
            // A phenology value that is not among the values of this group's phenology type is
            // dropped.
            if (getPhenologyType().phenologyValues().none { it == phenology }) phenology = null
            if (!canViewVitality) vitality = null
            // A substrate survives only if the group can show one and the substrate belongs to the
            // same species group as the species.
            substrate = if (canViewSubstrate) {
                if (this != substrate?.speciesGroup) null else substrate
            } else {
                null
            }
            if (!canViewHost) host = null
            if (!canViewSpecimenLabel) specimenLabel = null
            if (!canViewWoodDegradation) woodDegradation = null
            if (!canViewWoodType) woodType = null
        }

        updateAbundance()
        updateSpecimen()
    }

    // Clears the observation's own flag through the protected setter, then each picture's flag,
    // because the dirty getter also reports any dirty picture.
    override fun resetDirty() {
        dirty = false
        pictures.forEach(Picture::resetDirty)
    }

    // Identity depends only on id. Two observations that both have a null id therefore compare
    // equal, and hashCode gives 0 for them.
    override fun equals(other: Any?): Boolean {
        return other is Observation && other.id == id
    }

    override fun hashCode(): Int {
        return id?.value?.toInt() ?: 0
    }

    // Called after persisting. It records the assigned id before clearing the dirty flags, so the
    // saved state counts as clean.
    internal fun postSave(id: ObservationId?) {
        this.id = id
        resetDirty()
    }

    // A group that cannot show abundance loses all three abundance fields. Otherwise the comment
    // may be dropped on its own, and an abundance outside the group's type clears all three. For
    // sporocarp counting, the unit is forced to INDIVIDUALS whenever an abundance is set, and to
    // null when none is. The setters called here call this method again, which stops because the
    // fields are already null or unchanged.
    private fun updateAbundance() {
        when {
            !canViewAbundance -> {
                abundance = null
                abundanceUnit = null
                abundanceComment = null
            }

            else -> {
                if (!canViewAbundanceComment) abundanceComment = null
                val abundanceType = species.speciesGroup.getAbundanceType()
                if (!abundanceType.abundanceElements.any { it == abundance }) {
                    abundance = null
                    abundanceUnit = null
                    abundanceComment = null
                }
                if (abundanceType == AbundanceType.SPOROCARPS) {
                    abundanceUnit = if (abundance != null) AbundanceUnit.INDIVIDUALS else null
                }
            }
        }
    }

    // Keeps the picture part of specimen in step with the picture list. With pictures, NONE
    // becomes PICTURE and HERBARIUM_RECORD becomes PICTURE_AND_HERBARIUM_RECORD. Without pictures,
    // the reverse happens. Any other value stays unchanged.
    private fun updateSpecimen() {
        val emptyPictures = _pictures.isEmpty()
        when {
            !emptyPictures && specimen == Specimen.NONE -> specimen = Specimen.PICTURE

            !emptyPictures && specimen == Specimen.HERBARIUM_RECORD -> specimen = Specimen.PICTURE_AND_HERBARIUM_RECORD

            emptyPictures && specimen == Specimen.PICTURE -> specimen = Specimen.NONE

            emptyPictures && specimen == Specimen.PICTURE_AND_HERBARIUM_RECORD -> specimen = Specimen.HERBARIUM_RECORD
        }
    }

    // Falls back to UNCERTAIN, which availableCertainties always contains, so normalizing a value
    // twice gives the same result.
    private fun Certainty.normalized(): Certainty =
        if (this in availableCertainties) this else Certainty.UNCERTAIN

    // Inserts " cf." before the first occurrence of the marker and returns the name unchanged if
    // the marker is missing. For "Abies alba" with marker " ", take(5) is "Abies", giving "Abies
    // cf. alba".
    private fun injectConfer(name: String, marker: String): String {
        val index = name.indexOf(marker)
        if (index < 0) return name
        return "${name.take(index)} cf.${name.substring(index)}"
    }
}
