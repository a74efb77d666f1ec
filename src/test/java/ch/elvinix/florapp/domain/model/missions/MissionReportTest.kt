package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.StationState
import ch.elvinix.florapp.domain.model.missions.MissionReport.Error
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MissionReportTest {

    /** A new report of a mission whose "report" object is [report], answered as far as every report must be. */
    private fun report(report: String) = MissionReport(
        MissionJson.mission(JSONObject("""{"id":1,"version":"1","name":"M","type":"T","protocol":null,"report":$report}"""), { null }),
        PersonId(1), Date(),
    ).apply {
        degreeOfCompletion = DegreeOfCompletion.COMPLETED
        problemOccurred = false
    }

    /** Hidden fields can be edited only once all fields are shown; mandatory fields must be filled in. */
    @Test
    fun fieldVisibility() {
        val report = report("""{"type":"S","fields":{"surface":"hidden","stationState":"mandatory","estimatedSize":"mandatory"}}""")
        assertFalse(report.canEditSurface)
        assertTrue(report.canEditEvolution)
        report.showAllFields = true
        assertTrue(report.canEditSurface)

        assertEquals(listOf(Error.StationStateMissing), report.validate())
        // The size is asked for only while the station is there
        report.stationState = StationState.STATION_PRESENT
        assertEquals(listOf(Error.EstimatedSizeMissing), report.validate())
        report.stationState = StationState.STATION_LOST
        assertEquals(emptyList<Error>(), report.validate())

        // Without "fields", a minimal report hides every field and a station report shows every one
        assertFalse(report("""{"type":"M"}""").canEditStationState)
        assertTrue(report("""{"type":"S"}""").canEditThreatLevel)
    }

    /** Answers that ask for more: a problem needs a comment, a threat its description, a grid its resolution. */
    @Test
    fun dependentFields() {
        val report = report("""{"type":"S","desiredGridResolution":25}""")
        report.problemOccurred = true
        report.threat = Threat.YES
        report.grid = true
        assertEquals(listOf(Error.CommentMissing, Error.ThreatDescriptionMissing, Error.GridResolutionMissing),
            report.validate())

        report.comment = "Fence broken"
        report.threatDescription = "Trampling"
        report.gridResolution = Grid.GRID_100
        // A coarser grid than asked for blocks leaving the form, yet the report counts as complete and can be uploaded
        assertEquals(listOf(Error.GridResolutionTooHigh), report.validate())
        assertTrue(report.canUpload)

        // A hidden threat description is not asked for
        val hidden = report("""{"type":"S","fields":{"threatDescription":"hidden"}}""")
        hidden.threat = Threat.YES_ACTION_REQUIRED
        assertEquals(emptyList<Error>(), hidden.validate())
        assertTrue(hidden.mustInformResponsiblePerson)
    }
}
