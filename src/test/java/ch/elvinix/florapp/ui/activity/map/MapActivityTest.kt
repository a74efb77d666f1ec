/*
 * Tests the map screen and its Google Maps instance when opened from home, a mission, a new
 * observation or a survey. The helpers at the end open the map and wait until its loader is gone.
 * They also tick layers and pick grids through the toolbar menus, and read back markers, polygons
 * and ground overlays by their tags. Those tags are MapViewModel.State values that tell
 * observations, surveys, missions, known places and neophyte reports apart. Map content appears
 * asynchronously, so most checks poll with waitFor, often through takeIf, so that the block yields
 * nothing until the expected count is reached. Results from child screens are passed back to their
 * starters by hand with receiveResult, in the order that Android would return them.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.AppTest.Companion.awaitMasterData
import ch.elvinix.florapp.AppTest.Companion.settle
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Occurrence
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.net.MissionOverlaysDownloader
import ch.elvinix.florapp.net.MissionsDownloader
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.rows
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import ch.elvinix.florapp.ui.activity.sectoroccurrences.SectorOccurrencesActivity
import ch.elvinix.florapp.ui.activity.sectorstatistics.SectorStatisticsActivity
import ch.elvinix.florapp.ui.activity.species.SelectFilterSpeciesActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.survey.SurveyActivity
import ch.elvinix.florapp.util.coordinates.LV95
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToLong

class MapActivityTest : AppTest() {

    @Test
    fun mapFromHomeShowsItsLayersLegendAndSpeciesFilter() {
        val app = RuntimeEnvironment.getApplication()
        // the public missions, as the background refresh gets them without an account
        MissionsDownloader().download(app, true)
        // Species 5 and 6 are stored close together. Their map names are expected to be Solidago
        // canadensis and Solidago gigantea.
        saveObservation(5, 46.95, 7.44)
        saveObservation(6, 46.96, 7.43)
        // A survey with a position, which must appear as exactly one survey marker.
        DependencyProvider.domainService(app).saveSurvey(Survey(null).also { it.location = location(46.955, 7.45) })

        val (activity, map) = openMapFromHome()
        // The block yields a value only once both observation markers are placed.
        waitFor("the two observations", stepMillis = 50) { map.observationNames().takeIf { it.size == 2 } }
        assertEquals(setOf("Solidago canadensis", "Solidago gigantea"), map.observationNames().toSet())
        assertEquals(1, map.markers.count { it.tag is MapViewModel.State.Survey })

        // the legend, from the menu
        shadowOf(activity).clickMenuItem(R.id.legend)
        val legend = Robolectric.buildActivity(LegendActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // texts() collects the text of every TextView in the legend at any depth, so the check
        // does not depend on how the layout is nested.
        val legendTexts = legend.findViewById<ViewGroup>(R.id.container).texts()
        assertTrue(legendTexts.containsAll(listOf("Observation", "Neophytes")))

        // species filter: the observations filter lists the observed species; one of them is chosen
        tap(activity.findViewById(R.id.filter))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        // The first entry of the filter dialog starts the species filter screen for a result.
        val filterStart = shadowOf(activity).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(SelectFilterSpeciesActivity::class.java, filterStart.intent).setup().get()
        val species = filter.findViewById<ListView>(R.id.list)
        waitFor("the two observed species", stepMillis = 50) { species.adapter?.takeIf { it.count == 2 } }
        // Only the two observed species are offered. The row for species 6 is found by its id.
        val position = (0 until species.count).first { (species.adapter.getItem(it) as Species).id == SpeciesId(6) }
        shadowOf(species).performItemClick(position)
        // The filter's own result code and intent are passed to the map unchanged.
        shadowOf(activity).receiveResult(filterStart.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // After filtering, only the observation of species 6 may remain among the markers.
        waitFor("the filtered observation", stepMillis = 50) { map.observationNames().takeIf { it == listOf("Solidago gigantea") } }
        assertEquals("Solidago gigantea", activity.findViewById<TextView>(R.id.observation_filter).text.toString())

        // the flash inventory layer, over swisstopo's map, shown in full from the menu
        activity.tickLayer(Layer.FLASH_INVENTORIES)
        activity.tickLayer(Layer.SWISSTOPO_MAP)
        shadowOf(activity).clickMenuItem(R.id.all_missions)
        // The all_missions menu item brings in mission markers, and the first one must be mission
        // 102.
        val mission = waitFor("a mission marker", stepMillis = 50) { map.markers.firstOrNull { it.tag is MapViewModel.State.Mission } }
        assertEquals(MissionId(102), (mission.tag as MapViewModel.State.Mission).id)
        // single() requires exactly one tile overlay. Its tiles are polled until one differs from
        // TileProvider.NO_TILE.
        val tiles = map.tileOverlays.single()
        waitFor("a swisstopo tile", stepMillis = 50) { tiles.tiles.values.firstOrNull { it != TileProvider.NO_TILE } }

        // The 1000 m grid is drawn as polylines, and its label reads "1×1 km" while it is shown.
        activity.chooseGrid(Grid.GRID_1000)
        waitFor("the grid lines", stepMillis = 50) { map.polylines.takeIf { it.isNotEmpty() } }
        // the chosen grid stays named on the map once its menu has closed
        assertEquals("1×1 km", activity.findViewById<TextView>(R.id.grid_label).takeIf { it.isShown }?.text.toString())

        // the mission's info sheet: mark it as a favourite
        map.click(mission)
        settle()
        val missionInfo = activity.findViewById<View>(R.id.mission_info)
        assertEquals("Neophyte flash inventory Wankdorf", missionInfo.findViewById<TextView>(R.id.name).text.toString())
        missionInfo.findViewById<View>(R.id.favorite).performClick()
        // The favourite set from the sheet is polled in the domain service until it is stored.
        waitFor("the favourite", stepMillis = 50) { DependencyProvider.domainService(app).isMissionFavorite(MissionId(102)) }
    }

    @Test
    fun mapOfAMissionShowsItsPerimeterKnownPlacesAndOverlay() {
        val app = RuntimeEnvironment.getApplication()
        // After signing in, the download is called with false, whereas the first test passes true
        // and notes that it works without an account.
        signIn(DependencyProvider.loginActivity(app), "tester")
        MissionsDownloader().download(app, false)
        // Overlay images are downloaded separately, so the mission's OVERLAY1 layer has an image
        // to show.
        MissionOverlaysDownloader().download(app)
        val mission = Robolectric.buildActivity(
            MissionActivity::class.java,
            MissionActivity.intent(app, MissionId(101))
        ).setup().get()
        settle()
        mission.findViewById<View>(R.id.show_map).performClick()

        // The mission screen starts the map for a result, and the map is opened from that intent.
        val (activity, map) = openMap(shadowOf(mission).nextStartedActivityForResult.intent)
        assertEquals("Bern, Aare valley", activity.supportActionBar?.title)
        assertEquals("Station check at the Aare bank", activity.supportActionBar?.subtitle)
        // perimeter and sampling area, and the two known places of the mission
        assertTrue(map.polygons.isNotEmpty())
        // The polygons hold the perimeter and sampling area, and the mission must have exactly two
        // known-place markers.
        assertEquals(2, map.markers.count { it.tag is MapViewModel.State.KnownLocation })

        val overlaysBefore = map.groundOverlays.size
        activity.tickLayer(Layer.OVERLAY1)
        // With the earlier count kept, the wait ends on exactly one more ground overlay and takes
        // the newest one.
        val overlay = waitFor("the overlay", stepMillis = 50) { map.groundOverlays.takeIf { it.size == overlaysBefore + 1 }?.last() }
        // The overlay's position must match these coordinates to within 1e-6 degrees.
        assertEquals(46.95125, overlay.position.latitude, 1e-6)
        assertEquals(7.439, overlay.position.longitude, 1e-6)
    }

    @Test
    fun observationAddedFromTheMapGetsItsPositionInTheLocationEditor() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, map) = openMapFromHome()

        // The add button starts species selection, and picking the first row starts a new
        // observation screen.
        tap(activity.findViewById(R.id.add))
        val speciesStart = shadowOf(activity).nextStartedActivityForResult
        val speciesScreen = Robolectric.buildActivity(SelectSpeciesActivity::class.java, speciesStart.intent).setup().get()
        val species = speciesScreen.findViewById<ListView>(R.id.list)
        waitFor("the species", stepMillis = 50) { species.adapter?.takeIf { it.count > 0 } }
        shadowOf(species).performItemClick(0)
        idle()
        val observationStart = shadowOf(speciesScreen).nextStartedActivityForResult
        val observation = Robolectric.buildActivity(ObservationActivity::class.java, observationStart.intent).setup().get()
        settle()

        // the new observation has no position yet: its map opens in the location editor
        observation.findViewById<View>(R.id.show_map).performClick()
        val editorStart = shadowOf(observation).nextStartedActivityForResult
        val (editor, editorMap) = openMap(editorStart.intent)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.location_editor).visibility)
        // Moving the camera places the point to store.
        editorMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.95, 7.44), 18f))
        settle()
        val lv95 = LV95.fromWGS84(46.95, 7.44)
        // The label shows that point in LV95, as rounded y, then a slash, then rounded x.
        assertEquals(
            "${lv95.y.roundToLong()} / ${lv95.x.roundToLong()}",
            editor.findViewById<TextView>(R.id.coordinate).text.toString()
        )
        editor.findViewById<View>(R.id.save).performClick()
        settle()
        // Back: Android finishes the map (Robolectric's back handling doesn't call finish())
        editor.finish()
        // The result carries the observation with a location taken from the map, at a latitude of
        // exactly 46.95.
        val position = MapActivity.observation(shadowOf(editor).resultIntent)!!.location!!
        assertEquals(LocationSource.MAP, position.source)
        assertEquals(46.95, position.latitude, 1e-9)

        // Results travel up by hand: editor to observation, observation to species screen, species
        // screen to map.
        shadowOf(observation).receiveResult(editorStart.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        settle()
        observation.findViewById<View>(R.id.save).performClick()
        shadowOf(speciesScreen).receiveResult(observationStart.intent, shadowOf(observation).resultCode, shadowOf(observation).resultIntent)
        shadowOf(activity).receiveResult(speciesStart.intent, shadowOf(speciesScreen).resultCode, shadowOf(speciesScreen).resultIntent)

        // Exactly one observation is stored, at the chosen point, and it then appears on the map
        // under its species name.
        val stored = DependencyProvider.domainService(app).observations(false).single()
        assertEquals(LatLng(46.95, 7.44), LatLng(stored.location!!.latitude, stored.location!!.longitude))
        waitFor("the new observation on the map", stepMillis = 50) { map.observationNames().takeIf { it == listOf(stored.species.name) } }
    }

    @Test
    fun neophyteReportsShowSummariesDetailsAndOccurrences() {
        val (activity, map) = openMapFromHome()
        // At zoom 13 the reports appear as summary ground overlays tagged
        // NeophyteReportSummaryInfo.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.951, 7.4386), 13f))
        val summaries = waitFor("the report summaries", stepMillis = 50) { map.summaries().takeIf { it.isNotEmpty() } }

        // a summary cell: the details of its reports, by species
        map.click(summaries.minBy { it.position.distanceTo(LatLng(46.9534, 7.4384)) })
        val details = waitFor("the details dialog", stepMillis = 50) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // The details dialog for this cell must list exactly one entry.
        waitFor("the details", stepMillis = 50) { details.listView.adapter?.takeIf { it.count == 1 } }

        // close up: the reported occurrences, one of them opened in the panel
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.951, 7.4386), 17.5f))
        // At zoom 17.5 the individual occurrence markers appear, and exactly three are expected.
        val occurrences = waitFor("the three occurrences", stepMillis = 50) {
            map.markers.filter { it.tag is MapViewModel.State.NeophyteReportOccurrence }.takeIf { it.size == 3 }
        }
        map.click(occurrences.first())
        settle()
        val panel = activity.findViewById<NeophyteOccurrenceView>(R.id.occurrence_info)
        assertEquals(View.VISIBLE, panel.visibility)
        val occurrence = panel.occurrenceInfo!!.occurrence
        // The panel holds the tapped occurrence, whose only species must be Urtica dioica.
        assertEquals(listOf("Urtica dioica"), occurrence.species.map { it.species.name })

        // "add observation here"
        panel.findViewById<View>(R.id.add).performClick()
        // Adding from the panel starts the observation screen for a result.
        val create = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ObservationActivity::class.java.name, create.component!!.className)
    }

    @Test
    fun sectorShowsItsStatisticsAndOccurrences() {
        val app = RuntimeEnvironment.getApplication()
        var downloaded: Boolean? = null
        // The callback reports the outcome of the update. null means no report yet, so the test
        // polls for any answer and then requires true.
        DependencyProvider.occurrencesProvider(app).update { downloaded = it }
        waitFor("the occurrences download to report", stepMillis = 50) { downloaded != null }
        assertTrue(downloaded!!)

        val (activity, map) = openMapFromHome()
        activity.tickLayer(Layer.OCCURRENCES)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.97, 7.47), 11f))
        // Sectors are polygons tagged with their OccurrenceSectorId. With the layer on at zoom 11,
        // this sector is polled into view.
        val sector = waitFor("the sector", stepMillis = 50) { map.polygons.firstOrNull { it.tag == OccurrenceSectorId(26001200) } }
        map.click(sector)
        settle()
        assertEquals("Square 26001200: Bern-Nord", activity.findViewById<TextView>(R.id.sector).text.toString())
        // The panel's progress line must show 10% with 2 occurrences for this sector.
        assertEquals("Progress 10% (2 occurrences)", activity.findViewById<TextView>(R.id.progress).text.toString())

        activity.findViewById<View>(R.id.statistics).performClick()
        val statistics = Robolectric.buildActivity(SectorStatisticsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Bern-Nord", statistics.supportActionBar?.subtitle)
        assertEquals("4%", statistics.findViewById<TextView>(R.id.progressLast5Years).text.toString())
        assertEquals("-2%", statistics.findViewById<TextView>(R.id.progressLast20Years).text.toString())
        // The statistics show progress over 5 and 20 years, the latter negative, and the
        // occurrence count over 10 years.
        assertEquals("2", statistics.findViewById<TextView>(R.id.occurrencesLast10Years).text.toString())

        activity.findViewById<View>(R.id.occurrences).performClick()
        val occurrencesStart = shadowOf(activity).nextStartedActivityForResult
        val occurrences = Robolectric.buildActivity(SectorOccurrencesActivity::class.java, occurrencesStart.intent).setup().get()
        val list = occurrences.findViewById<ListView>(R.id.list)
        waitFor("the five occurrences", stepMillis = 50) { list.adapter?.takeIf { it.count == 5 } }
        shadowOf(occurrences).clickMenuItem(R.id.sort_by_year_descending)
        // The sector lists five occurrences. Sorted by year descending, the two without a year
        // come last.
        assertEquals(listOf(2024, 2021, 1998, null, null), rows<Occurrence>(list).map { it.lastObserved })
        // the years filter: only the last five years
        shadowOf(occurrences).clickMenuItem(R.id.years_filter)
        idle()
        val years = ShadowDialog.getLatestDialog() as AlertDialog
        years.listView.performItemClick(years.listView.getChildAt(0), 0, 0)
        years.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Checking the first entry and confirming leaves only the 2024 occurrence.
        assertEquals(listOf(2024), rows<Occurrence>(list).map { it.lastObserved })
        // a species of the sector starts a new observation of it
        shadowOf(list).performItemClick(0)
        // Tapping a row starts a new observation screen for a result.
        val create = shadowOf(occurrences).nextStartedActivityForResult.intent
        assertEquals(ObservationActivity::class.java.name, create.component!!.className)
    }

    @Test
    fun surveyPositionChangedOnTheMapGoesBackToTheSurvey() {
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        service.saveSurvey(Survey(null).also { it.location = location(46.96, 7.45) })
        // The survey screen is opened with the id of the one survey just stored.
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, SurveyActivity.getIntent(app, service.surveys().single().id)).setup().get()
        settle()
        survey.findViewById<View>(R.id.map).performClick()
        val mapStart = shadowOf(survey).nextStartedActivityForResult

        val (activity, map) = openMap(mapStart.intent)
        // change_position lets the survey be moved. The camera is then placed on the new point
        // before saving.
        shadowOf(activity).clickMenuItem(R.id.change_position)
        settle()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.97, 7.46), 18f))
        settle()
        activity.findViewById<View>(R.id.save).performClick()
        settle()
        // finish() is called by hand so that the result code and intent can be read.
        activity.finish()

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The returned survey carries the new point with MAP as its source, while the stored one
        // had GPS.
        val moved = MapActivity.survey(shadowOf(activity).resultIntent)!!.location!!
        assertEquals(LatLng(46.97, 7.46), LatLng(moved.latitude, moved.longitude))
        assertEquals(LocationSource.MAP, moved.source)
    }

    @Test
    fun gridLinesFollowTheSwissGridAndAreHiddenWhenTooDense() {
        val (activity, map) = openMapFromHome()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(46.95, 7.44), 15f))
        activity.chooseGrid(Grid.GRID_100)
        val lines = waitFor("the grid lines", stepMillis = 50) { map.polylines.takeIf { it.isNotEmpty() } }
        // every line runs along a whole 100 m of LV95, and the lines reach past the visible region
        for (line in lines) {
            val start = LV95.fromWGS84(line.points.first().latitude, line.points.first().longitude)
            val end = LV95.fromWGS84(line.points.last().latitude, line.points.last().longitude)
            // If both ends share x to within half a metre, the line runs along constant x and x is
            // its grid value; otherwise y is. For example, along = 600100.3 gives 100 *
            // round(6001.003) = 600100, which is 0.3 off and passes the 0.5 tolerance.
            val along = if (abs(start.x - end.x) < 0.5) start.x else start.y
            assertEquals(0.0, abs(along - 100 * Math.round(along / 100)), 0.5)
        }
        val bounds = map.projection.visibleRegion.latLngBounds
        // Some point lies south of the visible area and some east of it, so the lines extend past
        // the screen edges.
        assertTrue(lines.any { line -> line.points.any { it.latitude < bounds.southwest.latitude } })
        assertTrue(lines.any { line -> line.points.any { it.longitude > bounds.northeast.longitude } })

        // 5 m squares would be narrower than 10 dp at this zoom
        activity.chooseGrid(Grid.GRID_5)
        // At this zoom the 5 m grid removes every line, and the label reports it as hidden.
        waitFor("the grid lines hidden", stepMillis = 50) { map.polylines.takeIf { it.isEmpty() } }
        assertTrue(activity.findViewById<TextView>(R.id.grid_label).text.endsWith("hidden at this zoom"))
    }

    @Test
    fun layerChoicesPersistAndTheSwisstopoBaseMapsExcludeEachOther() {
        val app = RuntimeEnvironment.getApplication()
        saveObservation(5, 46.95, 7.44)
        val (activity, map) = openMapFromHome()
        activity.tickLayer(Layer.SWISSTOPO_MAP)
        activity.tickLayer(Layer.SWISSTOPO_PHOTO)
        activity.tickLayer(Layer.OBSERVATIONS)
        // Ticking the photo layer unticks the map layer, so exactly one swisstopo layer stays
        // ticked and only one tile overlay exists.
        assertEquals(listOf(Layer.SWISSTOPO_PHOTO), activity.ticked().filter { it.name.startsWith("SWISSTOPO") })
        assertEquals(1, map.tileOverlays.size)
        // Unticking observations removes their markers, which is polled until none are left.
        waitFor("the observations layer off", stepMillis = 50) { map.observationNames().takeIf { it.isEmpty() } }

        // the next map starts with the same layers; the observation it was opened for shows all the same
        val observation = DependencyProvider.domainService(app).observations(false).single()
        // A new map opened for the stored observation must start with the same layer ticks, yet
        // still show that observation.
        val (next, nextMap) = openMap(MapActivity.intent(app, observation))
        assertFalse(next.ticked().contains(Layer.OBSERVATIONS))
        assertTrue(next.ticked().contains(Layer.SWISSTOPO_PHOTO))
        waitFor("the observation on the next map", stepMillis = 50) { nextMap.observationNames().takeIf { it == listOf("Solidago canadensis") } }
    }
}

/** Saves an observation of the species at the place, as the observation screen would. */
internal fun saveObservation(species: Int, latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    // Master data has to be loaded before the species lookup, which the !! requires to succeed.
    awaitMasterData()
    val service = DependencyProvider.domainService(app)
    service.saveObservation(Observation(service.species(SpeciesId(species))!!).also { it.location = location(latitude, longitude) })
}

