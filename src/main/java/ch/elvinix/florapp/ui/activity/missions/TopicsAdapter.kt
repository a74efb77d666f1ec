/*
 * Fills topic group rows by reusing the mission group row layout and binding. The adapter gives
 * BaseAdapter that layout, creates a Wrapper for each view and forwards each MissionTopicGroupVM
 * to it.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.view.View
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MissionGroupsListItemBinding
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class TopicsAdapter : BaseAdapter<TopicsAdapter.Wrapper, MissionsViewModel.MissionTopicGroupVM>(R.layout.mission_groups_list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    override fun populate(wrapper: Wrapper, item: MissionsViewModel.MissionTopicGroupVM) {
        wrapper.populate(item)
    }

    class Wrapper(view: View) {
        private val binding = MissionGroupsListItemBinding.bind(view)

        fun populate(item: MissionsViewModel.MissionTopicGroupVM) {
            binding.apply {
                name.text = item.name
                numberOfMissions.text = item.numberOfMissions
                missingReports.isVisible = item.hasMissingReports
                pendingReports.isVisible = item.hasPendingUploads
                // Topic items carry no favorite flag, so the star shared with the group layout is
                // always gone.
                favorite.visibility = View.GONE
            }
        }
    }
}
