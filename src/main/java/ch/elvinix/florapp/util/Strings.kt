/*
 * Turns the app's domain enums (survey attributes, mission states, threat ratings, map grids and
 * map layers) into user-facing labels by looking up Android string resources through the caller's
 * Context. Each function takes a Context and one enum value and returns the resolved text,
 * choosing the resource with a single exhaustive when expression. The object holds no state, so
 * its functions can be called in any order and from any place that has a Context. Besides the
 * Context, the only other input read is DependencyProvider.language, which the layer function uses
 * for overlay legends. Every function is marked as a Java static method, so Java code can call it
 * without the object instance.
 */
package ch.elvinix.florapp.util

import android.content.Context
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.domain.model.Aggregation
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Control
import ch.elvinix.florapp.domain.model.CoverQuality
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.Evolution
import ch.elvinix.florapp.domain.model.EvolutionTrend
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.Origin
import ch.elvinix.florapp.domain.model.Phenology
import ch.elvinix.florapp.domain.model.PopulationSize
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.SpeciesCompleteness
import ch.elvinix.florapp.domain.model.Specimen
import ch.elvinix.florapp.domain.model.StationState
import ch.elvinix.florapp.domain.model.Stratum
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.model.Vitality
import ch.elvinix.florapp.domain.model.missions.DegreeOfCompletion
import ch.elvinix.florapp.domain.model.missions.MissionOverlay
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.domain.model.missions.Threat
import ch.elvinix.florapp.domain.model.missions.ThreatLevel
import ch.elvinix.florapp.ui.activity.map.Layer

/**
 * Stateless holder. Every mapping resolves its string at call time, so a label follows the
 * Context's current configuration, such as a locale change, instead of a value cached here.
 * Parameters are non-null Kotlin types, so a Java caller passing null gets an exception from
 * Kotlin's parameter check before any when runs.
 */
object Strings {
    /**
     * Each constant maps to its own range resource, and the function does no arithmetic, so a
     * count such as 30 has to become FROM_26_TO_50 before the call. Overlapping constants such as
     * FROM_1_TO_10 and FROM_1_TO_250 stay separate and yield different labels. The when has no
     * else branch, which holds for every function in this object, so adding an Abundance constant
     * stops compilation until a resource is mapped here.
     */
    @JvmStatic
    fun abundance(context: Context, abundance: Abundance): String {
        return when (abundance) {
            Abundance.FROM_1_TO_10 -> context.getString(R.string.abundance_from_1_to_10)
            Abundance.FROM_11_TO_25 -> context.getString(R.string.abundance_from_11_to_25)
            Abundance.FROM_26_TO_50 -> context.getString(R.string.abundance_from_26_to_50)
            Abundance.FROM_51_TO_100 -> context.getString(R.string.abundance_from_51_to_100)
            Abundance.FROM_101_TO_250 -> context.getString(R.string.abundance_from_101_to_250)
            Abundance.MORE_THAN_250 -> context.getString(R.string.abundance_more_than_250)
            Abundance.FROM_1_TO_250 -> context.getString(R.string.abundance_from_1_to_250)
            Abundance.FROM_251_TO_500 -> context.getString(R.string.abundance_from_251_to_500)
            Abundance.FROM_501_TO_1000 -> context.getString(R.string.abundance_from_501_to_1000)
            Abundance.FROM_1001_TO_2500 -> context.getString(R.string.abundance_from_1001_to_2500)
            Abundance.FROM_2501_TO_5000 -> context.getString(R.string.abundance_from_2501_to_5000)
            Abundance.FROM_5001_TO_10000 -> context.getString(R.string.abundance_from_5001_to_10000)
            Abundance.MORE_THAN_10000 -> context.getString(R.string.abundance_more_than_10000)
            Abundance.LESS_THAN_100 -> context.getString(R.string.abundance_less_than_100)
            Abundance.FROM_25_TO_100 -> context.getString(R.string.abundance_from_25_to_100)
            Abundance.FROM_25_TO_1000 -> context.getString(R.string.abundance_from_25_to_1000)
            Abundance.FROM_100_TO_1000 -> context.getString(R.string.abundance_from_100_to_1000)
            Abundance.MORE_THAN_1000 -> context.getString(R.string.abundance_more_than_1000)
            // The sporocarp counts are constants of their own, separate from the plain counts
            // above, and each one has its own resource.
            Abundance.ONE_SPOROCARP -> context.getString(R.string.abundance_1_sporocarp)
            Abundance.FROM_2_TO_5_SPOROCARPS -> context.getString(R.string.abundance_from_2_to_5_sporocarps)
            Abundance.FROM_6_TO_25_SPOROCARPS -> context.getString(R.string.abundance_from_6_to_25_sporocarps)
            Abundance.FROM_26_TO_100_SPOROCARPS -> context.getString(R.string.abundance_from_26_to_100_sporocarps)
            Abundance.MORE_THAN_100_SPOROCARPS -> context.getString(R.string.abundance_more_than_100_sporocarps)
        }
    }