/**
 * Every test location has GPS as its source, so a MAP source in a result shows that the map set
 * it.
 */
internal fun location(latitude: Double, longitude: Double) = LocationInfo(latitude, longitude, 5f, Date(), LocationSource.GPS)

/** The home screen's map button, then the map it opens, once the map has left its loading state. */
internal fun openMapFromHome(): Pair<MapActivity, GoogleMap> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    AppTest.idle()
    main.findViewById<View>(R.id.map).performClick()
    // The map is started for a result, and the start is polled because it is not recorded at once.
    return openMap(waitFor("the map to open", stepMillis = 50) { shadowOf(main).nextStartedActivityForResult }.intent)
}

internal fun openMap(intent: Intent): Pair<MapActivity, GoogleMap> {
    val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
    var map: GoogleMap? = null
    // getMapAsync hands the GoogleMap to the callback, which stores it for the return value.
    activity.supportFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single().getMapAsync { map = it }
    // The loader view turning GONE marks the end of loading. settle() then runs the remaining work
    // before map!! is read.
    waitFor("the map to load", stepMillis = 50) { activity.findViewById<View>(R.id.loader).takeIf { it.visibility == View.GONE } }
    settle()
    return activity to map!!
}

/** Opens the toolbar's layer menu, ticks or unticks the layer, and closes the menu. */
internal fun MapActivity.tickLayer(layer: Layer) {
    // The layer group is tapped to open the menu and tapped again to close it. The checkbox is
    // found by its Layer tag.
    tap(findViewById(R.id.layers_group))
    findViewById<ViewGroup>(R.id.layers_collection).children().first { it.tag == layer }.performClick()
    tap(findViewById(R.id.layers_group))
    settle()
}

