/*
 * Shows one mission's info panel and sends user actions to the host through three nullable
 * callbacks. The host assigns missionInfo, and the setter redraws the panel at once: a value shows
 * it and null hides it. The close button hides the view and notifies onClose. Details and favorite
 * forward the current info or the toggled favorite flag. The callbacks are cleared in onDetach.
 */
package ch.elvinix.florapp.ui.activity.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MapMissionInfoFragmentBinding
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State

class MissionInfoFragment : Fragment() {
    private lateinit var binding: MapMissionInfoFragmentBinding

    /**
     * A non-null value needs the view already created, because updateDisplay writes to binding;
     * null only touches view, which may be absent.
     */
    var missionInfo: State.MissionInfo? = null
        set(value) {
            field = value
            updateDisplay(value)
        }

    var onClose: (() -> Unit)? = null
    var onDetailsClick: ((missionInfo: State.MissionInfo) -> Unit)? = null
    var onFavoriteClick: ((Boolean) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MapMissionInfoFragmentBinding.inflate(layoutInflater, container, false)
        // The panel starts hidden and becomes visible only when a non-null missionInfo is set.
        binding.root.visibility = View.GONE

        binding.close.setOnClickListener { onCloseClick() }
        binding.details.setOnClickListener { onDetailsClick() }
        binding.favorite.setOnClickListener { onFavoriteClick() }

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        // Clearing the lambdas on detach drops the references to the host, so clicks arriving
        // later do nothing.
        onClose = null
        onDetailsClick = null
        onFavoriteClick = null
    }

    private fun onCloseClick() {
        // Closing hides the panel but keeps missionInfo, so setting the same value again shows it
        // once more.
        this.view?.visibility = View.GONE
        onClose?.invoke()
    }

    private fun onDetailsClick() {
        val missionInfo = this.missionInfo ?: return

        onDetailsClick?.invoke(missionInfo)
    }

    private fun onFavoriteClick() {
        // Sends the opposite of the current flag, and true if there is no info. The icon only
        // changes when the host assigns a new missionInfo.
        val isFavorite = missionInfo?.favorite ?: false
        onFavoriteClick?.invoke(!isFavorite)
    }

    private fun updateDisplay(missionInfo: State.MissionInfo?) {
        this.view?.visibility = if (missionInfo != null) View.VISIBLE else View.GONE

        if (missionInfo == null) {
            return
        }

        binding.type.text = missionInfo.type
        binding.name.text = missionInfo.name
        binding.targetSpecies.text = missionInfo.species
        binding.targetSpecies.visibility =
            if (missionInfo.species != null) View.VISIBLE else View.GONE
        binding.extra.text = missionInfo.extra
        binding.extra.visibility = if (missionInfo.extra != null) View.VISIBLE else View.GONE
        binding.status.text = missionInfo.status
        binding.favorite.setImageResource(if (missionInfo.favorite) R.drawable.ic_favorite_selected else R.drawable.ic_favorite)
    }
}
