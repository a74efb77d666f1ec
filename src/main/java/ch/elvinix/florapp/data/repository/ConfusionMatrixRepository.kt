package ch.elvinix.florapp.data.repository

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.ConfusableSpecies
import ch.elvinix.florapp.domain.model.ConfusionFrequency
import ch.elvinix.florapp.domain.model.SpeciesId
import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

// Each row is 10 bytes: species id, confusable species id, frequency code, mutual flag
class ConfusionMatrixRepository(private val matrixFile: File,
                                private val speciesResolver: SpeciesResolver)
    : ch.elvinix.florapp.domain.repository.ConfusionMatrixRepository {
    /**
     * The file is mapped on every call. Binary search requires rows sorted by species id. An empty
     * file gives rowCount 0, a search result of -1 and an empty list.
     */
    override fun confusableSpecies(id: SpeciesId): List<ConfusableSpecies> =
        RandomAccessFile(matrixFile, "r").use { file ->
            file.channel.use { channel ->
                val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                // Integer division ignores any trailing partial row.
                val rowCount = (file.length() / 10).toInt()
                val row = binarySearch(buffer, id, 0, rowCount - 1)
                if (row >= 0)
                    readMatches(buffer, id, row)
                else
                    emptyList()
            }
        }

    private fun readMatches(buffer: MappedByteBuffer, id: SpeciesId, row: Int): List<ConfusableSpecies> =
        buffer.run {
            var currentRow = row
            // Binary search may land on any row in a run of equal ids, so it steps back to the
            // first row of the run.
            while (currentRow > 0 && getInt((currentRow - 1) * 10) == id.value)
                currentRow -= 1

            position(currentRow * 10)
            ArrayList<ConfusableSpecies>().apply {
                // Each row is read as two Ints and two bytes, 10 bytes in total. The loop stops at
                // the first row with another id, or after the last row.
                while (remaining() >= 10 && getInt() == id.value) {
                    val otherId = SpeciesId(getInt())
                    val otherSpecies = speciesResolver.resolve(otherId)
                    // Both trailing bytes are always read to stay aligned with the next row
                    val frequency = ConfusionFrequency.fromCode(get().toInt())
                    val mutual = get().toInt() == 1
                    // Rows with an unresolvable species or an unknown frequency code are skipped.
                    if (otherSpecies != null && frequency != null) {
                        val confusable = ConfusableSpecies(otherSpecies, frequency, mutual)
                        this@apply.add(confusable)
                    }
                }
            }
        }

    private fun binarySearch(buffer: MappedByteBuffer, id: SpeciesId, from: Int, to: Int): Int {
        if (from <= to) {
            // Recursion depth grows with log2 of the row count, about 20 for a million rows.
            val i = (from + to) / 2
            val compareId = buffer.getInt(i * 10)
            return when {
                id.value < compareId -> binarySearch(buffer, id, from, i - 1)
                id.value > compareId -> binarySearch(buffer, id, i + 1, to)
                else -> i
            }
        } else
            return -1
    }
}
