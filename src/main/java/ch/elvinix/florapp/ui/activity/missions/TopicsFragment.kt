/*
 * Shows a list of mission topic groups and hands each tapped group to a callback set by the host.
 * The host pushes data and commands through updateItems, resetList and flashItem. Each of these
 * wraps its work in onReadyRunner, which onCreateView marks ready once the binding is inflated and
 * the adapter attached. A tap turns the list position into the adapter's item and passes that item
 * to onTopicClick.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import ch.elvinix.florapp.databinding.MissionTopicsFragmentBinding
import ch.elvinix.florapp.ui.activity.missions.MissionsViewModel.MissionTopicGroupVM
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.util.OnReadyRunner

class TopicsFragment : Fragment() {

    private lateinit var binding: MissionTopicsFragmentBinding

    /**
     * A lambda receiving a topic
     */
    private var onTopicClick: ((MissionTopicGroupVM) -> Unit)? = null

    private val adapter = TopicsAdapter()
    private val onReadyRunner = OnReadyRunner()

    fun setOnTopicClick(onTopicClick: ((MissionTopicGroupVM) -> Unit)?) {
        this.onTopicClick = onTopicClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MissionTopicsFragmentBinding.inflate(inflater, container, false)

        binding.list.adapter = adapter
        // The position i is used as given, so onItemClick assumes the adapter holds only
        // MissionTopicGroupVM items at those positions.
        binding.list.setOnItemClickListener { _, _, i, _ -> onItemClick(i) }

        // Marked ready only after binding is assigned, because the wrapped actions read binding,
        // and reading a lateinit field before assignment throws.
        onReadyRunner.setReady(true)

        return binding.root
    }

    fun updateItems(items: List<MissionTopicGroupVM>) {
        onReadyRunner.run {
            adapter.updateItems(items)
        }
    }

    fun resetList() {
        onReadyRunner.run {
            // Posting delays the selection reset until the list's pending messages, such as a
            // layout after new items, have run.
            binding.list.post {
                binding.list.setSelectionAfterHeaderView()
            }
        }
    }

    fun flashItem(index: Int) {
        onReadyRunner.run {
            adapter.apply {
                flashItem(getItem(index))
            }
            ViewUtils.scrollToItem(binding.list, index)
        }
    }

    private fun onItemClick(index: Int) {
        val item = adapter.getItem(index) as MissionTopicGroupVM
        // With no callback set, the tap is ignored.
        onTopicClick?.invoke(item)
    }
}
