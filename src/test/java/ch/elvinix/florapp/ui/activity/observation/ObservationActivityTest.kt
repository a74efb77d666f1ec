/*
 * Exercises the observation form and the screens around it in Robolectric through the Screens
 * helpers. The scenarios are recording from the home screen via the species picker, editing,
 * duplicating and deleting a stored observation, taking and removing photos, filling every
 * catalogue picker, and the checks made on save. Screens are started or opened from the intent
 * their parent recorded, and the location screen is passed through wherever the form asks for it.
 * GPS fixes are injected with gpsFix. Results of nested screens are returned by hand, innermost
 * first, and the stored data is read back through the domain service.
 */
package ch.elvinix.florapp.ui.activity.observation

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.habitats.SelectHabitatActivity
import ch.elvinix.florapp.ui.activity.habitattypes.SelectHabitatTypeActivity
import ch.elvinix.florapp.ui.activity.hosts.SelectHostActivity
import ch.elvinix.florapp.ui.activity.identificationbooks.SelectIdentificationBookActivity
import ch.elvinix.florapp.ui.activity.landscapestructures.SelectLandscapeStructureActivity
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.microhabitats.SelectMicroHabitatActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.allowLocation
import ch.elvinix.florapp.ui.activity.observation.Screens.app
import ch.elvinix.florapp.ui.activity.observation.Screens.dialog
import ch.elvinix.florapp.ui.activity.observation.Screens.enter
import ch.elvinix.florapp.ui.activity.observation.Screens.gpsFix
import ch.elvinix.florapp.ui.activity.observation.Screens.installCameraAndGallery
import ch.elvinix.florapp.ui.activity.observation.Screens.items
import ch.elvinix.florapp.ui.activity.observation.Screens.opened
import ch.elvinix.florapp.ui.activity.observation.Screens.photo
import ch.elvinix.florapp.ui.activity.observation.Screens.pick
import ch.elvinix.florapp.ui.activity.observation.Screens.pickPhoto
import ch.elvinix.florapp.ui.activity.observation.Screens.press
import ch.elvinix.florapp.ui.activity.observation.Screens.returnResult
import ch.elvinix.florapp.ui.activity.observation.Screens.start
import ch.elvinix.florapp.ui.activity.observation.Screens.stored
import ch.elvinix.florapp.ui.activity.observation.Screens.takePhoto
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import ch.elvinix.florapp.ui.activity.observation.Screens.tapItem
import ch.elvinix.florapp.ui.activity.observation.Screens.text
import ch.elvinix.florapp.ui.activity.observation.Screens.through
import ch.elvinix.florapp.ui.activity.observation.Screens.type
import ch.elvinix.florapp.ui.activity.observations.ObservationsActivity
import ch.elvinix.florapp.ui.activity.observations.ObservationsViewModel.ListItem
import ch.elvinix.florapp.ui.activity.selectimage.SelectImageActivity
import ch.elvinix.florapp.ui.activity.soiltypes.SelectSoilTypeActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.substrates.SelectSubstrateActivity
import ch.elvinix.florapp.ui.activity.trees.SelectTreeActivity
import ch.elvinix.florapp.ui.dialog.LocationInaccurateWarningDialog
import ch.elvinix.florapp.ui.dialog.LocationOutsideRangeDialog
import ch.elvinix.florapp.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

class ObservationActivityTest : AppTest() {
    /**
     * A getter, so the domain service is fetched from the provider for the test application at
     * each use.
     */
    private val domainService get() = DependencyProvider.domainService(app)

    /**
     * Requires the form to have finished after saving. It then loads the observation whose id the
     * form put in its result intent, and the !! fails the test when nothing was stored under it.
     */
    private fun saved(form: ObservationActivity): Observation {
        assertTrue(form.isFinishing)
        return domainService.observation(ObservationActivity.observationId(shadowOf(form).resultIntent))!!
    }

