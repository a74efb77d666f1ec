/*
 * Hosts the mission groups list for its owner. The owner pushes items, resets the scroll position
 * or flashes a row, and receives row clicks through onMissionGroupClick. Each public call wraps
 * its view work in onReadyRunner.run. The runner is marked ready only after onCreateView has
 * assigned the lateinit binding and attached the adapter.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.databinding.MissionGroupsFragmentBinding
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.util.OnReadyRunner

class MissionGroupsFragment : Fragment() {
    var onMissionGroupClick: ((MissionsViewModel.MissionGroupVM) -> Unit)? = null
    private lateinit var binding: MissionGroupsFragmentBinding
    private val adapter = MissionGroupsAdapter()
    private val onReadyRunner = OnReadyRunner()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MissionGroupsFragmentBinding.inflate(inflater, container, false).apply {
            list.adapter = adapter
            list.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        }
        // Comes after the binding assignment because the blocks passed to run read binding.
        onReadyRunner.setReady(true)
        return binding.root
    }

    fun updateItems(values: List<MissionsViewModel.MissionGroupVM>) {
        onReadyRunner.run { adapter.updateItems(values) }
    }

    fun resetList() {
        onReadyRunner.run {
            // Posting defers the selection change to a later turn of the UI thread instead of
            // running it inside the current call.
            binding.list.post { binding.list.setSelectionAfterHeaderView() }
        }
    }

    fun flashItem(adapterPosition: Int) {
        onReadyRunner.run {
            val item = adapter.getItem(adapterPosition)
            adapter.flashItem(item)
            ViewUtils.scrollToItem(binding.list, adapterPosition)
        }
    }

    private fun onItemClick(adapterPosition: Int) {
        // Throws ClassCastException if the row holds anything other than a MissionGroupVM.
        val item = adapter.getItem(adapterPosition) as MissionsViewModel.MissionGroupVM
        onMissionGroupClick?.invoke(item)
    }
}
