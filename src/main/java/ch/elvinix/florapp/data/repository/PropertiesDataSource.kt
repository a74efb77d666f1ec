package ch.elvinix.florapp.data.repository

import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.Param

class PropertiesDataSource(private val provider: DatabaseProvider) {

    /**
     * Reads the given property.
     *
     * @param propertyName name of the property
     *
     * @return property value or `null` if no property exists
     */
    fun readProperty(propertyName: String): String? {
        return provider.database.selectStringOrNull(
            "select value from properties where name = :name",
            Param("name", propertyName)
        )
    }

    /**
     * Writes a property.
     *
     * @param propertyName name of the property
     * @param value new value (`null` indicates that the property has to be removed)
     */
    fun writeProperty(propertyName: String, value: String?) {
        val nameParam = Param("name", propertyName)

        if (value == null) {
            // Removing a property that does not exist changes nothing.
            provider.database.execute("delete from properties where name = :name", nameParam)
        } else {
            val valueParam = Param("value", value)
            // The update runs first and the insert only when no row matched, so a name never gets
            // a second row.
            val updateCount = provider.database.execute(
                "update properties set value = :value where name = :name",
                nameParam,
                valueParam
            )
            if (updateCount == 0) {
                // The values are positional, so this relies on the table's columns being name,
                // then value.
                provider.database.execute("insert into properties values (:name, :value)", nameParam, valueParam)
            }
        }
    }
}