/**
 * Reads the ticked layers from the checkboxes' checked state, in the order of the menu.
 */
internal fun MapActivity.ticked(): List<Layer> =
    findViewById<ViewGroup>(R.id.layers_collection).children()
        .filter { (it as android.widget.CheckBox).isChecked }.map { it.tag as Layer }

/** Opens the toolbar's grid menu and picks the grid (the menu reports it after half a second). */
internal fun MapActivity.chooseGrid(grid: Grid) {
    tap(findViewById(R.id.grid_group))
    // Unlike tickLayer, this does not tap the menu closed after the pick.
    findViewById<ViewGroup>(R.id.grid_collection).children().first { it.tag == grid }.performClick()
    settle()
}

internal fun GoogleMap.observationNames() =
    markers.mapNotNull { (it.tag as? MapViewModel.State.Observation)?.name }.sorted()

internal fun GoogleMap.summaries() =
    groundOverlays.filter { it.tag is MapViewModel.State.NeophyteReportSummaryInfo }

/**
 * A sum of absolute degree differences, used only to rank nearness. For example, 0.001 + 0.0002 =
 * 0.0012. It is not a distance in metres.
 */
private fun LatLng.distanceTo(other: LatLng) = abs(latitude - other.latitude) + abs(longitude - other.longitude)

/**
 * Children are returned in index order, which gives the walk in texts() its depth-first order.
 */
private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

private fun ViewGroup.texts(): List<String> = children().flatMap {
    when (it) {
        is TextView -> listOf(it.text.toString())
        is ViewGroup -> it.texts()
        else -> emptyList()
    }
}
