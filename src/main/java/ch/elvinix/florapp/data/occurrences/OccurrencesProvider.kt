/*
 * Serves per-sector occurrence data from a downloaded binary file in app storage, turning raw
 * OccurrencesFile records into domain objects. Species and sector names come from the two lookup
 * functions passed to the constructor. The parsed file is cached with the file's modification
 * time. update replaces the file on a background thread, so the next read reopens it.
 * occurrenceDescription turns an Occurrence into a localized sentence.
 */
package ch.elvinix.florapp.data.occurrences

import android.content.Context
import android.util.Log
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Occurrence
import ch.elvinix.florapp.domain.model.OccurrenceSector
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.OccurrenceType
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.net.request.DownloadOccurrencesFileRequest
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlin.concurrent.thread

class OccurrencesProvider(context: Context,
                          private val speciesProvider: (speciesId: SpeciesId) -> Species?,
                          private val sectorNameProvider: (sectorId: OccurrenceSectorId) -> String?) {
    companion object {
        private val TAG = OccurrencesProvider::class.simpleName
    }

    private val context = context.applicationContext
    val file = File(context.filesDir, "occurrences.ifo")
    /**
     * The file is opened only on first use, so creating the provider never touches it, and opened
     * again once the file has been replaced, whichever provider replaced it.
     */
    @Volatile
    private var loadedOccurrencesFile: Pair<Long, OccurrencesFile>? = null
    /**
     * Compares the file's current modification time with the cached one. On a mismatch, a new
     * OccurrencesFile is opened and cached with that time; this covers the first access and a file
     * that update has just copied.
     */
    private val occurrencesFile: OccurrencesFile
        get() = file.lastModified().let { modified ->
            loadedOccurrencesFile?.takeIf { it.first == modified }?.second
                ?: OccurrencesFile(file).also { loadedOccurrencesFile = modified to it }
        }

    val hasOccurrencesData get() = file.exists()
    /**
     * The existence check comes first, so occurrencesFile is only opened when a file is present.
     */
    val hasStatisticalData get() = file.exists() && occurrencesFile.hasStatistics
    val lastUpdate get() = if (file.exists()) Date(file.lastModified()) else null

    /**
     * Runs on a plain new thread, so onFinished is called on that thread. A missing file gives
     * lastModified 0, so the request asks with the epoch. Any result other than Downloaded leaves
     * the file as is and still reports true; only an exception reports false.
     */
    fun update(onFinished: ((success: Boolean) -> Unit)? = null) {
        thread {
            try {
                val request = DownloadOccurrencesFileRequest()
                when (val result = request.execute(lastModification = Date(file.lastModified()))) {
                    is DownloadOccurrencesFileRequest.Result.Downloaded -> {
                        // Overwriting changes the file's modification time, which makes
                        // occurrencesFile reload it on the next access; the downloaded temporary
                        // file is removed afterwards.
                        result.file.copyTo(file, overwrite = true)
                        result.file.delete()
                    }
                    else -> {}
                }
                onFinished?.invoke(true)
            } catch (e: Exception) {
                Log.w(TAG, "Cannot download occurrences file", e)
                onFinished?.invoke(false)
            }
        }
    }

    fun sector(id: OccurrenceSectorId): OccurrenceSector? {
        // No matching record gives null; a sector name the provider cannot supply falls back to
        // the localized unknown-sector string.
        val occurrenceSector = occurrencesFile.sector(id.value)
        return if (occurrenceSector != null) {
            OccurrenceSector(
                id,
                sectorNameProvider(id) ?: context.getString(R.string.occurrences_provider_unknown_sector),
                occurrenceSector.occurrences,
                occurrenceSector.occurrencesLast5Years,
                occurrenceSector.occurrencesLast10Years,
                occurrenceSector.occurrencesLast20Years,
                occurrenceSector.occurrencesSince1983,
                occurrenceSector.occurrencesSince1967,
                occurrenceSector.occurrencesProbable,
                occurrenceSector.occurrencesPossible,
                occurrenceSector.occurrencesPotential,
                occurrenceSector.progressLast5Years,
                occurrenceSector.progressLast10Years,
                occurrenceSector.progressLast20Years
            )
        } else
            null
    }

    fun occurrence(id: OccurrenceSectorId, species: Species): Occurrence? {
        val occurrence = occurrencesFile.occurrence(id.value, species.id.value)
        return if (occurrence != null)
            // A stored lastObserved of zero or below means no known year and becomes null.
            Occurrence(species, OccurrenceType.fromId(occurrence.type), occurrence.lastObserved.takeIf { it > 0 })
        else
            null
    }

    /**
     * Records whose species speciesProvider cannot resolve are skipped, so the list can be shorter
     * than the records in the file.
     */
    fun occurrences(id: OccurrenceSectorId): List<Occurrence> =
        occurrencesFile.occurrences(id.value).mapNotNull { occurrence ->
            val species = speciesProvider(SpeciesId(occurrence.speciesId))
            species?.let {
                Occurrence(species, OccurrenceType.fromId(occurrence.type), occurrence.lastObserved.takeIf { it > 0 })
            }
        }

    fun occurrenceDescription(context: Context, occurrence: Occurrence?) =
        if (occurrence == null)
            context.getString(R.string.occurrence_unknown)
        else when (occurrence.type) {
            // Only old confirmations get text: 1967 or earlier gives one message, and more than 20
            // years before the current year gives another. A year seen 25 years ago (after 1967)
            // gives the 20-year text; 10 years ago, or no year at all, gives null.
            OccurrenceType.CONFIRMED -> occurrence.lastObserved?.let { lastObserved ->
                if (lastObserved <= 1967)
                    context.getString(R.string.occurrence_confirmed_1967).replace("{year}", lastObserved.toString())
                else if (Calendar.getInstance().get(Calendar.YEAR) - lastObserved > 20)
                    context.getString(R.string.occurrence_confirmed_20_years).replace("{year}", lastObserved.toString())
                else
                    null
            }
            OccurrenceType.UNKNOWN_BUT_PROBABLE -> context.getString(R.string.occurrence_unknown_but_probable)
            OccurrenceType.UNKNOWN_BUT_POSSIBLE -> context.getString(R.string.occurrence_unknown_but_possible)
        }
}
