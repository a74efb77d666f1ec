/*
 * Reads a big-endian binary occurrences file (ByteBuffer's default order). The header and sector
 * index are loaded once, at construction, and the file is reopened and skipped to a sector's
 * offset on each query. Layout: a 4-byte magic, a 4-byte sector count, 10-byte sector entries
 * (code int, offset int, record-count short), then a 4-byte marker. When the marker is the
 * statistics marker, 19 statistics bytes per sector follow. Each record is 5 bytes: a 3-byte
 * species id and a 2-byte value. Any IOException while reading the index leaves no sectors, and
 * queries then return null or an empty list.
 */
package ch.elvinix.florapp.data.occurrences

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer

class OccurrencesFile(private val file: File) {

    /**
     * When the file has no statistics block, all statistics fields are zero. offset is the
     * absolute byte position of this sector's records.
     */
    class Sector(
        val code: Int,
        val occurrences: Int,
        val occurrencesLast5Years: Short,
        val occurrencesLast10Years: Short,
        val occurrencesLast20Years: Short,
        val occurrencesSince1983: Short,
        val occurrencesSince1967: Short,
        val occurrencesProbable: Short,
        val occurrencesPossible: Short,
        val occurrencesPotential: Short,
        val progressLast5Years: Short,
        val progressLast10Years: Short,
        val progressLast20Years: Short,
        val offset: Int
    )

    /**
     * Built as Occurrence(id, stored value, high value). type receives the stored short, or 1 when
     * that short is 1000 or more. lastObserved receives that short in that case, and 0 otherwise.
     */
    class Occurrence(val speciesId: Int, val type: Int, val lastObserved: Int)

    companion object {
        // "IFO1" in ASCII
        private const val FORMAT_MAGIC_BYTES = 0x49464f31

        // "STAT" in ASCII
        private const val STATISTICS_MAGIC_BYTES = 0x53544154

        // Seek offset for the number of sectors
        private const val OFFSET_SECTOR_COUNT = 4

        // Seek offset for the list of sectors, which follows the sector count
        private const val OFFSET_SECTOR_LIST = 8
    }

    /**
     * Must stay declared before sectors: readFile sets it during construction, and a later "=
     * false" initializer would overwrite the true value.
     */
    var hasStatistics = false
        private set

    private val sectors = readFile(file)
    /**
     * False when the file is missing, fails validation or declares zero sectors.
     */
    private val dataAvailable = sectors.isNotEmpty()

    fun sector(sectorCode: Int): Sector? {
        // The binary search requires sector entries stored in ascending code order.
        val index = sectors.binarySearch { it.code - sectorCode }

        return if (index >= 0) sectors[index] else null
    }

    fun occurrence(sectorCode: Int, speciesId: Int): Occurrence? {
        if (!dataAvailable)
            return null

        // Reached only when data is available, so an unknown code throws rather than returning
        // null.
        val sector = sector(sectorCode) ?: throw IllegalArgumentException("Invalid sector code $sectorCode")

        return FileInputStream(file).use { inputStream ->
            val read = inputStream.skip(sector.offset.toLong())
            // skip returns less than requested past end of file, which marks the sector offset as
            // beyond the file.
            if (read != sector.offset.toLong()) throw IOException("Invalid Info Flora occurrences file")

            val occurrencesBuffer = ByteArray(sector.occurrences * 5)
            if (inputStream.read(occurrencesBuffer) != occurrencesBuffer.size) throw IOException("Invalid Info Flora occurrences file")

            val buffer = ByteBuffer.wrap(occurrencesBuffer)

            var low = 0
            var high = sector.occurrences - 1

            // The binary search requires records sorted by ascending species id within the sector.
            while (high >= low) {
                val index = (low + high).ushr(1)
                val bufferIndex = index * 5

                // getInt reads the record's first 4 bytes, and shr 8 drops the fourth, leaving the
                // 3-byte id. Example: bytes 00 01 2C 07 give 0x00012C07 shr 8 = 300.
                val id = buffer.getInt(bufferIndex) shr 8

                if (id == speciesId) {
                    var lastTwoYears: Short = 0
                    var lastObserved = buffer.getShort(bufferIndex + 3)

                    // A stored 1500 yields type 1 and lastObserved 1500; a stored 3 yields type 3
                    // and lastObserved 0.
                    if (lastObserved >= 1000) {
                        lastTwoYears = lastObserved
                        lastObserved = 1
                    }

                    return@use Occurrence(id, lastObserved.toInt(), lastTwoYears.toInt())
                } else if (id > speciesId) {
                    high = index - 1
                } else {
                    low = index + 1
                }
            }

            null
        }
    }

