package ch.elvinix.florapp.domain.model

/**
 * A species that may be confused with another one, together with how often that happens.
 */
data class ConfusableSpecies(val species: Species, val frequency: ConfusionFrequency, private val vegetativelyOnly: Boolean)
