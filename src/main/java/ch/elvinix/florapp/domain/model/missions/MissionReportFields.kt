/*
 * Holds one visibility setting for each of the sixteen fields of a mission report, and offers two
 * presets that give every field the same setting. The minimal preset hides every field and the
 * station preset shows every field. Each preset builds a new instance on every call, so callers
 * never share one object. The class is Serializable, so an instance can be passed along as a
 * whole.
 */
package ch.elvinix.florapp.domain.model.missions

import java.io.Serializable

/**
 * No property has a default value, so every constructor call must pass all sixteen, and a new
 * field must be added to both presets. preciseCount and preciseCounts are separate properties,
 * each set on its own. Java serialization of an instance only succeeds if
 * MissionReportFieldVisibility is serializable too.
 */
class MissionReportFields(
    val stationState: MissionReportFieldVisibility,
    val evolution: MissionReportFieldVisibility,
    val estimatedSize: MissionReportFieldVisibility,
    val preciseCount: MissionReportFieldVisibility,
    val surface: MissionReportFieldVisibility,
    val populationSizeComment: MissionReportFieldVisibility,
    val threat: MissionReportFieldVisibility,
    val threatDescription: MissionReportFieldVisibility,
    val threatLevel: MissionReportFieldVisibility,
    val photo: MissionReportFieldVisibility,
    val delimitation: MissionReportFieldVisibility,
    val grid: MissionReportFieldVisibility,
    val tracklog: MissionReportFieldVisibility,
    val partialVisit: MissionReportFieldVisibility,
    val abundanceEstimations: MissionReportFieldVisibility,
    val preciseCounts: MissionReportFieldVisibility,
) : Serializable {
    companion object {
        /**
         * Minimal preset: every field is HIDDEN, so a report built from it shows none of these
         * fields.
         */
        fun getDefaultMinimalFields() =
            MissionReportFields(
                stationState = MissionReportFieldVisibility.HIDDEN,
                evolution = MissionReportFieldVisibility.HIDDEN,
                estimatedSize = MissionReportFieldVisibility.HIDDEN,
                preciseCount = MissionReportFieldVisibility.HIDDEN,
                surface = MissionReportFieldVisibility.HIDDEN,
                populationSizeComment = MissionReportFieldVisibility.HIDDEN,
                threat = MissionReportFieldVisibility.HIDDEN,
                threatDescription = MissionReportFieldVisibility.HIDDEN,
                threatLevel = MissionReportFieldVisibility.HIDDEN,
                photo = MissionReportFieldVisibility.HIDDEN,
                delimitation = MissionReportFieldVisibility.HIDDEN,
                grid = MissionReportFieldVisibility.HIDDEN,
                tracklog = MissionReportFieldVisibility.HIDDEN,
                partialVisit = MissionReportFieldVisibility.HIDDEN,
                abundanceEstimations = MissionReportFieldVisibility.HIDDEN,
                preciseCounts = MissionReportFieldVisibility.HIDDEN,
            )

        /**
         * Station preset: every field is VISIBLE, the exact opposite of the minimal preset.
         */
        fun getDefaultStationFields() =
            MissionReportFields(
                stationState = MissionReportFieldVisibility.VISIBLE,
                evolution = MissionReportFieldVisibility.VISIBLE,
                estimatedSize = MissionReportFieldVisibility.VISIBLE,
                preciseCount = MissionReportFieldVisibility.VISIBLE,
                surface = MissionReportFieldVisibility.VISIBLE,
                populationSizeComment = MissionReportFieldVisibility.VISIBLE,
                threat = MissionReportFieldVisibility.VISIBLE,
                threatDescription = MissionReportFieldVisibility.VISIBLE,
                threatLevel = MissionReportFieldVisibility.VISIBLE,
                photo = MissionReportFieldVisibility.VISIBLE,
                delimitation = MissionReportFieldVisibility.VISIBLE,
                grid = MissionReportFieldVisibility.VISIBLE,
                tracklog = MissionReportFieldVisibility.VISIBLE,
                partialVisit = MissionReportFieldVisibility.VISIBLE,
                abundanceEstimations = MissionReportFieldVisibility.VISIBLE,
                preciseCounts = MissionReportFieldVisibility.VISIBLE,
            )
    }
}
