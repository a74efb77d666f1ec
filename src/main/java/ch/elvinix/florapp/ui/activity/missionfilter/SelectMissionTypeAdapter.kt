/*
 * Fills rows of the mission type list from MissionGroup items. BaseAdapter is given the row
 * layout, and these overrides build a Wrapper from a row view and write the group name.
 */
package ch.elvinix.florapp.ui.activity.missionfilter

import android.view.View

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SelectMissionTypeListItemBinding
import ch.elvinix.florapp.domain.model.missions.MissionGroup
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class SelectMissionTypeAdapter : BaseAdapter<SelectMissionTypeAdapter.Wrapper, MissionGroup>(R.layout.select_mission_type_list_item) {
    override fun createWrapper(view: View) = Wrapper(view)

    override fun populate(wrapper: Wrapper, item: MissionGroup) {
        wrapper.populate(item)
    }

    class Wrapper(view: View) {
        /**
         * bind attaches to an already inflated row, so the view must come from the
         * select_mission_type_list_item layout.
         */
        private val binding = SelectMissionTypeListItemBinding.bind(view)

        fun populate(item: MissionGroup) {
            binding.name.text = item.name
        }

    }
}
