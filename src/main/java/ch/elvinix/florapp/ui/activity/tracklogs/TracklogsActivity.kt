/*
 * Shows the stored tracklogs, newest first, and handles the per-row actions the adapter reports:
 * it opens edit and delete dialogs, shares a CSV export, or returns the chosen tracklog to the
 * caller. onCreate loads the list once into the tracklogs field. Edits and deletions are saved
 * through the domain service and then applied to that in-memory copy, which updateList hands to
 * the adapter. onShow passes the tracklog to setResultValue under the "tracklog" key, the same key
 * the companion's tracklog(intent) reads.
 */
package ch.elvinix.florapp.ui.activity.tracklogs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.TracklogsActivityBinding
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.DeleteTracklogDialog
import ch.elvinix.florapp.ui.dialog.EditTracklogDialog
import ch.elvinix.florapp.util.extension.formatISOTimestamp
import ch.elvinix.florapp.util.extension.toSafeFileName
import com.google.android.material.snackbar.Snackbar
import de.siegmar.fastcsv.writer.CsvWriter
import java.io.File
import java.nio.charset.StandardCharsets
import kotlin.concurrent.thread

class TracklogsActivity : BaseActivity() {

    private lateinit var binding: TracklogsActivityBinding

    /**
     * Set in onCreate before any click can reach it. The item click handler indexes it by
     * position, which matches the adapter's rows because updateList gives the adapter this same
     * list.
     */
    private lateinit var tracklogs: List<Tracklog>

    /**
     * Created as a field initializer, so it exists before onCreate. performDelete runs only when
     * the dialog returns RESULT_OK with data.
     */
    private val deleteTracklogAction = registerForDialogResult {
        if (it.code == RESULT_OK && it.data != null) {
            val tracklog = DeleteTracklogDialog.tracklog(it.data)
            performDelete(tracklog)
        }
    }

    private val editTracklogAction = registerForDialogResult {
        if (it.code == RESULT_OK && it.data != null) {
            val tracklog = EditTracklogDialog.tracklog(it.data)
            updateAfterEdit(tracklog)
        }
    }

    /**
     * The Activity Result API requires registration before the activity is started, which a field
     * initializer satisfies. Only RESULT_OK from the chooser shows the snackbar.
     */
    private val exportTracklogAction = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val message = getString(R.string.tracklogs_exported)
            Snackbar.make(window.decorView, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TracklogsActivityBinding.inflate(layoutInflater)

        // The adapter starts with an empty list and gets its data from updateList below.
        binding.list.adapter = TracklogsAdapter().also {
            it.onEdit = this::onEdit
            it.onShow = this::onShow
            it.onExport = this::onExport
            it.onDelete = this::onDelete
        }

        binding.list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            onEdit(tracklogs[position])
        }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Loaded synchronously on the main thread and sorted by start, descending, so the latest
        // tracklog is at position 0.
        tracklogs = DependencyProvider
            .domainService(this)
            .tracklogs()
            .sortedByDescending { it.start }

        updateList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onEdit(tracklog: Tracklog) {
        editTracklogAction.launch(EditTracklogDialog(tracklog))
    }

    companion object {
        private val TAG = TracklogsActivity::class.simpleName

        /**
         * From API 33 it uses the typed overload. Older versions use the untyped call with a safe
         * cast, so a missing or wrongly typed extra yields null.
         */
        fun tracklog(intent: Intent): Tracklog? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("tracklog", Tracklog::class.java)
            } else {
                intent.getSerializableExtra("tracklog") as? Tracklog
            }
        }

        fun intent(context: Context) = Intent(context, TracklogsActivity::class.java)
    }

    private fun onShow(tracklog: Tracklog) {
        setResultValue("tracklog", tracklog)
        finish()
    }

    /**
     * Runs on a worker thread because createCsvFile reads the track points and writes the file.
     */
    private fun onExport(tracklog: Tracklog) {
        thread {
            try {
                val file = createCsvFile(tracklog)
                // The authority must match a FileProvider declared for packageName + ".provider"
                // that exposes cacheDir. Otherwise getUriForFile throws, and the catch below
                // handles it.
                val uri = FileProvider.getUriForFile(this, "${packageName}.provider", file)
                // A one-element stream list is sent, and the read-URI grant lets the receiving app
                // open the cached file.
                val intent = Intent()
                    .setAction(Intent.ACTION_SEND_MULTIPLE)
                    .setType("text/csv")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(listOf(uri)))
                    .putExtra(Intent.EXTRA_SUBJECT, tracklog.name)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                exportTracklogAction.launch(
                    Intent.createChooser(
                        intent,
                        getString(R.string.tracklogs_export_title)
                    )
                )
            } catch (e: Exception) {
                // Failures are only logged, and the user sees no message.
                Log.w(TAG, "Cannot create and export tracklog file", e)
            }
        }
    }

    private fun createCsvFile(tracklog: Tracklog): File {
        // Exports of tracklogs whose names map to the same safe file name reuse one path in
        // cacheDir, so a later export overwrites an earlier one.
        val file = File(cacheDir, "${tracklog.name.toSafeFileName()}.csv")

        // A tracklog without an id, or one the service does not return, yields the path without
        // anything written to it.
        val tracklogWithLocations = tracklog.id?.let {
            DependencyProvider
                .domainService(this)
                .tracklog(it)
        }
            ?: return file

        // use closes the writer even if a row fails. The output is a header row and then one row
        // per location, with the time ISO-formatted and the numbers written by toString.
        CsvWriter.builder()
            .build(file.toPath(), StandardCharsets.UTF_8)
            .use { writer ->
                writer.writeRow("time", "latitude", "longitude", "accuracy")

                for (location in tracklogWithLocations.locations) {
                    writer.writeRow(
                        location.time.formatISOTimestamp(),
                        location.latitude.toString(),
                        location.longitude.toString(),
                        location.accuracy.toString(),
                    )
                }
            }

        return file
    }

    private fun onDelete(tracklog: Tracklog) {
        deleteTracklogAction.launch(DeleteTracklogDialog(tracklog))
    }

    private fun updateAfterEdit(tracklog: Tracklog) {
        DependencyProvider
            .domainService(this)
            .saveTracklog(tracklog)

        // Entries equal to the returned tracklog are replaced by it. The list keeps its loaded
        // order and is not re-sorted after an edit.
        tracklogs = tracklogs.map { if (it == tracklog) tracklog else it }
        updateList()
    }

    private fun performDelete(tracklog: Tracklog) {
        // A tracklog without an id is ignored: nothing is deleted, the list is unchanged, and no
        // result code is set.
        val id = tracklog.id ?: return

        DependencyProvider
            .domainService(this)
            .deleteTracklog(id)

        tracklogs = tracklogs.filter { it != tracklog }
        updateList()

        // The result code is set only after a real deletion.
        setResultCode(RESULT_OK)
    }

    /**
     * When the list is empty, it only swaps the list for the empty view and leaves the adapter's
     * data as it was.
     */
    private fun updateList() {
        if (tracklogs.isEmpty()) {
            binding.list.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
            return
        }

        binding.list.visibility = View.VISIBLE
        binding.empty.visibility = View.GONE

        // The cast holds because onCreate installs a TracklogsAdapter.
        val adapter = binding.list.adapter as TracklogsAdapter
        adapter.tracklogs = tracklogs
    }
}
