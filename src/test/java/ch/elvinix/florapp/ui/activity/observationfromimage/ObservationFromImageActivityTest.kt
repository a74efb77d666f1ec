/*
 * Drives the image-to-observation screen end to end, from either the home screen's camera flow or
 * a shared image. Each child screen is opened for a result, driven, and has its result handed
 * back. Afterwards the test reads the saved observation from the domain service. Results must be
 * returned innermost first, because returnResult requires the child to be finishing already. The
 * camera test also checks what reached the stub server and the size of the stored picture. The
 * share test checks that the EXIF time and position carry over to the observation.
 */
package ch.elvinix.florapp.ui.activity.observationfromimage

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.exifinterface.media.ExifInterface
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.identification.IdentificationActivity
import ch.elvinix.florapp.ui.activity.identification.IdentificationViewModel.SpeciesVM
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.app
import ch.elvinix.florapp.ui.activity.observation.Screens.grantRequested
import ch.elvinix.florapp.ui.activity.observation.Screens.gpsFix
import ch.elvinix.florapp.ui.activity.observation.Screens.installCameraAndGallery
import ch.elvinix.florapp.ui.activity.observation.Screens.online
import ch.elvinix.florapp.ui.activity.observation.Screens.opened
import ch.elvinix.florapp.ui.activity.observation.Screens.photo
import ch.elvinix.florapp.ui.activity.observation.Screens.pick
import ch.elvinix.florapp.ui.activity.observation.Screens.returnResult
import ch.elvinix.florapp.ui.activity.observation.Screens.start
import ch.elvinix.florapp.ui.activity.observation.Screens.takePhoto
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import ch.elvinix.florapp.ui.activity.observation.Screens.tapItem
import ch.elvinix.florapp.ui.activity.observation.Screens.text
import ch.elvinix.florapp.ui.activity.observation.Screens.through
import ch.elvinix.florapp.ui.activity.observation.Screens.type
import ch.elvinix.florapp.ui.activity.selectimage.SelectImageActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.imageio.ImageIO

class ObservationFromImageActivityTest : AppTest() {
    /**
     * The screen counts as loaded once its create_observation button is shown, and both tests wait
     * for this before reading any of its views.
     */
    private fun ready(screen: ObservationFromImageActivity) = waitFor("the pictures", stepMillis = 0) { screen.findViewById<View>(R.id.create_observation).isShown }

    /** The identification's species once the image recognition has answered. */
    private fun suggestions(identification: IdentificationActivity): List<SpeciesVM> {
        val list = identification.findViewById<ListView>(R.id.list)
        // Waits until the list is shown and the progress view is no longer visible, so the rows
        // read are those of the recognition's answer.
        waitFor("the suggestions", stepMillis = 0) { list.isShown && identification.findViewById<View>(R.id.identification_progress).visibility != View.VISIBLE }
        // Any row whose item is not a SpeciesVM, null included, is dropped from the result.
        return (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? SpeciesVM }
    }

    /**
     * The row tap must bring up a list dialog holding the identification_select_species option,
     * because pick fails when no such dialog or item is shown.
     */
    private fun choose(identification: IdentificationActivity, name: String) {
        // The type argument is nullable so that null items simply fail the match instead of
        // failing the cast.
        tapItem<SpeciesVM?>(identification.findViewById(R.id.list)) { it?.name == name }
        pick(identification.getString(R.string.identification_select_species))
    }

