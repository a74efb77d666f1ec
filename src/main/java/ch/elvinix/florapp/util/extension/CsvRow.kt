/*
 * Reads a CSV field, turning an empty string into null.
 */
package ch.elvinix.florapp.util.extension

import de.siegmar.fastcsv.reader.CsvRow

fun CsvRow.getFieldOrNull(index: Int): String? {
    return getField(index).takeIf { it.isNotEmpty() }
}