    /**
     * Gives only the unit in which an abundance is counted. It is independent of abundance(), so
     * showing a value together with its unit takes two calls whose results the caller combines.
     */
    @JvmStatic
    fun abundanceUnit(context: Context, unit: AbundanceUnit): String {
        return when (unit) {
            AbundanceUnit.INDIVIDUALS -> context.getString(R.string.unit_individuals)
            AbundanceUnit.TUFTS_CUSHIONS -> context.getString(R.string.unit_tufts_cushions)
            AbundanceUnit.SPROUTS -> context.getString(R.string.unit_sprouts)
            AbundanceUnit.LEAVES -> context.getString(R.string.unit_leaves)
            AbundanceUnit.INFLORESCENCES -> context.getString(R.string.unit_inflorescences)
            AbundanceUnit.AREA -> context.getString(R.string.unit_area)
        }
    }

    /**
     * Branches match constants by identity, not by ordinal. Reordering the Aggregation enum
     * therefore leaves every label attached to the same constant.
     */
    @JvmStatic
    fun aggregation(context: Context, aggregation: Aggregation): String {
        return when (aggregation) {
            Aggregation.GROWING_SOLITARILY ->
                context.getString(R.string.aggregation_growing_solitarily)
            Aggregation.CLUMPS_OR_DENSE_GROUPS ->
                context.getString(R.string.aggregation_clumps_or_dense_groups)
            Aggregation.SMALL_PATCHES_OR_CUSHIONS ->
                context.getString(R.string.aggregation_small_patches_or_cushions)
            Aggregation.SMALL_COLONIES_OR_LARGER_CARPETS ->
                context.getString(R.string.aggregation_small_colonies_or_larger_carpets)
            Aggregation.LARGE_STANDS -> context.getString(R.string.aggregation_large_stands)
        }
    }

    /**
     * The generic UNCERTAIN and the rank-specific UNCERTAIN_GENUS, UNCERTAIN_SPECIES,
     * UNCERTAIN_SUBSPECIES and UNCERTAIN_VARIETY each resolve to a separate resource. A
     * rank-specific value never falls back to the generic label.
     */
    @JvmStatic
    fun certainty(context: Context, certainty: Certainty): String {
        return when (certainty) {
            Certainty.CERTAIN -> context.getString(R.string.certainty_certain)
            Certainty.UNCERTAIN -> context.getString(R.string.certainty_uncertain)
            Certainty.UNCERTAIN_GENUS -> context.getString(R.string.certainty_uncertain_genus)
            Certainty.UNCERTAIN_SPECIES -> context.getString(R.string.certainty_uncertain_species)
            Certainty.UNCERTAIN_SUBSPECIES -> context.getString(R.string.certainty_uncertain_subspecies)
            Certainty.UNCERTAIN_VARIETY -> context.getString(R.string.certainty_uncertain_variety)
        }
    }

