package ch.elvinix.florapp.ui.dialog

import ch.elvinix.florapp.domain.model.missions.DegreeOfCompletion

/**
 * The result of [SelectDegreeOfCompletionDialog]; its property name is the key of the result
 * Bundle.
 */
class SelectDegreeOfCompletionModel(val degreeOfCompletion: DegreeOfCompletion)
