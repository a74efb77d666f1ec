/*
 * Wraps an Int so remote survey ids have a type distinct from SurveyId.
 */
package ch.elvinix.florapp.domain.model

class SurveyRemoteId(value: Int) : BaseId<Int>(value)
