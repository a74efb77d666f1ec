package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyId

interface SurveysRepository {
    fun saveSurvey(survey : Survey) : SurveyId

    fun deleteSurvey(id : SurveyId)

    fun deleteAllSurveys()

    fun survey(id : SurveyId) : Survey?

    fun surveySummaries() : List<SurveySummary>

    fun surveys() : List<Survey>

    /**
     * Each recent lookup takes a limit and returns strings paired with dates.
     */
    fun recentSurfaces(limit : Int) : List<StringWithDate>

    fun recentLocalityDescriptions(limit : Int) : List<StringWithDate>

    fun recentComments(limit : Int) : List<StringWithDate>
}
