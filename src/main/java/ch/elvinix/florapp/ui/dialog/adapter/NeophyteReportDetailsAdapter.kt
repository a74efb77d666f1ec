/*
 * Shows one row per neophyte report detail, with the species name and up to three sections:
 * observations, controls and eradication evolution. getView inflates a row only when no view is
 * offered to reuse, and it keeps a ReportDetailsWrapper in the view's tag. populate then fills the
 * species names and hands each section to its own display method. Each display method hides its
 * whole group when its info is null. Otherwise it writes a count through formatCount, a date span
 * through formatDateRange, and a status line chosen from the info's fields.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.StringRes
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.NeophyteReportDetailsItemBinding
import ch.elvinix.florapp.domain.model.NeophyteReportDetails
import ch.elvinix.florapp.util.Strings
import java.text.SimpleDateFormat
import java.util.Date

class NeophyteReportDetailsAdapter(private val reportDetails: List<NeophyteReportDetails>) : BaseAdapter() {

    override fun getCount() = reportDetails.size
    override fun getItem(position: Int) = reportDetails[position]
    /**
     * Item ids are just the positions.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused view already carries its wrapper in its tag. The cast on the next line
        // therefore relies on every row coming from createView.
        val view = convertView ?: createView(parent)
        val wrapper = view.tag as ReportDetailsWrapper
        wrapper.populate(getItem(position))
        return view
    }

    private fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.neophyte_report_details_item, parent, false)
        // The binding is made once per inflated row and kept with the view, so later getView calls
        // only repopulate it.
        view.tag = ReportDetailsWrapper(view)
        return view
    }

    private class ReportDetailsWrapper(view: View) {

        /**
         * Each wrapper owns a formatter with a fixed day.month.year pattern in the default locale.
         */
        private val formatter = SimpleDateFormat("dd.MM.yyyy")
        private val binding = NeophyteReportDetailsItemBinding.bind(view)

        fun populate(details: NeophyteReportDetails) {
            binding.name.text = details.species.name
            binding.altName.text = details.species.altName
            // The alternative name line shows only when altName is non-null, and its text is
            // assigned first either way.
            binding.altName.visibility = if (details.species.altName != null) View.VISIBLE else View.GONE
            displayObservation(details.observation)
            displayControl(details.control)
            displayEvolution(details.evolution)
        }

        private fun displayObservation(info: NeophyteReportDetails.ObservationInfo?) {
            val context = binding.root.context
            if (info != null) {
                binding.observationsGroup.visibility = View.VISIBLE
                binding.observationsCount.text = formatCount(
                    info.count,
                    R.string.neophyte_report_details_one_observation,
                    R.string.neophyte_report_details_many_observations,
                )
                binding.observationsDate.text = formatDateRange(info.startDate, info.endDate)
                if (info.abundance != null) {
                    var res = R.string.neophyte_report_details_abundance
                    // A set end date that differs from the start means a span of observations, so
                    // the wording for the latest abundance is used. A null end, or an end equal to
                    // the start, keeps the plain wording. The comparison uses Date equality, so
                    // two different times on the same day still count as different.
                    if (info.endDate != null && info.endDate != info.startDate) {
                        res = R.string.neophyte_report_details_last_abundance
                    }
                    // The {abundance} placeholder is filled by plain text replacement, not by
                    // format arguments.
                    binding.observationsStatus.text = context.getString(res)
                        .replace("{abundance}", Strings.abundance(context, info.abundance))
                } else if (info.presence != null) {
                    binding.observationsStatus.text = Strings.presence(context, info.presence)
                } else {
                    binding.observationsStatus.text = ""
                }
            } else {
                binding.observationsGroup.visibility = View.GONE
            }
        }

        private fun displayControl(info: NeophyteReportDetails.ControlInfo?) {
            val context = binding.root.context
            if (info != null) {
                binding.controlGroup.visibility = View.VISIBLE
                binding.controlCount.text = formatCount(
                    info.count,
                    R.string.neophyte_report_details_one_control,
                    R.string.neophyte_report_details_many_controls,
                )
                binding.controlDate.text = formatDateRange(info.startDate, info.endDate)
                var res = R.string.neophyte_report_details_control
                // The same start/end rule as for observations chooses between the single-control
                // and the last-control wording.
                if (info.endDate != null && info.endDate != info.startDate) {
                    res = R.string.neophyte_report_details_last_control
                }
                // lastControl is preferred, then firstControl. With neither, the status line is
                // hidden, not emptied as in the observation section.
                if (info.lastControl != null) {
                    binding.controlStatus.text = context.getString(res)
                        .replace("{control}", Strings.control(context, info.lastControl))
                    binding.controlStatus.visibility = View.VISIBLE
                } else if (info.firstControl != null) {
                    binding.controlStatus.text = context.getString(res)
                        .replace("{control}", Strings.control(context, info.firstControl))
                    binding.controlStatus.visibility = View.VISIBLE
                } else {
                    binding.controlStatus.visibility = View.GONE
                }
            } else {
                binding.controlGroup.visibility = View.GONE
            }
        }

        private fun displayEvolution(info: NeophyteReportDetails.EvolutionInfo?) {
            val context = binding.root.context
            if (info != null) {
                binding.eradicationGroup.visibility = View.VISIBLE
                binding.eradicationCount.text = formatCount(
                    info.count,
                    R.string.neophyte_report_details_one_eradication,
                    R.string.neophyte_report_details_many_eradications,
                )
                binding.eradicationDate.text = formatDateRange(info.startDate, info.endDate)
                // The same preference applies: lastEvolution, then firstEvolution, otherwise the
                // status line is hidden.
                if (info.lastEvolution != null) {
                    binding.eradicationStatus.text = Strings.evolution(context, info.lastEvolution)
                    binding.eradicationStatus.visibility = View.VISIBLE
                } else if (info.firstEvolution != null) {
                    binding.eradicationStatus.text = Strings.evolution(context, info.firstEvolution)
                    binding.eradicationStatus.visibility = View.VISIBLE
                } else {
                    binding.eradicationStatus.visibility = View.GONE
                }
            } else {
                binding.eradicationGroup.visibility = View.GONE
            }
        }

        /**
         * Only a count of exactly 1 uses the singular resource, with no argument. Every other
         * count, 0 included, formats the plural resource with the number; for example, 4 gives the
         * many-form filled with 4.
         */
        private fun formatCount(count: Int, @StringRes oneRes: Int, @StringRes manyRes: Int): String {
            return if (count == 1) {
                binding.root.context.getString(oneRes)
            } else {
                binding.root.context.getString(manyRes, count)
            }
        }

        private fun formatDateRange(date: Date?, endDate: Date?): String {
            // Without a start date the result is empty, even when an end date exists. A start plus
            // a different end gives both dates joined by an en dash. A null or equal end gives the
            // start date alone.
            return if (date == null) {
                ""
            } else if (endDate != null && endDate != date) {
                formatter.format(date) + " – " + formatter.format(endDate)
            } else {
                formatter.format(date)
            }
        }
    }
}
