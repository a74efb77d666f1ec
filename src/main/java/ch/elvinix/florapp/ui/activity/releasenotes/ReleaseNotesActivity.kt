/*
 * Shows release notes as a two-column table with one block per version, optionally limited to
 * versions newer than one passed in the launching Intent. The companion holds each flavor's
 * version list, newest first, and builds that Intent; hasReleaseNotes depends on that order. Each
 * note string is split into lines. Lines that start with a hyphen or an en dash become item rows:
 * the dash goes in column 0 and the text in the stretchable column 1. Every other line becomes a
 * plain row spanning both columns, and each version block starts with a bold title row.
 */
package ch.elvinix.florapp.ui.activity.releasenotes

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ReleaseNotesActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.Version
import ch.elvinix.florapp.util.extension.toPx

import kotlin.math.roundToInt

class ReleaseNotesActivity : BaseActivity() {

    /**
     * Assigned in onCreate before addVersions reads binding.container.
     */
    private lateinit var binding: ReleaseNotesActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReleaseNotesActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        addVersions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow goes through the back dispatcher, so it behaves like the back
        // button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun addVersions() {
        binding.container.let { container ->
            val layout = TableLayout(this).apply {
                // Column 1 holds the item text; making it shrinkable and stretchable lets it take
                // the remaining width and wrap instead of running off screen.
                setColumnShrinkable(1, true)
                setColumnStretchable(1, true)
            }
            // On API 33 and later the typed getter is used; older versions use the untyped getter
            // with a safe cast, so an extra of the wrong type becomes null and every version is
            // shown.
            val newerThanVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("version",
                    Version::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("version") as? Version
            }
            // With no version passed, every entry is added; otherwise only newer ones are. For
            // example, passing 3.3 in the FlorApp flavor leaves only the 3.5 and 3.4 blocks.
            versions.forEach { versionInfo ->
                if (newerThanVersion == null || versionInfo.version > newerThanVersion) {
                    addVersion(layout, versionInfo)
                }
            }
            container.addView(layout)
        }
    }

    /**
     * The title combines the localized "version" label with the version's short string form.
     */
    private fun addVersion(layout: TableLayout, info: VersionInfo) {
        addTitle(layout, "${getString(R.string.release_notes_version)} ${info.version.toShortString()}")
        // A run of CR and LF characters counts as a single break, so blank lines collapse. A note
        // string that starts or ends with a line break still yields an empty plain row.
        getString(info.textId).split(Regex("[\r\n]+")).forEach { line ->
            val trimmedLine = line.trim()
            // Either an ASCII hyphen or an en dash marks an item. substring(1) drops that one
            // marker, so "- Fixed crash" becomes "Fixed crash".
            if (!trimmedLine.startsWith("-") && !trimmedLine.startsWith("–")) {
                addText(layout, trimmedLine)
            } else {
                addItem(layout, trimmedLine.substring(1).trim())
            }
        }
    }

    private fun addTitle(layout: TableLayout, title: String) {
        val row = TableRow(this).apply {
            layoutParams = TableLayout.LayoutParams().apply {
                bottomMargin = 6f.toPx().roundToInt()
                // Only titles after the first row get the larger top gap (14 passed through toPx),
                // so the first block sits flush at the top.
                if (layout.childCount > 0) {
                    topMargin = 14f.toPx().roundToInt()
                }
            }
        }
        TextView(this).apply {
            text = title
            setTypeface(null, Typeface.BOLD)
            // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.menuTextSize).toFloat())
            includeFontPadding = false
            layoutParams = TableRow.LayoutParams().apply {
                // A span of 2 lets the title cover both the dash column and the text column.
                span = 2
            }
            row.addView(this)
        }
        layout.addView(row)
    }

    private fun addText(layout: TableLayout, text: String) {
        val row = TableRow(this).apply {
            layoutParams = TableLayout.LayoutParams().apply {
                bottomMargin = 6f.toPx().roundToInt()
            }
        }
        TextView(this).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.menuTextSize).toFloat())
            includeFontPadding = false
            layoutParams = TableRow.LayoutParams().apply {
                // Plain lines span both columns, so they are not indented like item text.
                span = 2
            }
            row.addView(this)
        }
        layout.addView(row)
    }

    private fun addItem(layout: TableLayout, text: String) {
        val row = TableRow(this).apply {
            layoutParams = TableLayout.LayoutParams().apply {
                bottomMargin = 6f.toPx().roundToInt()
            }
        }
        TextView(this).apply {
            this.text = "–"
            includeFontPadding = false
            layoutParams = TableRow.LayoutParams().apply {
                // The right margin keeps a small gap between the dash and the item text.
                rightMargin = 4.toPx().roundToInt()
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.menuTextSize).toFloat())
            row.addView(this)
        }
        TextView(this).apply {
            this.text = text
            includeFontPadding = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.menuTextSize).toFloat())
            row.addView(this)
        }
        layout.addView(row)
    }

    private class VersionInfo(version: String, val textId: Int) {
        /**
         * Each entry's version string is parsed once, when the entry is created, so the
         * comparisons in addVersions and hasReleaseNotes use the parsed Version.
         */
        val version = Version.fromString(version)
    }

    companion object {
        // Newest version first; hasReleaseNotes compares against the first entry.
        private val versions = if (Flavor.isFlorApp) {
            // The flavor check runs once, when the companion is initialized, and picks which list
            // every method here uses.
            arrayOf(
                VersionInfo("3.5", R.string.release_notes_3_5),
                VersionInfo("3.4", R.string.release_notes_3_4),
                VersionInfo("3.3", R.string.release_notes_3_3),
                VersionInfo("3.2", R.string.release_notes_3_2),
                VersionInfo("3.1", R.string.release_notes_3_1),
                VersionInfo("3.0", R.string.release_notes_3_0),
                VersionInfo("2.10", R.string.release_notes_2_10),
                VersionInfo("2.9", R.string.release_notes_2_9),
                VersionInfo("2.8", R.string.release_notes_2_8),
                VersionInfo("2.7", R.string.release_notes_2_7),
                VersionInfo("2.6", R.string.release_notes_2_6),
                VersionInfo("2.5", R.string.release_notes_2_5),
                VersionInfo("2.4", R.string.release_notes_2_4),
                VersionInfo("2.3", R.string.release_notes_2_3),
                VersionInfo("2.2", R.string.release_notes_2_2),
                VersionInfo("2.1", R.string.release_notes_2_1),
                VersionInfo("2.0", R.string.release_notes_2_0),
                VersionInfo("1.8", R.string.release_notes_1_8),
                VersionInfo("1.7", R.string.release_notes_1_7),
                VersionInfo("1.6", R.string.release_notes_1_6),
                VersionInfo("1.5", R.string.release_notes_1_5),
                VersionInfo("1.4", R.string.release_notes_1_4),
                VersionInfo("1.3", R.string.release_notes_1_3),
                VersionInfo("1.2", R.string.release_notes_1_2),
                VersionInfo("1.1", R.string.release_notes_1_1)
            )
        } else {
            arrayOf(
                VersionInfo("3.2", R.string.release_notes_3_2),
                VersionInfo("3.1", R.string.release_notes_3_1),
                VersionInfo("3.0", R.string.release_notes_3_0),
                VersionInfo("2.5", R.string.release_notes_2_5),
                VersionInfo("2.4", R.string.release_notes_2_4),
                VersionInfo("2.3", R.string.release_notes_2_3),
                VersionInfo("2.2", R.string.release_notes_2_2),
                VersionInfo("2.1", R.string.release_notes_2_1),
                VersionInfo("2.0", R.string.release_notes_2_0),
                VersionInfo("1.9", R.string.release_notes_1_9),
                VersionInfo("1.8", R.string.release_notes_1_8),
                VersionInfo("1.7", R.string.release_notes_1_7),
                VersionInfo("1.6", R.string.release_notes_1_6),
                VersionInfo("1.5", R.string.release_notes_1_5)
            )
        }

        /**
         * Passing no version puts a null extra, which the activity reads as "show all versions".
         */
        fun intent(context: Context, version: Version? = null): Intent {
            return Intent(context, ReleaseNotesActivity::class.java).apply {
                putExtra("version", version)
            }
        }

        /**
         * Returns true when the newest listed version is newer than the given one; this holds only
         * while the newest entry stays at index 0.
         */
        fun hasReleaseNotes(version: Version): Boolean {
            return versions[0].version > version
        }
    }
}