    fun occurrences(sectorCode: Int): List<Occurrence> {
        if (!dataAvailable)
            return emptyList()

        val sector = sector(sectorCode) ?: throw IllegalArgumentException("Invalid sector code $sectorCode")
        // Presized to the sector's record count, since every record is decoded.
        val occurrences = ArrayList<Occurrence>(sector.occurrences)

        FileInputStream(file).use { inputStream ->
            val read = inputStream.skip(sector.offset.toLong())
            if (read != sector.offset.toLong()) throw IOException("Invalid Info Flora occurrences file")

            val occurrencesBuffer = ByteArray(sector.occurrences * 5)
            if (inputStream.read(occurrencesBuffer) != occurrencesBuffer.size) throw IOException("Invalid Info Flora occurrences file")

            val buffer = ByteBuffer.wrap(occurrencesBuffer)

            var bufferIndex = 0

            // Records are decoded in file order at a stride of 5 bytes, using the same value split
            // as occurrence.
            repeat (sector.occurrences) {
                var lastTwoYears: Short = 0
                var lastObserved = buffer.getShort(bufferIndex + 3)

                if (lastObserved >= 1000) {
                    lastTwoYears = lastObserved
                    lastObserved = 1
                }

                val id = buffer.getInt(bufferIndex) shr 8

                occurrences.add(Occurrence(id, lastObserved.toInt(), lastTwoYears.toInt()))

                bufferIndex += 5
            }
        }

        return occurrences
    }

    /**
     * FileNotFoundException is an IOException, so a missing file also gives an empty list instead
     * of a failed constructor.
     */
    private fun readFile(file: File): List<Sector> {
        try {
            FileInputStream(file).use { inputStream ->
                val headerBuffer = ByteArray(OFFSET_SECTOR_LIST)
                if (inputStream.read(headerBuffer) != headerBuffer.size) throw IOException("Invalid Info Flora occurrences file")

                val headerByteBuffer = ByteBuffer.wrap(headerBuffer)
                // A file that does not start with the format magic is rejected before any sector
                // data is read.
                if (headerByteBuffer.getInt(0) != FORMAT_MAGIC_BYTES) throw IOException("Invalid Info Flora occurrences file")

                val sectorsNumber = headerByteBuffer.getInt(OFFSET_SECTOR_COUNT)
                return readSectors(inputStream, sectorsNumber)
            }
        } catch (e: IOException) {
            return emptyList()
        }
    }

    private fun readSectors(inputStream: InputStream, sectorsNumber: Int): List<Sector> {
        // Sector entries followed by the four bytes that may hold the statistics marker
        val sectorsBuffer = ByteArray(sectorsNumber * 10 + 4)
        if (inputStream.read(sectorsBuffer) != sectorsBuffer.size) throw IOException("Invalid Info Flora occurrences file")

        val sectorsByteBuffer = ByteBuffer.wrap(sectorsBuffer)

        val statisticsByteBuffer: ByteBuffer?

        if (sectorsByteBuffer.getInt(sectorsNumber * 10) == STATISTICS_MAGIC_BYTES) {
            hasStatistics = true
            // 19 bytes per sector: eight shorts (16 bytes) followed by three single bytes.
            val statisticsBuffer = ByteArray(sectorsNumber * 19)
            if (inputStream.read(statisticsBuffer) != statisticsBuffer.size) throw IOException("Invalid Info Flora occurrences file")

            statisticsByteBuffer = ByteBuffer.wrap(statisticsBuffer)
        } else {
            statisticsByteBuffer = null
        }

        var sectorIndex = 0
        var statisticsIndex = 0
        val sectors = ArrayList<Sector>(sectorsNumber)

        repeat (sectorsNumber) {
            val sectorCode = sectorsByteBuffer.getInt(sectorIndex)
            val offset = sectorsByteBuffer.getInt(sectorIndex + 4)
            val occurrences = sectorsByteBuffer.getShort(sectorIndex + 8)

            if (statisticsByteBuffer != null) {
                val occurrencesLast5Years = statisticsByteBuffer.getShort(statisticsIndex)
                val occurrencesLast10Years = statisticsByteBuffer.getShort(statisticsIndex + 2)
                val occurrencesLast20Years = statisticsByteBuffer.getShort(statisticsIndex + 4)
                val occurrencesSince1983 = statisticsByteBuffer.getShort(statisticsIndex + 6)
                val occurrencesSince1967 = statisticsByteBuffer.getShort(statisticsIndex + 8)
                val occurrencesProbable = statisticsByteBuffer.getShort(statisticsIndex + 10)
                val occurrencesPossible = statisticsByteBuffer.getShort(statisticsIndex + 12)
                val occurrencesPotential = statisticsByteBuffer.getShort(statisticsIndex + 14)
                // The progress bytes are signed, and toShort keeps the sign, so 0xFF becomes -1.
                val progressLast5Years = statisticsByteBuffer.get(statisticsIndex + 16).toShort()
                val progressLast10Years = statisticsByteBuffer.get(statisticsIndex + 17).toShort()
                val progressLast20Years = statisticsByteBuffer.get(statisticsIndex + 18).toShort()

                sectors.add(Sector(
                    sectorCode,
                    occurrences.toInt(),
                    occurrencesLast5Years,
                    occurrencesLast10Years,
                    occurrencesLast20Years,
                    occurrencesSince1983,
                    occurrencesSince1967,
                    occurrencesProbable,
                    occurrencesPossible,
                    occurrencesPotential,
                    progressLast5Years,
                    progressLast10Years,
                    progressLast20Years,
                    offset
                ))
            } else {
                sectors.add(Sector(sectorCode, occurrences.toInt(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, offset))
            }

            // The entry and statistics cursors advance in lockstep with their own strides, so
            // sector i pairs with statistics record i.
            sectorIndex += 10
            statisticsIndex += 19
        }

        return sectors
    }
}
