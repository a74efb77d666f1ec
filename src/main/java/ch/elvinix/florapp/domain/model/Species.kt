/*
 * Species value object that builds its info and picture links from URL templates filled with its
 * URL id; equality and hash depend only on id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.Calendar

class Species(val id: SpeciesId,
              val name: String,
              val altName: String?,
              val normalizedName: String,
              val normalizedAltName: String?,
              val reference: Reference?,
              val speciesGroup: SpeciesGroup,
              val rank: Rank,
              val presenceStatus: PresenceStatus?,
              val hint: String?,
              private val urlSpeciesId: String?,
              private val rawInfoUrl: String?,
              private val rawPicturesUrl: String?,
              val invasiveNeophyte: Boolean,
              val deprecated: Boolean,
              val habitatStatistics: List<HabitatStatistics>) : Serializable {

    /**
     * Fixed once at construction from speciesGroup.isPlants.
     */
    val hasIdentificationSupport = speciesGroup.isPlants
    val thumbnailId: String? get() = urlSpeciesId
    val hasHint: Boolean get() = !hint.isNullOrBlank()

    /**
     * Filled on each read: "{id}" becomes urlSpeciesId and "{year}" the current calendar year, so
     * "x/{id}/{year}" with id "abc" gives "x/abc/" plus that year; null if either template or id
     * is missing.
     */
    val infoUrl: String?
        get() {
            return if (rawInfoUrl != null && urlSpeciesId != null) {
                val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
                rawInfoUrl.replace("{id}", urlSpeciesId).replace("{year}", currentYear)
            } else null
        }

    /**
     * Uses its own template with only "{id}" replaced when both it and urlSpeciesId exist;
     * otherwise returns infoUrl, which may be null.
     */
    val picturesUrl: String?
        get() {
            return when {
                rawPicturesUrl != null && urlSpeciesId != null -> rawPicturesUrl.replace("{id}", urlSpeciesId)
                else -> infoUrl
            }
        }

    override fun equals(other: Any?): Boolean {
        return other is Species && other.id == id
    }

    override fun hashCode() = id.value

}