    /** A photo taken from the home screen, its species identified by the server, with the confusion list, becomes an observation. */
    @Test
    fun createsObservationFromPhotoWithIdentifiedSpecies() {
        // Camera and gallery components are installed and the device is online before any screen
        // starts, so the chooser and the later identification request find them.
        installCameraAndGallery()
        online()
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.new_observation_from_image))
        // The photo is 3000 x 4000 pixels, and the final check expects 1536 x 2048: the same 3:4
        // shape with the longer side at 2048.
        through(main, SelectImageActivity::class.java) { takePhoto(it, 3000, 4000) }
        // The home screen opens the image screen for a result after the chooser's result arrives,
        // so its request code is kept for returning the result at the end.
        val (screen, screenRequest) = opened(main, ObservationFromImageActivity::class.java)
        ready(screen)
        assertEquals(2, screen.findViewById<ViewGroup>(R.id.pictures_view_container).childCount) // the photo and the add button
        // a camera photo takes its position from the GPS, once location is allowed
        through(screen, EnableLocationActivity::class.java) { grantRequested(it) }
        // The fix's 6 metre accuracy must show as the (±6m) suffix of the location text, and it is
        // checked again on the saved observation.
        gpsFix(47.0, 8.0, 6f)
        waitFor("the position", stepMillis = 0) { text(screen, R.id.location).endsWith("(±6m)") }

        tap(screen.findViewById(R.id.identify))
        through(screen, IdentificationActivity::class.java) {
            val shortList = suggestions(it)
            // The short list must start at a probability of 50, and every row must show a
            // probability of at least 1; show_more must then add rows.
            assertEquals(50f, shortList.first().probability)
            assertTrue(shortList.all { species -> species.showProbability && species.probability >= 1f })
            // the list's footer button (the list is not laid out here, so its rows are not attached)
            val showMore = it.findViewById<View>(R.id.show_more)
            assertEquals(View.VISIBLE, showMore.visibility)
            assertTrue(showMore.performClick())
            assertTrue(suggestions(it).size > shortList.size)
            choose(it, "Solidago canadensis")
        }
        assertEquals("Solidago canadensis", text(screen, R.id.species_name))
        // The stub server reports what it received, and the first identification must carry the
        // GPS latitude 47.0 and exactly the one photo.
        val sent = JSONObject(StubServer.call("/stub/received")).getJSONArray("identifications").getJSONObject(0)
        assertEquals(47.0, sent.getDouble("lat"), 1e-9)
        assertEquals(1, sent.getJSONArray("images").length())

        // A second identification, started from the chosen species, lists its confusions: the
        // chosen species is flagged as target, and Solidago gigantea carries the
        // mistaken-very-often hint.
        tap(screen.findViewById(R.id.identify_species))
        through(screen, IdentificationActivity::class.java) {
            val confusion = suggestions(it).associateBy { species -> species.name }
            assertTrue(confusion.getValue("Solidago canadensis").target)
            assertEquals(it.getString(R.string.identification_mistaken_very_often), confusion.getValue("Solidago gigantea").hint)
            choose(it, "Solidago gigantea")
        }
        tap(screen.findViewById(R.id.create_observation))
        val (form, formRequest) = opened(screen, ObservationActivity::class.java)
        // The form carries the species picked from the confusion list, not the one from the first
        // identification.
        assertEquals("Solidago gigantea", text(form, R.id.species_name))
        tap(form.findViewById(R.id.save))
        // Results go back innermost first, form to image screen, then image screen to home screen,
        // since each step asserts that its child is finishing.
        returnResult(screen, formRequest, form)
        returnResult(main, screenRequest, screen)

        waitFor("the synchronize button", stepMillis = 0) { main.findViewById<View>(R.id.synchronize).isShown }
        // single() fails unless exactly one observation was saved.
        val observation = DependencyProvider.domainService(app).observations(true).single()
        assertEquals(6f, observation.location!!.accuracy)
        val image = ImageIO.read(DependencyProvider.picturesRepository(app).pictureFile(observation.pictures.single()))
        assertEquals(1536 to 2048, image.width to image.height)
    }

    /** An image shared to the app gives its time and position to a new observation of the species chosen then. */
    @Test
    fun createsObservationFromSharedImage() {
        // A 1200 x 900 photo whose EXIF holds an original time and a position, both of which must
        // reach the observation.
        val shared = photo(File(app.cacheDir, "shared.jpg"), 1200, 900)
        ExifInterface(shared).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:06:01 10:30:00")
            setLatLong(46.5, 7.5)
            saveAttributes()
        }
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
        // single() requires exactly one activity to accept an image/jpeg share, and the intent is
        // then aimed at it, so the screen starts with the share as the platform would route it.
        val target = app.packageManager.queryIntentActivities(share, 0).single().activityInfo
        val screen = start(ObservationFromImageActivity::class.java, share.setClassName(target.packageName, target.name))
        ready(screen)
        // The EXIF time shows as day.month.year hour:minute, and the EXIF position shows with ±50m
        // together with an accuracy warning.
        assertEquals("01.06.2024 10:30", text(screen, R.id.time))
        assertTrue(text(screen, R.id.location).endsWith("(±50m)"))
        assertTrue(screen.findViewById<View>(R.id.accuracy_warning).isShown)

        tap(screen.findViewById(R.id.create_observation))
        // Without an identified species, create_observation first opens the species search, and
        // that screen in turn opens the form.
        val (species, speciesRequest) = opened(screen, SelectSpeciesActivity::class.java)
        type(species.findViewById(R.id.filter), "reynoutria")
        tapItem<Species>(species.findViewById(R.id.list)) { it.id.value == 8 }
        val (form, formRequest) = opened(species, ObservationActivity::class.java)
        tap(form.findViewById(R.id.save))
        returnResult(species, formRequest, form)
        returnResult(screen, speciesRequest, species)
        // Handing the species screen's result back must also finish the image screen.
        assertTrue(screen.isFinishing)

        val observation = DependencyProvider.domainService(app).observations(true).single()
        assertEquals("Reynoutria japonica", observation.species.name)
        // The stored time is formatted with the same pattern the screen shows, so it must equal
        // the EXIF time.
        assertEquals("01.06.2024 10:30", SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(observation.time))
        assertEquals(46.5, observation.location!!.latitude, 1e-6)
        assertEquals(1, observation.pictures.size)
    }
}
