/*
 * Mission types with string ids; fromId returns null for a null or unknown id.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionType(val id: String) {
    NORMAL("normal"),
    FLASH_INVENTORY("flashInventory");

    companion object {
        fun fromId(id: String?): MissionType? =
            entries.find { it.id == id }
    }
}
