/*
 * Serializable, read-only survey snapshot whose id, name and type are never null.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class SurveyReference(
    val id: SurveyId,
    val name: String,
    val type: SurveyType,
    val formType: FormType?
) : Serializable