    /**
     * UNDEFINED is an ordinary constant with its own resource, so it yields a visible label like
     * any other. MECHANICAL_AND_CHEMICAL also has its own string and is not built by joining the
     * two single labels.
     */
    @JvmStatic
    fun control(context: Context, control: Control): String {
        return when (control) {
            Control.MECHANICAL -> context.getString(R.string.control_mechanical)
            Control.CHEMICAL -> context.getString(R.string.control_chemical)
            Control.MECHANICAL_AND_CHEMICAL ->
                context.getString(R.string.control_mechanical_and_chemical)
            Control.UNDEFINED -> context.getString(R.string.control_undefined)
        }
    }

    /**
     * Quality levels map to the resources suffixed a, b and c in order: GOOD to a, MEDIUM to b,
     * BAD to c. Swapping those resource names would swap the text shown for two levels without any
     * compile error.
     */
    @JvmStatic
    fun coverQuality(context: Context, quality: CoverQuality): String {
        return when (quality) {
            CoverQuality.GOOD -> context.getString(R.string.cover_quality_a)
            CoverQuality.MEDIUM -> context.getString(R.string.cover_quality_b)
            CoverQuality.BAD -> context.getString(R.string.cover_quality_c)
        }
    }

    /**
     * The two partial outcomes differ only in whether a return is planned. Each has its own
     * resource, so that difference shows in the label.
     */
    @JvmStatic
    fun degreeOfCompletion(context: Context, completion: DegreeOfCompletion): String {
        return when (completion) {
            DegreeOfCompletion.COMPLETED -> context.getString(R.string.degree_of_completion_completed)
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN ->
                context.getString(R.string.degree_of_completion_partially_completed_will_return)
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN ->
                context.getString(R.string.degree_of_completion_partially_completed_will_not_return)
            DegreeOfCompletion.NOT_COMPLETED ->
                context.getString(R.string.degree_of_completion_not_completed)
        }
    }

