/*
 * Holds which optional fields the survey observation rows display, each off by default. It is
 * Serializable so it can be passed in Bundles or Intents.
 */
package ch.elvinix.florapp.ui.activity.surveyobservations

import java.io.Serializable

class SurveyObservationsSettings(val showAltName: Boolean = false,
                                 val showReference: Boolean = false,
                                 val showStratum: Boolean = false,
                                 val showDominance: Boolean = false,
                                 val showAggregation: Boolean = false,
                                 val showVitality: Boolean = false)
    : Serializable
