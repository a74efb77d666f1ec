/*
 * Fills each row of the mission groups list from a MissionGroupVM. The adapter gives BaseAdapter
 * the row layout, creates one Wrapper for each inflated view and forwards each item to it. The
 * Wrapper binds the view once, then on each populate only copies text and switches the indicators.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.view.View
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.MissionGroupsListItemBinding
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class MissionGroupsAdapter : BaseAdapter<MissionGroupsAdapter.Wrapper, MissionsViewModel.MissionGroupVM>(R.layout.mission_groups_list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    override fun populate(wrapper: Wrapper, item: MissionsViewModel.MissionGroupVM) {
        wrapper.populate(item)
    }

    class Wrapper(view: View) {
        private val binding = MissionGroupsListItemBinding.bind(view)

        fun populate(item: MissionsViewModel.MissionGroupVM) {
            binding.apply {
                name.text = item.name
                numberOfMissions.text = item.numberOfMissions
                // Every populate sets all three flags, so a recycled row shows or hides each
                // indicator for the new item, never for an earlier one.
                missingReports.isVisible = item.hasMissingReports
                pendingReports.isVisible = item.hasPendingUploads
                favorite.isVisible = item.favorite
            }
        }
    }
}
