/*
 * Runs the missions catalogue's update action under Robolectric and then checks storage, files and
 * the list. Before the update, the domain service from DependencyProvider is given mission 999,
 * and the overlays directory gets an image that no mission uses. Afterwards only missions 101 to
 * 103 may remain, together with protocols 7 and 8 and topics 1 and 2. Mission 101's overlay must
 * be on disk, and its row must reach the AVAILABLE overlay state. The same service is used to seed
 * the state and to read the results.
 */
package ch.elvinix.florapp.ui.activity.downloadmissions

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.home
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openCatalogue
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.pageList
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.update
import ch.elvinix.florapp.ui.activity.missions.MissionsViewModel
import ch.elvinix.florapp.ui.activity.observation.Screens.rows
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DownloadMissionsActivityTest : AppTest() {

    /**
     * On demand: "update" in the catalogue signs in, downloads the missions with their protocols, topics and
     * overlay images, removes the stored mission the server no longer lists and the image nothing uses.
     */
    @Test
    fun downloadMissions() {
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        // Mission 999 is stored first so that the update has a mission to drop. The lambda looks
        // up species through the same service.
        service.saveMission(MissionJson.mission(
            JSONObject("""{"id":999,"version":"1","name":"Old","type":"Station monitoring","protocol":null}"""),
            { service.species(it) }))
        val overlays = File(app.filesDir, "overlays").apply { mkdirs() }
        // The name of this image is not in the expected overlay set, so the update has to delete
        // it.
        File(overlays, "old.png").writeText("old")

        val (missions, _) = openCatalogue(home())
        update(missions)

        // The ids are sorted before the comparison, so the order in which the update stores
        // missions does not matter.
        assertEquals(listOf(101, 102, 103), service.missionOverviews().map { it.id.value }.sorted())
        assertEquals(listOf(7, 8), service.protocols().map { it.id }.sorted())
        assertEquals(listOf(1, 2), service.topics().map { it.id.value }.sorted())
        val overlay = service.mission(MissionId(101))!!.overlays.single()
        // The file length must equal the size recorded in the overlay metadata, so a truncated or
        // missing image fails here. The expected name is the mission id followed by "-relief.png".
        assertEquals(overlay.imageSize.toLong(), File(overlays, "101-relief.png").length())
        assertFalse(File(overlays, "old.png").exists())
        val list = pageList(missions, 2)
        // The list fills in asynchronously, so the check is polled until some row for mission 101
        // shows its overlay as AVAILABLE.
        waitFor("mission 101 listed with its overlay available") {
            rows<MissionsViewModel.MissionVM>(list).any {
                it.missionId.value == 101 && it.overlayStatus == MissionsViewModel.OverlayStatusViewModel.AVAILABLE
            }
        }
    }
}
