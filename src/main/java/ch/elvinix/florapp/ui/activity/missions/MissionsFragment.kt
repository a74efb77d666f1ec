/*
 * Hosts the filterable missions list. Typing in filter is forwarded to onTextChangedListener, the
 * owner answers through updateItems and updateFilter, and row clicks go out through
 * onMissionClick. Each public call runs its view work through onReadyRunner.run. The runner is
 * marked ready only after onCreateView assigns the lateinit binding and attaches the adapter.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.databinding.MissionsFragmentBinding
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.util.OnReadyRunner

class MissionsFragment : Fragment() {
    var onTextChangedListener: ((CharSequence) -> Unit)? = null
    var onMissionClick: ((MissionsViewModel.MissionVM) -> Unit)? = null
    private lateinit var binding: MissionsFragmentBinding
    private val adapter = MissionsAdapter()
    private val onReadyRunner = OnReadyRunner()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MissionsFragmentBinding.inflate(inflater, container, false).apply {
            filter.setOnTextChangedListener { onFilterTextChanged() }
            // The info header starts hidden; only updateFilter shows it, and only when it is given
            // a header text.
            info.isVisible = false
            list.adapter = adapter
            list.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        }
        onReadyRunner.setReady(true)
        return binding.root
    }

    fun updateItems(values: List<MissionsViewModel.MissionVM>) {
        onReadyRunner.run { adapter.updateItems(values) }
    }

    fun updateFilter(filterText: String, showMissionGroupAndTopic: Boolean, headerText: String?) {
        onReadyRunner.run {
            binding.apply {
                filter.text = filterText
                // A null headerText hides the info header. The additional part shows only when
                // showMissionGroupAndTopic is true.
                info.isVisible = headerText != null
                subset.text = headerText
                additional.isVisible = showMissionGroupAndTopic
            }
        }
    }

    fun resetList() {
        onReadyRunner.run {
            // Posting defers the selection change to a later turn of the UI thread instead of
            // running it inside the caller.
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

    private fun onFilterTextChanged() {
        onTextChangedListener?.invoke(binding.filter.text)
    }

    private fun onItemClick(adapterPosition: Int) {
        // Throws ClassCastException if the row holds anything other than a MissionVM.
        val item = adapter.getItem(adapterPosition) as MissionsViewModel.MissionVM
        onMissionClick?.invoke(item)
    }
}