    /** A new observation of [speciesId] (and an original name), its position taken from the GPS. */
    private fun newForm(speciesId: Int, originalSpecies: String? = null, latitude: Double = 47.0, accuracy: Float = 8f): ObservationActivity {
        val species = domainService.species(SpeciesId(speciesId))!!
        val form = start(ObservationActivity::class.java, ObservationActivity.getCreateIntent(app, species, originalSpecies, null, true))
        // The form first opens the location screen. Passing through it with nothing done returns
        // its result, and the fix injected next, at longitude 8.0, becomes the observation's
        // position.
        through(form, EnableLocationActivity::class.java) {}
        gpsFix(latitude, 8.0, accuracy)
        return form
    }

    private fun setDate(form: ObservationActivity, calendar: Calendar) {
        // Calendar.MONTH is zero-based, as DatePicker.updateDate also expects, so year, month and
        // day pass through unchanged before the positive button confirms them.
        tap(form.findViewById(R.id.time_group))
        dialog().findViewById<DatePicker>(R.id.date)!!
            .updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /** Home → species picker (search) → the form with a dialog and a catalogue picker → saved, counted, listed. */
    @Test
    fun recordsNewObservationFromHomeScreen() {
        // Location is allowed before any screen starts, so the form can take a position from the
        // injected fixes.
        allowLocation()
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.new_observation))
        // The home screen also routes through the location screen before the species picker opens.
        through(main, EnableLocationActivity::class.java) {}

        val (species, speciesRequest) = opened(main, SelectSpeciesActivity::class.java)
        type(species.findViewById(R.id.filter), "giant goldenrod")
        tapItem<Species>(species.findViewById(R.id.list)) { it.name == "Solidago gigantea" }

        val (form, formRequest) = opened(species, ObservationActivity::class.java)
        assertEquals(form.getString(R.string.observation_create_title), form.title)
        through(form, EnableLocationActivity::class.java) {}
        gpsFix(47.0, 8.0, 8f)
        tap(form.findViewById(R.id.presence_group))
        pick(form.getString(R.string.presence_extinct))
        tap(form.findViewById(R.id.habitat_type_group))
        through(form, SelectHabitatTypeActivity::class.java) {
            // Filtering by "451" leaves the habitat type with id 451 to tap, and the form then
            // shows it as "4.5.1 Arrhenatherion".
            type(it.findViewById(R.id.filter), "451")
            tapItem<HabitatType?>(it.findViewById(R.id.list)) { habitatType -> habitatType?.id?.value == 451 }
        }
        assertEquals("4.5.1 Arrhenatherion", text(form, R.id.habitat_type_name))
        tap(form.findViewById(R.id.save))
        // Results go back innermost first, each through the request intent that opened the screen:
        // the form's result to the species picker, then the picker's to home.
        returnResult(species, formRequest, form)
        returnResult(main, speciesRequest, species)

