/*
 * Shows one mission report as a row whose date, status flags and optional detail fields follow the
 * assigned ReportViewModel, and offers a popup menu to edit or upload it. Assigning report fills
 * the inflated binding. The menu button's click runs through ViewUtils.debounce and builds the
 * popup from whichever report is current, then hands that report to onEdit or onUpload.
 */
package ch.elvinix.florapp.ui.activity.mission

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.appcompat.widget.PopupMenu

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MissionReportItemBinding
import ch.elvinix.florapp.ui.activity.mission.MissionViewModel.ReportViewModel
import ch.elvinix.florapp.ui.common.view.ViewUtils

class MissionReportView(context: Context, attributeSet: AttributeSet?) :
    RelativeLayout(context, attributeSet) {
    /**
     * Inflated with attachToRoot true, so the row's views become children of this layout.
     */
    private val binding = MissionReportItemBinding.inflate(LayoutInflater.from(context), this, true)

    constructor(context: Context) : this(context, null)

    init {
        binding.menu.setOnClickListener {
            onMenuClick()
        }
    }

    var report: ReportViewModel? = null
        set(value) {
            field = value
            // A null report is stored, but the views keep showing the previous values.
            if (value == null) return
            binding.run {
                date.text = value.date
                reportMissing.visibility = if (value.hasMissingReport) VISIBLE else GONE
                reportNotUploaded.visibility = if (value.hasPendingUpload) VISIBLE else GONE
                degreeOfCompletion.text = value.degreeOfCompletion
                // Each optional text is hidden when its value is null, so a missing detail takes
                // no space instead of showing an empty line.
                degreeOfCompletion.visibility =
                    if (value.degreeOfCompletion != null) VISIBLE else GONE
                stationState.text = value.stationState
                stationState.visibility = if (value.stationState != null) VISIBLE else GONE
                estimatedSize.text = value.estimatedSize
                estimatedSize.visibility = if (value.estimatedSize != null) VISIBLE else GONE
                surface.text = value.surface
                surface.visibility = if (value.surface != null) VISIBLE else GONE
            }
        }

    var onEdit: ((ReportViewModel) -> Unit)? = null

    var onUpload: ((ReportViewModel) -> Unit)? = null

    private fun onMenuClick() {
        ViewUtils.debounce(binding.menu) {
            // With no report set, the click opens nothing.
            report?.let { report ->
                val popup = PopupMenu(
                    context,
                    binding.menu
                )
                popup.inflate(R.menu.mission_report_item)
                // Entries are hidden per report, so a report with canEdit false never offers the
                // edit action.
                popup.menu.findItem(R.id.edit_report).isVisible = report.canEdit
                popup.menu.findItem(R.id.upload_report).isVisible = report.canUpload
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.edit_report -> onEdit?.invoke(report)
                        R.id.upload_report -> onUpload?.invoke(report)
                    }
                    // Returns true for every item, marking the click handled even when the
                    // matching callback is unset.
                    true
                }
                popup.show()
            }
        }
    }
}
