/*
 * Backs the observation list on the synchronization screen with a plain BaseAdapter. Each row view
 * carries its Wrapper as the view tag and is reused when the list supplies a convertView. Every
 * getView call repopulates the wrapper with the observation and the adapter's current observation,
 * checkbox callback and enabled flag. It then hands the row to the FlashManager under that
 * observation's id. Each setter that changes display state calls notifyDataSetChanged so visible
 * rows are rebound, and the observation currently being synchronized gets a spinning status icon.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.BaseAdapter
import androidx.core.view.isVisible

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SynchronizeObservationListItemBinding
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.SynchronizationStatus
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeViewModel.ObservationVM
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.FlashManager

import java.text.SimpleDateFormat

/**
 * Adapter for the list of observations during synchronization
 */
class ObservationsAdapter(private var observations: List<ObservationVM>) : BaseAdapter() {
  /**
   * Id of the observation whose status icon spins; null means no row spins.
   */
  private var currentObservation: ObservationId? = null
  /**
   * Passed to the wrapper on every bind rather than captured at creation, so a new value takes
   * effect at the next redraw.
   */
  var onCheckedChange: ((ObservationVM, Boolean) -> Unit)? = null
  var enabled = true
    set(value) {
      field = value
      notifyDataSetChanged()
    }
  private val flashManager = FlashManager()

  fun setCurrentObservation(value: ObservationId?) {
    currentObservation = value
    notifyDataSetChanged()
  }

  fun updateObservations(observations: List<ObservationVM>) {
    this.observations = observations
    notifyDataSetChanged()
  }

  override fun getCount() = observations.size
  override fun getItem(i: Int) = observations[i]
  /**
   * The row position serves as the id, so the same observation can get a different id after
   * updateObservations reorders the list.
   */
  override fun getItemId(i: Int) = i.toLong()

  /**
   * Registers the id with the flash manager, then redraws so getView can pass the matching row to
   * it.
   */
  fun flashItem(id: ObservationId) {
    flashManager.add(id)
    notifyDataSetChanged()
  }

  override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
    val resolvedConvertView = convertView ?: createView(parent)
    // The cast relies on every row view coming from createView, which always attaches a Wrapper
    // tag.
    val wrapper = resolvedConvertView.tag as Wrapper
    val observation = getItem(i)
    wrapper.populate(observation, currentObservation, onCheckedChange, enabled)
    // Runs after population on every bind, including reused views that now show a different
    // observation.
    flashManager.flash(observation.id, resolvedConvertView)
    return resolvedConvertView
  }

  private fun createView(parent: ViewGroup): View {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.synchronize_observation_list_item, parent, false)
    view.tag = Wrapper(view)
    return view
  }

  private class Wrapper(view: View) {
    private val binding = SynchronizeObservationListItemBinding.bind(view).apply {
      checked.setOnCheckedChangeListener { _, isChecked ->
        onCheckedChanged(isChecked)
      }
    }
    /**
     * Set by populate; the checkbox listener reads it, so a change before the first populate would
     * throw.
     */
    private lateinit var observation: ObservationVM
    /**
     * Refreshed on each populate, so the listener calls the callback the adapter held at the
     * latest bind.
     */
    private var onCheckedChange: ((ObservationVM, Boolean) -> Unit)? = null
    private val dateFormat = SimpleDateFormat(view.context.getString(R.string.full_date))

    fun populate(
      observation: ObservationVM,
      currentObservation: ObservationId?,
      onCheckedChange: ((ObservationVM, Boolean) -> Unit)?,
      enabled: Boolean
    ) {
      this.observation = observation
      this.onCheckedChange = onCheckedChange

      binding.apply {
        thumbnail.species = observation.species
        // Thumbnail taps are accepted only while the adapter is enabled.
        thumbnail.isClickable = enabled

        checked.setCheckedSilent(observation.selected)
        // The checkbox works only when the adapter is enabled and this observation is selectable.
        checked.isEnabled = enabled && observation.selectable

        val resources = name.context.resources
        name.text = DisplayLogic.coloredSpeciesName(resources, observation.name, observation.certainty)

        time.text = dateFormat.format(observation.time)

        altName.text = observation.altName
        altName.isVisible = observation.altName != null

        originalSpecies.text = observation.originalSpecies
        originalSpecies.isVisible = observation.originalSpecies != null

        survey.text = observation.surveyName
        survey.isVisible = observation.surveyName != null

        error.text = observation.error
        error.isVisible = observation.error != null

        // As an argument expression, the when must cover every SynchronizationStatus constant, so
        // each of the three statuses gets its own icon.
        status.setImageResource(
          when (observation.status) {
            SynchronizationStatus.SYNCHRONIZED -> R.drawable.ic_synchronized
            SynchronizationStatus.PARTIALLY_SYNCHRONIZED -> R.drawable.ic_partially_synchronized
            SynchronizationStatus.UNSYNCHRONIZED -> R.drawable.ic_unsynchronized
          }
        )
        if (observation.id == currentObservation) {
          // The identity check keeps the icon of the current observation from restarting its spin
          // on each redraw.
          if (status.animation !== rotationAnim) {
            status.animation = rotationAnim
            status.startAnimation(rotationAnim)
          }
        } else {
          // Stops the spin on rows that are no longer current, including reused views.
          status.clearAnimation()
        }

        // The row root is clickable only while the adapter is disabled, the opposite of the
        // thumbnail and the checkbox.
        root.isClickable = !enabled
      }
    }

    fun onCheckedChanged(isChecked: Boolean) {
      onCheckedChange?.invoke(observation, isChecked)
    }

    companion object {
      /**
       * Lives in the wrapper's companion, so one instance is shared by every row of every
       * ObservationsAdapter. It is a linear, endlessly repeating full turn around the view centre
       * that lasts 1000 ms.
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
  }
}