        val synchronize = main.findViewById<TextView>(R.id.synchronize)
        // After the save, the home screen shows the synchronize button with the label for
        // uploading an observation.
        waitFor("the synchronize button", stepMillis = 0) { synchronize.isShown }
        assertEquals(main.getString(R.string.main_upload_observation), synchronize.text.toString())
        tap(main.findViewById(R.id.observations))
        val (list, _) = opened(main, ObservationsActivity::class.java)
        // single() fails the test unless exactly one observation is listed.
        val item = items<ListItem>(list.findViewById(R.id.list)).single()
        assertEquals("Solidago gigantea", item.speciesName)
        val observation = domainService.observation(item.id)!!
        assertEquals(Presence.EXTINCT, observation.presence)
        assertEquals(451, observation.habitatType!!.id.value)
        // The stored latitude is the 47.0 of the injected fix, compared within 1e-9.
        assertEquals(47.0, observation.location!!.latitude, 1e-9)
    }

    /** A stored observation opened from the list is changed, duplicated for another species, and deleted. */
    @Test
    fun changesDuplicatesAndDeletesStoredObservation() {
        allowLocation()
        // A stored observation of species 4 from two hours ago, edited, copied and deleted below.
        val nettle = stored(4, hoursAgo = 2)
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.observations))
        val (list, _) = opened(main, ObservationsActivity::class.java)
        val rows = list.findViewById<ListView>(R.id.list)

        tapItem<ListItem>(rows) { it.id == nettle.id }
        // through opens the form, runs the block and returns the form's result to the list; the
        // edit title shows that the stored observation was opened.
        through(list, ObservationActivity::class.java) { form ->
            assertEquals(form.getString(R.string.observation_edit_title), form.title)
            tap(form.findViewById(R.id.comment_group))
            enter("Along the path")
            tap(form.findViewById(R.id.save))
        }
        val changed = domainService.observation(nettle.id!!)!!
        assertEquals("Along the path", changed.comment)

        tapItem<ListItem>(rows) { it.id == nettle.id }
        val (form, formRequest) = opened(list, ObservationActivity::class.java)
        // Duplicating asks for confirmation first. The species picker then chooses species 2 for
        // the copy, and the copy opens in a new form that is saved as it is.
        shadowOf(form).clickMenuItem(R.id.duplicate)
        press(DialogInterface.BUTTON_POSITIVE)
        through(form, SelectSpeciesActivity::class.java) {
            type(it.findViewById(R.id.filter), "bellis")
            tapItem<Species>(it.findViewById(R.id.list)) { species -> species.id.value == 2 }
        }
        val (copy, copyRequest) = opened(form, ObservationActivity::class.java)
        tap(copy.findViewById(R.id.save))
        // The copy's result goes to the original form, and that form's result then goes to the
        // list.
        returnResult(form, copyRequest, copy)
        returnResult(list, formRequest, form)
        waitFor("the copy in the list", stepMillis = 0) { rows.adapter.count == 2 }
        // The copy, found as the one stored observation of species 2, shares the edited original's
        // time and latitude but not its comment.
        val daisy = domainService.observations(true).single { it.species.id.value == 2 }
        assertEquals(changed.time, daisy.time)
        assertEquals(changed.location!!.latitude, daisy.location!!.latitude, 1e-9)
        assertNull(daisy.comment)

        tapItem<ListItem>(rows) { it.id == nettle.id }
        through(list, ObservationActivity::class.java) {
            shadowOf(it).clickMenuItem(R.id.delete)
            press(DialogInterface.BUTTON_POSITIVE)
        }
        // After the confirmed delete only the copy remains, both in the list and in storage.
        waitFor("the deleted row to go", stepMillis = 0) { rows.adapter.count == 1 }
        assertNull(domainService.observation(nettle.id!!))
        assertEquals(listOf(daisy.id), domainService.observations(true).map { it.id })
    }

    /** Photos taken with the camera and picked in the gallery are shown, viewed, removed, stored scaled. */
    @Test
    fun takesPicksShowsAndRemovesPhotos() {
        allowLocation()
        installCameraAndGallery()
        val nettle = stored(4, hoursAgo = 1)
        // Opening the stored observation by id leads straight to the form, with no location screen
        // passed through.
        val form = start(ObservationActivity::class.java, ObservationActivity.getShowIntent(app, nettle.id!!, null))
        val pictures = form.findViewById<ViewGroup>(R.id.pictures_view_container)

        tap(form.findViewById(R.id.pictures_view_add_picture))
        // A 4000 by 3000 photo from the camera and a 900 by 1200 file from the gallery are added;
        // each adds a child ahead of the add button.
        through(form, SelectImageActivity::class.java) { takePhoto(it, 4000, 3000) }
        tap(form.findViewById(R.id.pictures_view_add_picture))
        through(form, SelectImageActivity::class.java) { pickPhoto(it, photo(File(app.cacheDir, "meadow.jpg"), 900, 1200)) }
        assertEquals(3, pictures.childCount) // two pictures and the add button

        tap(pictures.getChildAt(0))
        // Tapping the first picture starts a viewer for a JPEG, and its data is compared after
        // saving with the URI of the stored file.
        val viewer = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("image/jpeg", viewer.type)

        // A long click on the second picture opens its popup menu. The delete item is invoked
        // through the shadow's listener, which leaves one picture and the add button.
        assertTrue(pictures.getChildAt(1).performLongClick())
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
        assertEquals(2, pictures.childCount)

        tap(form.findViewById(R.id.save))
        val picture = saved(form).pictures.single()
        val file = DependencyProvider.picturesRepository(app).pictureFile(picture)
        assertEquals(Util.getImageUriFromFile(app, file), viewer.data)
        val image = ImageIO.read(file)
        // The kept camera photo is stored scaled: 4000 by 3000 becomes 2048 by 1536, since 4000 /
        // 2048 ≈ 1.953 and 3000 / 1.953 ≈ 1536, which keeps the 4:3 ratio.
        assertEquals(2048 to 1536, image.width to image.height)
        // the removed picture's file went with it
        assertEquals(listOf(file.name), file.parentFile!!.list()!!.toList())
    }

    /** Each catalogue picker puts its choice into the form, and the choices are stored with the observation. */
    @Test
    fun cataloguePickersFillTheForm() {
        allowLocation()
        // Species 40 with the original name "Russula"; its form has the host, the two accompanying
        // tree rows, the identification book and the two substrate rows tapped below.
        val fungus = newForm(40, "Russula")
        tap(fungus.findViewById(R.id.host_group))
        through(fungus, SelectHostActivity::class.java) { tapItem<Host?>(it.findViewById(R.id.list)) { host -> host?.name == "Picea abies" } }
        tap(fungus.findViewById(R.id.accompanying_tree_group1))
        through(fungus, SelectAccompanyingTreeActivity::class.java) { tapItem<AccompanyingTree?>(it.findViewById(R.id.list)) { tree -> tree?.name == "Abies alba" } }
        tap(fungus.findViewById(R.id.accompanying_tree_group2))
        // Both tree rows open the same picker. The second pick is narrowed by typing first, and
        // the two choices are stored in row order.
        through(fungus, SelectAccompanyingTreeActivity::class.java) {
            type(it.findViewById(R.id.filter), "betula")
            tapItem<AccompanyingTree?>(it.findViewById(R.id.list)) { tree -> tree?.name == "Betula pendula" }
        }
        tap(fungus.findViewById(R.id.identification_book_group))
        through(fungus, SelectIdentificationBookActivity::class.java) { tapItem<IdentificationBook?>(it.findViewById(R.id.list)) { book -> book?.id?.value == 3 } }
        tap(fungus.findViewById(R.id.substrate_group1))
        through(fungus, SelectSubstrateActivity::class.java) { tapItem<Substrate?>(it.findViewById(R.id.list)) { substrate -> substrate?.code == "WO" } }
        tap(fungus.findViewById(R.id.substrate_group2))
        through(fungus, SelectSubstrateActivity::class.java) { tapItem<Substrate?>(it.findViewById(R.id.list)) { substrate -> substrate?.code == "DC" } }
        // The first substrate row shows code and name. Only the second choice, DC, is read back as
        // the observation's substrate.
        assertEquals("WO Wood", text(fungus, R.id.substrate1))
        tap(fungus.findViewById(R.id.save))
        with(saved(fungus)) {
            assertEquals("Picea abies", host?.name)
            assertEquals(listOf("Abies alba", "Betula pendula"), accompanyingTrees.map { it.name })
            assertEquals(3, identificationBook?.id?.value)
            assertEquals("DC", substrate?.code)
        }

        // A second form, for species 40's sibling case of species 30, fills the landscape
        // structure and micro-habitat pickers.
        val lichen = newForm(30, "Lecanora")
        tap(lichen.findViewById(R.id.landscape_structure_group))
        through(lichen, SelectLandscapeStructureActivity::class.java) { tapItem<LandscapeStructure?>(it.findViewById(R.id.list)) { structure -> structure?.code == "WR" } }
        tap(lichen.findViewById(R.id.micro_habitat_group))
        through(lichen, SelectMicroHabitatActivity::class.java) {
            type(it.findViewById(R.id.filter), "branch")
            tapItem<MicroHabitat?>(it.findViewById(R.id.list)) { microHabitat -> microHabitat?.code == "AS" }
        }
        tap(lichen.findViewById(R.id.save))
        with(saved(lichen)) {
            assertEquals("WR", landscapeStructure?.code)
            assertEquals("AS", microHabitat?.code)
        }

        // A third form, for species 20, fills the habitat and tree pickers.
        val moss = newForm(20, "Bryum")
        tap(moss.findViewById(R.id.habitat_group))
        through(moss, SelectHabitatActivity::class.java) { tapItem<Habitat?>(it.findViewById(R.id.list)) { habitat -> habitat?.code == "F" } }
        tap(moss.findViewById(R.id.tree_group))
        through(moss, SelectTreeActivity::class.java) { tapItem<Tree?>(it.findViewById(R.id.list)) { tree -> tree?.name == "Oak" } }
        tap(moss.findViewById(R.id.save))
        with(saved(moss)) {
            assertEquals("F", habitat?.code)
            assertEquals("Oak", tree?.name)
        }

        // the survey form's soil type picker
        val soilTypes = start(SelectSoilTypeActivity::class.java, SelectSoilTypeActivity.getIntent(app))
        type(soilTypes.findViewById(R.id.filter), "podzol")
        tapItem<SoilType?>(soilTypes.findViewById(R.id.list)) { it?.code == "PO" }
        assertEquals("PO", SelectSoilTypeActivity.getSoilType(shadowOf(soilTypes).resultIntent)?.code)
    }

    /** Saving needs a position, a time that is not ahead, abundance with its unit, a position in the area; an inaccurate one asks first. */
    @Test
    fun savingChecksTheObservation() {
        allowLocation()
        val species = domainService.species(SpeciesId(4))!!
        // No fix is injected before the first save, so the form has no position yet.
        val form = start(ObservationActivity::class.java, ObservationActivity.getCreateIntent(app, species, null, null, true))
        through(form, EnableLocationActivity::class.java) {}
        tap(form.findViewById(R.id.unit_group))
        // A unit is chosen without an abundance and the date is set two days ahead. The save then
        // shows the error dialog and marks the location, time and abundance errors.
        pick(1)
        setDate(form, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) })
        tap(form.findViewById(R.id.save))
        assertEquals(form.getString(R.string.observation_error_text), dialog().findViewById<TextView>(R.id.message)!!.text.toString())
        press(DialogInterface.BUTTON_POSITIVE)
        for (error in listOf(R.id.location_error, R.id.time_error, R.id.abundance_error)) {
            assertEquals(View.VISIBLE, form.findViewById<View>(error).visibility)
        }

        // With the date two days back and an abundance chosen, only the position remains: latitude
        // 60 brings up the range dialog, and confirming it leaves the form open.
        setDate(form, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) })
        tap(form.findViewById(R.id.abundance_group))
        pick(1)
        gpsFix(60.0, 8.0, 5f)
        tap(form.findViewById(R.id.save))
        assertTrue(form.supportFragmentManager.fragments.any { it is LocationOutsideRangeDialog })
        press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(form.isFinishing)

        // Accuracy 80 in range asks first. The negative button stays on the form, and a second
        // save confirmed with the positive button stores the fix with that accuracy.
        gpsFix(47.0, 8.0, 80f)
        tap(form.findViewById(R.id.save))
        assertTrue(form.supportFragmentManager.fragments.any { it is LocationInaccurateWarningDialog })
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(form.isFinishing)
        tap(form.findViewById(R.id.save))
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(80f, saved(form).location!!.accuracy)
    }
}