    /**
     * The enum mixes constants from several scales whose ranges overlap. Examples are
     * FROM_5_TO_25_PERCENT beside FROM_5_TO_25_PERCENT_ARBITRARY, and LESS_THAN_5_PERCENT beside
     * its three frequency variants. Each is looked up on its own, so the caller must pass the
     * constant of the scale in use. Nothing here converts between scales or from a numeric
     * percentage.
     */
    @JvmStatic
    fun dominance(context: Context, dominance: Dominance): String {
        return when (dominance) {
            Dominance.ONE_OR_FEW -> context.getString(R.string.dominance_one_or_few)
            Dominance.LESS_THAN_5_PERCENT_NOT_FREQUENT ->
                context.getString(R.string.dominance_less_than_5_percent_not_frequent)
            Dominance.LESS_THAN_5_PERCENT_FREQUENT ->
                context.getString(R.string.dominance_less_than_5_percent_frequent)
            Dominance.LESS_THAN_5_PERCENT_VERY_FREQUENT ->
                context.getString(R.string.dominance_less_than_5_percent_very_frequent)
            Dominance.FROM_12_5_TO_25_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_from_12_5_to_25_percent_arbitrary)
            Dominance.FROM_5_TO_12_5_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_from_5_to_12_5_percent_arbitrary)
            Dominance.FROM_5_TO_25_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_from_5_to_25_percent_arbitrary)
            Dominance.FROM_25_TO_50_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_from_25_to_50_percent_arbitrary)
            Dominance.FROM_50_TO_75_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_from_50_to_75_percent_arbitrary)
            Dominance.MORE_THAN_75_PERCENT_ARBITRARY ->
                context.getString(R.string.dominance_more_than_75_percent_arbitrary)
            Dominance.ZERO_PERCENT -> context.getString(R.string.dominance_zero_percent)
            Dominance.FROM_1_TO_10_PERCENT -> context.getString(R.string.dominance_from_1_to_10_percent)
            Dominance.LESS_THAN_5_PERCENT -> context.getString(R.string.dominance_less_than_5_percent)
            Dominance.FROM_5_TO_10_PERCENT -> context.getString(R.string.dominance_from_5_to_10_percent)
            Dominance.FROM_10_TO_25_PERCENT -> context.getString(R.string.dominance_from_10_to_25_percent)
            Dominance.FROM_25_TO_50_PERCENT -> context.getString(R.string.dominance_from_25_to_50_percent)
            Dominance.FROM_50_TO_75_PERCENT -> context.getString(R.string.dominance_from_50_to_75_percent)
            Dominance.FROM_75_TO_100_PERCENT -> context.getString(R.string.dominance_from_75_to_100_percent)
            Dominance.LESS_THAN_POINT_ONE_PERCENT -> context.getString(R.string.dominance_less_than_point_one_percent)
            Dominance.FROM_POINT_ONE_TO_1_PERCENT -> context.getString(R.string.dominance_from_point_one_to_1_percent)
            Dominance.FROM_1_TO_5_PERCENT -> context.getString(R.string.dominace_from_1_to_5_percent)
            Dominance.FROM_5_TO_25_PERCENT -> context.getString(R.string.dominance_from_5_to_25_percent)
            Dominance.FROM_5_TO_15_PERCENT -> context.getString(R.string.dominance_from_5_to_15_percent)
            Dominance.FROM_15_TO_25_PERCENT -> context.getString(R.string.dominance_from_15_to_25_percent)
        }
    }

    /**
     * Evolution has four constants and no unknown case. evolutionTrend below adds graded strengths
     * and UNKNOWN and uses a different resource prefix, so STABLE can read differently in the two
     * functions.
     */
    @JvmStatic
    fun evolution(context: Context, evolution: Evolution): String {
        return when (evolution) {
            Evolution.EXTINCT -> context.getString(R.string.evolution_extinct)
            Evolution.DECREASING -> context.getString(R.string.evolution_decreasing)
            Evolution.STABLE -> context.getString(R.string.evolution_stable)
            Evolution.INCREASING -> context.getString(R.string.evolution_increasing)
        }
    }

    /**
     * UNKNOWN yields its own label. Since the parameter is non-null, a trend that is absent has to
     * become UNKNOWN, or be handled otherwise, before this call.
     */
    @JvmStatic
    fun evolutionTrend(context: Context, trend: EvolutionTrend): String {
        return when (trend) {
            EvolutionTrend.STRONG_DECREASE ->
                context.getString(R.string.evolution_trend_strong_decrease)
            EvolutionTrend.DECREASE -> context.getString(R.string.evolution_trend_decrease)
            EvolutionTrend.STABLE -> context.getString(R.string.evolution_trend_stable)
            EvolutionTrend.INCREASE -> context.getString(R.string.evolution_trend_increase)
            EvolutionTrend.STRONG_INCREASE ->
                context.getString(R.string.evolution_trend_strong_increase)
            EvolutionTrend.UNKNOWN -> context.getString(R.string.evolution_trend_unknown)
        }
    }

    /**
     * NONE resolves to the no-grid resource rather than to an empty result, so the off state has a
     * visible label like any grid size. Every other constant maps to the resource with the same
     * numeric suffix, for example GRID_25 to map_grid25.
     */
    @JvmStatic
    fun grid(context: Context, grid: Grid): String {
        return when (grid) {
            Grid.NONE -> context.getString(R.string.map_no_grid)
            Grid.GRID_1 -> context.getString(R.string.map_grid1)
            Grid.GRID_5 -> context.getString(R.string.map_grid5)
            Grid.GRID_10 -> context.getString(R.string.map_grid10)
            Grid.GRID_25 -> context.getString(R.string.map_grid25)
            Grid.GRID_50 -> context.getString(R.string.map_grid50)
            Grid.GRID_100 -> context.getString(R.string.map_grid100)
            Grid.GRID_1000 -> context.getString(R.string.map_grid1000)
            Grid.GRID_5000 -> context.getString(R.string.map_grid5000)
            Grid.GRID_10000 -> context.getString(R.string.map_grid10000)
        }
    }

    /**
     * Most layers map to fixed resources, but the five overlay slots take their text from the
     * mission overlay list instead. Slot n reads index n minus one, so OVERLAY3 reads
     * mapOverlays[2]. If the list is null, has too few entries, or the entry's legend is null, the
     * chain yields null and the label becomes "". For example, OVERLAY4 with a two-entry list
     * gives "".
     */
    @JvmStatic
    fun layer(context: Context, layer: Layer, mapOverlays: List<MissionOverlay>?): String {
        // The language is read once on every call, before the when, even for layers that never use
        // it. Only the overlay legends pass it to item(); the fixed layers get their language from
        // the Context's resources instead.
        val language = DependencyProvider.language
        return when (layer) {
            Layer.OBSERVATIONS -> context.getString(R.string.map_observations)
            Layer.SURVEYS -> context.getString(R.string.map_surveys)
            Layer.OCCURRENCES -> context.getString(R.string.map_occurrences)
            Layer.FLASH_INVENTORIES -> context.getString(R.string.map_flash_inventories)
            Layer.MISSIONS -> context.getString(R.string.map_missions)
            Layer.PERIMETER -> context.getString(R.string.map_perimeter)
            Layer.SAMPLING_AREA -> context.getString(R.string.map_sampling_area)
            // KNOWN_PLACES uses the map_points resource. The constant and the resource are named
            // differently, so search by the resource name when changing this label.
            Layer.KNOWN_PLACES -> context.getString(R.string.map_points)
            Layer.NEOPHYTE_SUMMARIES -> context.getString(R.string.map_neophyte_summaries)
            Layer.NEOPHYTE_OCCURRENCES -> context.getString(R.string.map_neophyte_occurrences)
            // getOrNull returns null for an index past the end instead of throwing. The overlay
            // list's length is not tied to the five fixed slots, so an unused slot only gets an
            // empty label.
            Layer.OVERLAY1 -> mapOverlays?.getOrNull(0)?.legend?.item(language) ?: ""
            Layer.OVERLAY2 -> mapOverlays?.getOrNull(1)?.legend?.item(language) ?: ""
            Layer.OVERLAY3 -> mapOverlays?.getOrNull(2)?.legend?.item(language) ?: ""
            Layer.OVERLAY4 -> mapOverlays?.getOrNull(3)?.legend?.item(language) ?: ""
            Layer.OVERLAY5 -> mapOverlays?.getOrNull(4)?.legend?.item(language) ?: ""
            // The tracklog and the two base map layers use fixed resources, like the data layers
            // above. They do not depend on the overlay list or on the language read above.
            Layer.TRACKLOG -> context.getString(R.string.map_tracklog)
            Layer.SWISSTOPO_MAP -> context.getString(R.string.map_swisstopo_map)
            Layer.SWISSTOPO_PHOTO -> context.getString(R.string.map_swisstopo_photo)
        }
    }

    /**
     * UNDEFINED has a label distinct from NOT_STARTED, so an unset progress value is never shown
     * with the not-started wording.
     */
    @JvmStatic
    fun missionProgress(context: Context, progress: MissionProgress): String {
        return when (progress) {
            MissionProgress.UNDEFINED -> context.getString(R.string.mission_progress_undefined)
            MissionProgress.NOT_STARTED -> context.getString(R.string.mission_progress_not_started)
            MissionProgress.STARTED -> context.getString(R.string.mission_progress_started)
            MissionProgress.ADVANCED -> context.getString(R.string.mission_progress_advanced)
            MissionProgress.WELL_ADVANCED -> context.getString(R.string.mission_progress_well_advanced)
        }
    }

    /**
     * The two partially completed statuses differ only in whether someone is responsible, and each
     * has its own resource. ARCHIVED and NOT_COMPLETABLE are mapped like any other status, because
     * this function does no filtering.
     */
    @JvmStatic
    fun missionStatus(context: Context, status: MissionStatus): String {
        return when (status) {
            MissionStatus.AVAILABLE -> context.getString(R.string.mission_status_available)
            MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE ->
                context.getString(R.string.mission_status_partially_completed_nobody_responsible)
            MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE ->
                context.getString(R.string.mission_status_partially_completed_somebody_responsible)
            MissionStatus.COMPLETED -> context.getString(R.string.mission_status_completed)
            MissionStatus.NOT_COMPLETABLE -> context.getString(R.string.mission_status_not_completable)
            MissionStatus.ARCHIVED -> context.getString(R.string.mission_status_archived)
        }
    }

    /**
     * UNCLEAR and UNDEFINED are distinct constants with distinct resources. The official and
     * unofficial reintroductions are likewise kept apart.
     */
    @JvmStatic
    fun origin(context: Context, origin: Origin): String {
        return when (origin) {
            Origin.NATURAL -> context.getString(R.string.origin_natural)
            Origin.SUBSPONTANEOUS -> context.getString(R.string.origin_subspontaneous)
            Origin.CULTIVATED -> context.getString(R.string.origin_cultivated)
            Origin.UNCLEAR -> context.getString(R.string.origin_unclear)
            Origin.ADVENTITIOUS -> context.getString(R.string.origin_adventitious)
            Origin.OFFICIAL_REINTRODUCTION ->
                context.getString(R.string.origin_official_reintroduction)
            Origin.UNOFFICIAL_REINTRODUCTION ->
                context.getString(R.string.origin_unofficial_reintroduction)
            Origin.UNDEFINED -> context.getString(R.string.origin_undefined)
        }
    }

    /**
     * Each of the eight stages maps one-to-one to a resource. The function returns a single label
     * and never combines stages.
     */
    @JvmStatic
    fun phenology(context: Context, phenology: Phenology): String {
        return when (phenology) {
            Phenology.STERILE -> context.getString(R.string.phenology_sterile)
            Phenology.NOT_FLOWERING -> context.getString(R.string.phenology_not_flowering)
            Phenology.FLOWER_BUDS -> context.getString(R.string.phenology_flower_buds)
            Phenology.START_FLOWERING -> context.getString(R.string.phenology_start_flowering)
            Phenology.FULL_FLOWERING -> context.getString(R.string.phenology_full_flowering)
            Phenology.END_FLOWERING -> context.getString(R.string.phenology_end_flowering)
            Phenology.FRUITING -> context.getString(R.string.phenology_fruiting)
            Phenology.WITHERING -> context.getString(R.string.phenology_withering)
        }
    }

    /**
     * MORE_THAN_FIVE overlaps both SIX_TO_TEN and MORE_THAN_TEN. As with the abundance ranges they
     * are separate constants, so a count of 7 must be turned into whichever constant applies
     * before the call.
     */
    @JvmStatic
    fun populationSize(context: Context, size: PopulationSize): String {
        return when (size) {
            PopulationSize.ONE -> context.getString(R.string.population_size_one)
            PopulationSize.TWO -> context.getString(R.string.population_size_two)
            PopulationSize.THREE -> context.getString(R.string.population_size_three)
            PopulationSize.FOUR -> context.getString(R.string.population_size_four)
            PopulationSize.FIVE -> context.getString(R.string.population_size_five)
            PopulationSize.MORE_THAN_FIVE -> context.getString(R.string.population_size_more_than_five)
            PopulationSize.SIX_TO_TEN -> context.getString(R.string.population_size_six_to_ten)
            PopulationSize.MORE_THAN_TEN -> context.getString(R.string.population_size_more_than_ten)
        }
    }

    /**
     * NOTFOUND and its two likelihood variants are separate constants with separate resources.
     * INACCESSIBLE also has its own label rather than sharing one with the not-found cases.
     */
    @JvmStatic
    fun presence(context: Context, presence: Presence): String {
        return when (presence) {
            Presence.EXISTING -> context.getString(R.string.presence_existing)
            Presence.EXTINCT -> context.getString(R.string.presence_extinct)
            Presence.NOTFOUND -> context.getString(R.string.presence_notfound)
            Presence.NOTFOUND_PRESENCE_LIKELY ->
                context.getString(R.string.presence_notfound_presence_likely)
            Presence.NOTFOUND_PRESENCE_UNLIKELY ->
                context.getString(R.string.presence_notfound_presence_unlikely)
            Presence.INACCESSIBLE -> context.getString(R.string.presence_inaccessible)
        }
    }

    /**
     * Uses the same a, b, c suffix pattern as coverQuality: COMPLETE to a, PARTIALLY_COMPLETE to
     * b, INCOMPLETE to c.
     */
    @JvmStatic
    fun speciesCompleteness(context: Context, completeness: SpeciesCompleteness): String {
        return when (completeness) {
            SpeciesCompleteness.COMPLETE -> context.getString(R.string.species_completeness_a)
            SpeciesCompleteness.PARTIALLY_COMPLETE ->
                context.getString(R.string.species_completeness_b)
            SpeciesCompleteness.INCOMPLETE -> context.getString(R.string.species_completeness_c)
        }
    }

    /**
     * PICTURE_AND_HERBARIUM_RECORD has its own resource, so its wording need not equal a join of
     * the picture and herbarium labels.
     */
    @JvmStatic
    fun specimen(context: Context, specimen: Specimen): String {
        return when (specimen) {
            Specimen.NONE -> context.getString(R.string.specimen_none)
            Specimen.PICTURE -> context.getString(R.string.specimen_picture)
            Specimen.HERBARIUM_RECORD -> context.getString(R.string.specimen_herbarium_record)
            Specimen.PICTURE_AND_HERBARIUM_RECORD ->
                context.getString(R.string.specimen_picture_and_herbarium_record)
        }
    }

    /**
     * STATION_LOST and STATION_PROBABLY_LOST resolve to different resources. UNKNOWN is also
     * labeled like any other state.
     */
    @JvmStatic
    fun stationState(context: Context, state: StationState): String {
        return when (state) {
            StationState.STATION_PRESENT ->
                context.getString(R.string.station_state_station_present)
            StationState.STATION_LOST -> context.getString(R.string.station_state_station_lost)
            StationState.STATION_PROBABLY_LOST ->
                context.getString(R.string.station_state_station_probably_lost)
            StationState.UNFAVORABLE_YEAR ->
                context.getString(R.string.station_state_unfavorable_year)
            StationState.ACCESS_IMPOSSIBLE ->
                context.getString(R.string.station_state_access_impossible)
            StationState.UNKNOWN -> context.getString(R.string.station_state_unknown)
        }
    }

    /**
     * Maps each of the four vegetation layers to one label, and no combined layers exist here.
     */
    @JvmStatic
    fun stratum(context: Context, stratum: Stratum): String {
        return when (stratum) {
            Stratum.TREE_LAYER -> context.getString(R.string.stratum_tree_layer)
            Stratum.SHRUB_LAYER -> context.getString(R.string.stratum_shrub_layer)
            Stratum.HERBACEOUS_LAYER -> context.getString(R.string.stratum_herbaceous_layer)
            Stratum.MOSS_LAYER -> context.getString(R.string.stratum_moss_layer)
        }
    }

    /**
     * Returns the short name of a survey type. surveyTypeDescription below maps the same thirteen
     * constants to longer text, so a new SurveyType constant needs a branch in both functions
     * before the code compiles.
     */
    @JvmStatic
    fun surveyType(context: Context, surveyType: SurveyType): String {
        return when (surveyType) {
            SurveyType.OBSERVATION -> context.getString(R.string.survey_type_observation)
            SurveyType.BASIC_SPECIES_LIST ->
                context.getString(R.string.survey_type_basic_species_list)
            SurveyType.EXTENDED_SPECIES_LIST ->
                context.getString(R.string.survey_type_extended_species_list)
            SurveyType.PHYTOSOCIOLOGICAL_OBSERVATION ->
                context.getString(R.string.survey_type_phytosociological_observation)
            SurveyType.SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION ->
                context.getString(R.string.survey_type_synusial_phytosociological_observation)
            SurveyType.OTHER -> context.getString(R.string.survey_type_other)
            SurveyType.EVOLUTION -> context.getString(R.string.survey_type_evolution)
            SurveyType.CONTROL -> context.getString(R.string.survey_type_control)
            SurveyType.BRAUN_BLANQUET -> context.getString(R.string.survey_type_braun_blanquet)
            SurveyType.BRAUN_BLANQUET_PLUS ->
                context.getString(R.string.survey_type_braun_blanquet_plus)
            SurveyType.COVER_PERCENT -> context.getString(R.string.survey_type_cover_percent)
            SurveyType.COVER_PERCENT_EXTENDED ->
                context.getString(R.string.survey_type_cover_percent_extended)
            SurveyType.COVER_PERCENT_ABSOLUTE ->
                context.getString(R.string.survey_type_cover_percent_absolute)
        }
    }

    /**
     * Seven types have a dedicated description resource: the two species lists, the two
     * Braun-Blanquet types and the three cover percent types. The remaining six all point at one
     * shared resource.
     */
    @JvmStatic
    fun surveyTypeDescription(context: Context, surveyType: SurveyType): String {
        return when (surveyType) {
            // The six types that point at R.string.empty share that single resource, so editing it
            // changes the description of all six at once. To give only one of them its own text,
            // add a new resource and point just that branch at it.
            SurveyType.OBSERVATION -> context.getString(R.string.empty)
            SurveyType.BASIC_SPECIES_LIST ->
                context.getString(R.string.survey_type_basic_species_list_description)
            SurveyType.EXTENDED_SPECIES_LIST ->
                context.getString(R.string.survey_type_extended_species_list_description)
            SurveyType.PHYTOSOCIOLOGICAL_OBSERVATION -> context.getString(R.string.empty)
            SurveyType.SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION -> context.getString(R.string.empty)
            SurveyType.OTHER -> context.getString(R.string.empty)
            SurveyType.EVOLUTION -> context.getString(R.string.empty)
            SurveyType.CONTROL -> context.getString(R.string.empty)
            SurveyType.BRAUN_BLANQUET ->
                context.getString(R.string.survey_type_braun_blanquet_description)
            SurveyType.BRAUN_BLANQUET_PLUS ->
                context.getString(R.string.survey_type_braun_blanquet_plus_description)
            SurveyType.COVER_PERCENT ->
                context.getString(R.string.survey_type_cover_percent_description)
            SurveyType.COVER_PERCENT_EXTENDED ->
                context.getString(R.string.survey_type_cover_percent_extended_description)
            SurveyType.COVER_PERCENT_ABSOLUTE ->
                context.getString(R.string.survey_type_cover_percent_absolute_description)
        }
    }

    /**
     * YES_ACTION_REQUIRED has its own label, apart from YES. That keeps the action requirement
     * visible in the displayed text.
     */
    @JvmStatic
    fun threat(context: Context, threat: Threat): String {
        return when (threat) {
            Threat.NO -> context.getString(R.string.threat_no)
            Threat.YES -> context.getString(R.string.threat_yes)
            Threat.YES_ACTION_REQUIRED -> context.getString(R.string.threat_yes_action_required)
        }
    }

    /**
     * UNKNOWN and NONE use different resources, so UNKNOWN is never displayed with the NONE
     * wording.
     */
    @JvmStatic
    fun threatLevel(context: Context, threatLevel: ThreatLevel): String {
        return when (threatLevel) {
            ThreatLevel.NONE -> context.getString(R.string.threat_level_none)
            ThreatLevel.LIGHT -> context.getString(R.string.threat_level_light)
            ThreatLevel.MEDIUM -> context.getString(R.string.threat_level_medium)
            ThreatLevel.STRONG -> context.getString(R.string.threat_level_strong)
            ThreatLevel.UNKNOWN -> context.getString(R.string.threat_level_unknown)
        }
    }

    /**
     * STRONG and VIGOROUS, like WEAK and FEEBLE, are distinct constants with distinct resources.
     * Nothing here ranks or merges them, so the caller decides which set of constants a form
     * offers.
     */
    @JvmStatic
    fun vitality(context: Context, vitality: Vitality): String {
        return when (vitality) {
            Vitality.STRONG -> context.getString(R.string.vitality_strong)
            Vitality.AVERAGE -> context.getString(R.string.vitality_average)
            Vitality.WEAK -> context.getString(R.string.vitality_weak)
            Vitality.VIGOROUS -> context.getString(R.string.vitality_vigorous)
            Vitality.FEEBLE -> context.getString(R.string.vitality_feeble)
            Vitality.VERY_FEEBLE -> context.getString(R.string.vitality_very_feeble)
        }
    }
}
