/*
 * Wraps an Int so local survey ids get their own type.
 */
package ch.elvinix.florapp.domain.model

class SurveyId(value: Int) : BaseId<Int>(value)
