/*
 * Holds a named sector's occurrence counts for several time windows and certainty levels, plus
 * progress figures for the last 5, 10 and 20 years. It is Serializable, and the two private counts
 * have no accessors here.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class OccurrenceSector(
    val id: OccurrenceSectorId,
    val name: String,
    private val occurrences: Int,

    val occurrencesLast5Years: Short,
    val occurrencesLast10Years: Short,
    val occurrencesLast20Years: Short,
    val occurrencesSince1983: Short,
    val occurrencesSince1967: Short,
    val occurrencesProbable: Short,
    val occurrencesPossible: Short,
    private val occurrencesPotential: Short,

    val progressLast5Years: Short,
    val progressLast10Years: Short,
    val progressLast20Years: Short
) : Serializable
