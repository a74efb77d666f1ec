/*
 * Shows each topic as a list row with its name. The Wrapper binds a row view once, and populate
 * then sets that row's text from the topic.
 */
package ch.elvinix.florapp.ui.activity.missionfilter

import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SelectMissionTypeListItemBinding
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class SelectTopicAdapter() : BaseAdapter<SelectTopicAdapter.Wrapper, SelectTopicActivity.TopicData>(R.layout.select_topic_list_item) {

    class Wrapper(view: View) {

        private val binding = SelectMissionTypeListItemBinding.bind(view)

        fun populate(topic: SelectTopicActivity.TopicData) {
            binding.name.text = topic.name
        }

    }

    /**
     * Only the name is displayed; the id stays on the item for the click handler.
     */
    override fun populate(wrapper: Wrapper, data: SelectTopicActivity.TopicData) = wrapper.populate(data)

    override fun createWrapper(view: View) = Wrapper(view)

}
