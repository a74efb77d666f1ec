/*
 * Drives the mission catalogue end to end in Robolectric. The test opens the catalogue from the
 * home screen and fills it through the update flow. It then checks the three pager pages (groups,
 * topics, missions), the text filter on the missions page, a topic opened on its own, a favourite
 * set on one of its missions, and the separate mission filter screen. Each step goes through the
 * MissionsUser helpers. These start the next activity from the intent its parent recorded and hand
 * results back by hand, so every screen is opened, waited for and closed in the order a user would
 * follow.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.missions.MissionGroup
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.missionfilter.MissionFilterActivity
import ch.elvinix.florapp.ui.activity.missionfilter.SelectMissionTypeActivity
import ch.elvinix.florapp.ui.activity.missionfilter.SelectTopicActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.back
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.closed
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.home
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.loaded
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openCatalogue
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.opened
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.pageList
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.update
import ch.elvinix.florapp.ui.activity.observation.Screens.rows
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MissionsActivityTest : AppTest() {

    /**
     * Swipes to the given pager page through pageList, so calling this also changes the visible
     * page, then maps the rows of that page's list to their mission titles.
     */
    private fun titles(missions: MissionsActivity, page: Int) =
        rows<MissionsViewModel.MissionVM>(pageList(missions, page)).map { it.title }

    /**
     * Opens the mission filter screen from [missions]; its [button] opens [chooser], where, once it lists [count]
     * choices, the row at [pick] is tapped; the filter screen is then left with its filter.
     */
    private fun <T : Activity> addToFilter(missions: MissionsActivity, button: Int, chooser: Class<T>, count: Int, pick: (ListView) -> Int) {
        shadowOf(missions).clickMenuItem(R.id.filter)
        val (filter, filterIntent) = opened(missions, MissionFilterActivity::class.java)
        // The filter screen loads its data asynchronously, so its button is pressed only after the
        // loader is hidden.
        waitFor("the filter") { filter.findViewById<View>(R.id.loader).visibility == View.GONE }
        filter.findViewById<View>(button).performClick()
        val (choices, choicesIntent) = opened(filter, chooser)
        val list = choices.findViewById<ListView>(R.id.list)
        // Waiting for exactly count rows means the chooser has listed all its choices before pick
        // computes an index from them.
        waitFor("the ${chooser.simpleName} choices") { list.adapter.count == count }
        tap(list, pick(list))
        // The chooser finishes after the tap and its result goes to the filter screen. Leaving
        // that screen with back then delivers the filter to the missions screen.
        closed(choices, filter, choicesIntent)
        back(filter, missions, filterIntent)
    }

    /** The catalogue's groups, topics, text filter, favourites and the mission filter screen. */
    @Test
    fun browseCatalogue() {
        val (missions, _) = openCatalogue(home())
        // Before any update the catalogue is empty and shows its hint; update downloads the
        // missions and waits for the pager.
        assertEquals(View.VISIBLE, missions.findViewById<View>(R.id.hint).visibility)
        update(missions)

        // Page 0 lists mission groups by name, page 1 lists topics with their mission counts, and
        // page 2 lists the three missions.
        assertEquals(listOf("Flash inventory", "Population check", "Station monitoring"),
            rows<MissionsViewModel.MissionGroupVM>(pageList(missions, 0)).map { it.name })
        assertEquals(listOf("Invasive neophytes" to "2 missions", "Rare plants" to "2 missions"),
            rows<MissionsViewModel.MissionTopicGroupVM>(pageList(missions, 1)).map { it.name to it.numberOfMissions })
        assertEquals(3, titles(missions, 2).size)

        // Text filter
        val page = pageList(missions, 2).parent as View
        // The text filter applies asynchronously: "gurten" keeps one of the three missions, and
        // the subset line reads "1 of 3 missions".
        page.findViewById<EditText>(R.id.filter_text).setText("gurten")
        waitFor("the text filter") { titles(missions, 2) == listOf("Population check in the Gurten meadow") }
        assertEquals("1 of 3 missions", page.findViewById<TextView>(R.id.subset).text.toString())
        // Clearing the text lets later checks on page 2 see every mission again.
        page.findViewById<EditText>(R.id.filter_text).setText("")

        // One topic; a favourite from its missions comes back as the favourites group
        val topicList = pageList(missions, 1)
        // Tapping a topic opens another MissionsActivity that lists only that topic's missions.
        tap(topicList, rows<MissionsViewModel.MissionTopicGroupVM>(topicList).indexOfFirst { it.name == "Rare plants" })
        val (topic, topicIntent) = opened(missions, MissionsActivity::class.java)
        loaded(topic)
        assertEquals(listOf("Population check in the Gurten meadow", "Station check at the Aare bank"), titles(topic, 0))
        // The second row of the topic is the mission whose favourite state is awaited below as id
        // 101.
        tap(pageList(topic, 0), 1)
        val (mission, missionIntent) = opened(topic, MissionActivity::class.java)
        // The favourite button becomes visible only after the mission has loaded.
        waitFor("the mission") { mission.findViewById<View>(R.id.favorite).visibility == View.VISIBLE }
        mission.findViewById<View>(R.id.favorite).performClick()
        waitFor("the favourite") { DependencyProvider.domainService(mission).isMissionFavorite(MissionId(101)) }
        back(mission, topic, missionIntent)
        back(topic, missions, topicIntent)
        // Back on the catalogue, the favourites appear as the first group on page 0.
        waitFor("the favourites group") {
            rows<MissionsViewModel.MissionGroupVM>(pageList(missions, 0)).first().name == "Favorites"
        }

        // The filter screen: a topic
        pageList(missions, 2)
        addToFilter(missions, R.id.add_topic, SelectTopicActivity::class.java, 2) { list ->
            rows<SelectTopicActivity.TopicData>(list).indexOfFirst { it.name == "Invasive neophytes" }
        }
        // Of the three missions, the two that belong to the chosen topic remain.
        waitFor("the missions of the topic") {
            titles(missions, 2) == listOf("Neophyte flash inventory Wankdorf", "Population check in the Gurten meadow")
        }

        // and a mission type
        addToFilter(missions, R.id.add_mission_type, SelectMissionTypeActivity::class.java, 3) { list ->
            rows<MissionGroup>(list).indexOfFirst { it.name == "Flash inventory" }
        }
        // The topic and the mission type now both apply, so only the mission matching both stays.
        waitFor("the missions of the topic and type") {
            titles(missions, 2) == listOf("Neophyte flash inventory Wankdorf")
        }
    }
}
