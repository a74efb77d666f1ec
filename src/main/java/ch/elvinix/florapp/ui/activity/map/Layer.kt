/*
 * Lists the map layers, each paired with a lowercase string code, and turns such a code back into
 * its layer.
 */
package ch.elvinix.florapp.ui.activity.map

enum class Layer(val code: String) {
    OBSERVATIONS("observations"),
    SURVEYS("surveys"),
    OCCURRENCES("occurrences"),
    FLASH_INVENTORIES("flash_inventories"),
    MISSIONS("missions"),
    PERIMETER("perimeter"),
    SAMPLING_AREA("sampling_area"),
    KNOWN_PLACES("known_places"),
    NEOPHYTE_SUMMARIES("neophyte_summaries"),
    NEOPHYTE_OCCURRENCES("neophyte_occurrences"),
    OVERLAY1("overlay1"),
    OVERLAY2("overlay2"),
    OVERLAY3("overlay3"),
    OVERLAY4("overlay4"),
    OVERLAY5("overlay5"),
    TRACKLOG("tracklog"),
    SWISSTOPO_MAP("swisstopo_map"),
    SWISSTOPO_PHOTO("swisstopo_photo");

    companion object {
        fun fromCode(code: String): Layer {
            // Matching is exact and case-sensitive, so "Surveys" fails where "surveys" succeeds.
            // Any unmatched code throws IllegalArgumentException instead of returning null.
            return entries.find { it.code == code }
                ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${Layer::class.simpleName} enumeration value")
        }
    }
}
