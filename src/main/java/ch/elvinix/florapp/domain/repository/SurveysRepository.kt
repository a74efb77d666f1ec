package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.SurveySummary

interface SurveysRepository {
    fun saveSurvey(survey : Survey) : SurveyId

    fun deleteSurvey(id : SurveyId)

    fun deleteAllSurveys()

    fun survey(id : SurveyId) : Survey?

    fun surveySummaries() : List<SurveySummary>

    fun surveys() : List<Survey>

    /**
     * Each recent lookup takes a limit and returns the most recently used values first.
     */
    fun recentSurfaces(limit : Int) : List<Double>

    fun recentLocalityDescriptions(limit : Int) : List<String>

    fun recentComments(limit : Int) : List<String>
}
