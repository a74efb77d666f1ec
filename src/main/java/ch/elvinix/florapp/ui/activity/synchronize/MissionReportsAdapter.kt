/*
 * Shows mission reports on the synchronization screen, one row per MissionReportVM, with each
 * row's checkbox wired back to the constructor callback. Changing currentMissionReport or enabled
 * redraws every row. The current report's status icon spins with a shared one-second rotation.
 * Disabling the adapter turns off every checkbox and makes row roots clickable.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.view.isVisible

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SynchronizeMissionReportListItemBinding
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.MissionReportVM
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

import java.text.SimpleDateFormat

class MissionReportsAdapter(private val onCheckedChange: (MissionReportVM, Boolean) -> Unit) :
  BaseAdapter<MissionReportsAdapter.Wrapper, MissionReportVM>(R.layout.synchronize_mission_report_list_item) {
  /**
   * Id of the report whose status icon spins; null means no row spins.
   */
  var currentMissionReport: MissionReportId? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  var enabled = true
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  companion object {
    /**
     * One animation instance is shared by all rows, which lets a row tell by identity whether its
     * icon is already spinning.
     */
    private val rotationAnim = RotateAnimation(
      0f, 360f,
      Animation.RELATIVE_TO_SELF, 0.5f,
      Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
      interpolator = LinearInterpolator()
      repeatCount = Animation.INFINITE
      duration = 1000
    }
  }

  override fun createWrapper(view: View) = Wrapper(view)

  override fun populate(wrapper: Wrapper, missionReport: MissionReportVM) {
    wrapper.populate(missionReport)
  }

  inner class Wrapper(view: View) {
    private val binding = SynchronizeMissionReportListItemBinding.bind(view).apply {
      // Reads item when the listener fires, so it reports whichever mission report was last
      // populated into this row, not the one present when the binding was made.
      checked.setOnCheckedChangeListener { _, isChecked -> onCheckedChange(item, isChecked) }
    }
    private val dateFormat = SimpleDateFormat(view.context.getString(R.string.date))
    private lateinit var item: MissionReportVM

    fun populate(missionReport: MissionReportVM) {
      item = missionReport

      binding.apply {
        name.text = missionReport.name

        area.text = missionReport.area
        area.isVisible = missionReport.area != null

        type.text = missionReport.type
        species.text = missionReport.species
        species.isVisible = missionReport.species != null

        time.text = dateFormat.format(missionReport.date)

        error.text = missionReport.error
        error.isVisible = missionReport.error != null

        checked.setCheckedSilent(missionReport.selected)
        // A checkbox is usable only when the adapter is enabled and the report itself is
        // selectable.
        checked.isEnabled = enabled && missionReport.selectable

        status.setImageResource(if (missionReport.uploaded) R.drawable.ic_synchronized else R.drawable.ic_unsynchronized)
        if (missionReport.missionReport.id == currentMissionReport) {
          // Attaching and starting only when another or no animation is set keeps an already
          // spinning icon from restarting on every redraw.
          if (status.animation !== rotationAnim) {
            status.animation = rotationAnim
            status.startAnimation(rotationAnim)
          }
        } else {
          // Stops the spin on rows whose report is no longer current, including reused rows that
          // previously showed the current one.
          status.clearAnimation()
        }

        root.isClickable = !enabled
      }
    }
  }
}
