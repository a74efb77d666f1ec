/*
 * Fragment panel that shows the selected occurrence sector: its number, name, progress percentage
 * and occurrence count. The host registers callbacks through the setters and pushes the sector
 * with setOccurrenceSector. A null sector hides the root view, and a non-null one shows it and
 * fills in the texts. The statistics and occurrences buttons pass the current sector id to their
 * callbacks and do nothing when no sector is set. Close hides the view and then calls onClose, and
 * every callback is dropped in onDetach.
 */
package ch.elvinix.florapp.ui.activity.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MapOccurrenceSectorInfoFragmentBinding
import ch.elvinix.florapp.domain.model.OccurrenceSectorId

class OccurrenceSectorInfoFragment : Fragment() {

    /**
     * Assigned only in onCreateView. Calling setOccurrenceSector with a non-null sector therefore
     * requires the view to have been created, because updateDisplay writes through binding.
     */
    private lateinit var binding: MapOccurrenceSectorInfoFragmentBinding

    private var occurrenceSector: MapViewModel.State.OccurrenceSectorInfo? = null

    /** A callback that is invoked when the close button was clicked. */
    private var onClose: (() -> Unit)? = null

    /** A callback that is invoked when the statistics button was clicked. */
    private var onStatisticsClick: ((OccurrenceSectorId) -> Unit)? = null

    /** A callback that is invoked when the occurrences button was clicked. */
    private var onOccurrencesClick: ((OccurrenceSectorId) -> Unit)? = null

    fun setOnClose(onClose: (() -> Unit)?) {
        this.onClose = onClose
    }

    fun setOnStatisticsClick(onStatisticsClick: ((OccurrenceSectorId) -> Unit)?) {
        this.onStatisticsClick = onStatisticsClick
    }

    fun setOnOccurrencesClick(onOccurrencesClick: ((OccurrenceSectorId) -> Unit)?) {
        this.onOccurrencesClick = onOccurrencesClick
    }

    /**
     * The sector is kept so the button handlers can read its id later.
     */
    fun setOccurrenceSector(occurrenceSector: MapViewModel.State.OccurrenceSectorInfo?) {
        this.occurrenceSector = occurrenceSector
        updateDisplay(occurrenceSector)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = MapOccurrenceSectorInfoFragmentBinding.inflate(layoutInflater, container, false)

        // The panel starts hidden until a non-null sector is set.
        binding.root.visibility = View.GONE
        binding.close.setOnClickListener { onCloseClick() }
        binding.statistics.setOnClickListener { onStatisticsClick() }
        binding.occurrences.setOnClickListener { onOccurrencesClick() }

        return binding.root
    }

    /**
     * After detach the fragment keeps no reference to the host's callbacks, and later clicks
     * invoke nothing.
     */
    override fun onDetach() {
        super.onDetach()
        onClose = null
        onStatisticsClick = null
        onOccurrencesClick = null
    }

    /** Hides the view and invokes the [onClose] handler. */
    private fun onCloseClick() {
        // occurrenceSector is left as it was, so the panel only hides and keeps its last sector.
        view?.visibility = View.GONE
        onClose?.invoke()
    }

    /** Invokes the [onStatisticsClick] handler. */
    private fun onStatisticsClick() {
        occurrenceSector?.let {
            onStatisticsClick?.invoke(it.id)
        }
    }

    /** Invokes the [onOccurrencesClick] handler. */
    private fun onOccurrencesClick() {
        occurrenceSector?.let {
            onOccurrencesClick?.invoke(it.id)
        }
    }

    /** Updates the display for an occurrence sector. */
    private fun updateDisplay(occurrenceSector: MapViewModel.State.OccurrenceSectorInfo?) {
        view?.visibility = if (occurrenceSector != null) View.VISIBLE else View.GONE

        // Picks the singular string when there is exactly one occurrence. Otherwise the plural
        // string has {count} replaced, e.g. 5 gives the plural text with "5" in it, and 0 also
        // uses the plural form.
        occurrenceSector?.let { sector ->
            val occurrences =
                if (sector.numOccurrences == 1) getString(R.string.map_one_occurrence) else getString(
                    R.string.map_many_occurrences
                ).replace("{count}", sector.numOccurrences.toString())

            // The id value is converted with toInt before printing, so it appears as a whole
            // number.
            binding.sector.text = getString(R.string.map_square)
                .replace("{square}", sector.id.value.toInt().toString())
                .replace("{name}", sector.name)

            // A percent sign is appended to the progress, e.g. 40 becomes "40%", and the
            // occurrence text built above fills {occurrences}.
            binding.progress.text = getString(R.string.map_progress)
                .replace("{progress}", "${sector.progress}%")
                .replace("{occurrences}", occurrences)
        }
    }
}
