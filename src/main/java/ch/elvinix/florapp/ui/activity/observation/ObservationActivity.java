/*
 * Screen for creating, viewing, editing, duplicating and deleting one Observation, whose fields
 * are edited through many dialogs and picker activities. Static intent builders fill extras that
 * onCreate reads, through loadObservation on a fresh start or from the saved bundle after
 * recreation. From then on mObservation is the one model that every callback changes and every
 * display method reads. Each launcher callback writes its result into mObservation and calls
 * displayObservation, which redraws all sections, shows the save/cancel bar when the model is
 * dirty and refreshes the menu. A LocationProvider feeds GPS fixes to onLocation, which only
 * stores them while mTrackingEnabled is set, and saving runs validate before storing through
 * DomainService and returning the id.
 */
package ch.elvinix.florapp.ui.activity.observation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ch.elvinix.florapp.Flavor;
import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.data.Preferences;
import ch.elvinix.florapp.data.occurrences.OccurrencesProvider;
import ch.elvinix.florapp.databinding.ObservationActivityBinding;
import ch.elvinix.florapp.domain.DomainService;
import ch.elvinix.florapp.domain.model.Abundance;
import ch.elvinix.florapp.domain.model.AbundanceUnit;
import ch.elvinix.florapp.domain.model.AccompanyingTree;
import ch.elvinix.florapp.domain.model.Attribute;
import ch.elvinix.florapp.domain.model.Certainty;
import ch.elvinix.florapp.domain.model.Control;
import ch.elvinix.florapp.domain.model.DefaultProject;
import ch.elvinix.florapp.domain.model.Dominance;
import ch.elvinix.florapp.domain.model.Evolution;
import ch.elvinix.florapp.domain.model.Fertility;
import ch.elvinix.florapp.domain.model.Habitat;
import ch.elvinix.florapp.domain.model.HabitatType;
import ch.elvinix.florapp.domain.model.Host;
import ch.elvinix.florapp.domain.model.IdentificationBook;
import ch.elvinix.florapp.domain.model.LandscapeStructure;
import ch.elvinix.florapp.domain.model.LocationInfo;
import ch.elvinix.florapp.domain.model.LocationPrecision;
import ch.elvinix.florapp.domain.model.LocationSource;
import ch.elvinix.florapp.domain.model.MicroHabitat;
import ch.elvinix.florapp.domain.model.Observation;
import ch.elvinix.florapp.domain.model.ObservationId;
import ch.elvinix.florapp.domain.model.OccurrenceSectorId;
import ch.elvinix.florapp.domain.model.Origin;
import ch.elvinix.florapp.domain.model.Phenology;
import ch.elvinix.florapp.domain.model.PhenologyType;
import ch.elvinix.florapp.domain.model.Picture;
import ch.elvinix.florapp.domain.model.PopulationSize;
import ch.elvinix.florapp.domain.model.Presence;
import ch.elvinix.florapp.domain.model.Project;
import ch.elvinix.florapp.domain.model.SpecialLocation;
import ch.elvinix.florapp.domain.model.Species;
import ch.elvinix.florapp.domain.model.Specimen;
import ch.elvinix.florapp.domain.model.Substrate;
import ch.elvinix.florapp.domain.model.Tree;
import ch.elvinix.florapp.domain.model.Vitality;
import ch.elvinix.florapp.domain.model.WoodDegradation;
import ch.elvinix.florapp.domain.model.WoodType;
import ch.elvinix.florapp.infrastructure.location.LocationProvider;
import ch.elvinix.florapp.infrastructure.location.LocationStatus;
import ch.elvinix.florapp.infrastructure.tracking.EventTracker;
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity;
import ch.elvinix.florapp.ui.activity.habitats.SelectHabitatActivity;
import ch.elvinix.florapp.ui.activity.habitattypes.SelectHabitatTypeActivity;
import ch.elvinix.florapp.ui.activity.hosts.SelectHostActivity;
import ch.elvinix.florapp.ui.activity.identification.IdentificationActivity;
import ch.elvinix.florapp.ui.activity.identificationbooks.SelectIdentificationBookActivity;
import ch.elvinix.florapp.ui.activity.landscapestructures.SelectLandscapeStructureActivity;
import ch.elvinix.florapp.ui.activity.map.MapActivity;
import ch.elvinix.florapp.ui.activity.microhabitats.SelectMicroHabitatActivity;
import ch.elvinix.florapp.ui.activity.projects.ProjectsActivity;
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity;
import ch.elvinix.florapp.ui.activity.trees.SelectTreeActivity;
import ch.elvinix.florapp.ui.common.DisplayLogic;
import ch.elvinix.florapp.ui.common.activity.BaseActivity;
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder;
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher;
import ch.elvinix.florapp.ui.common.fragment.SubstrateFragment;
import ch.elvinix.florapp.ui.common.view.ViewUtils;
import ch.elvinix.florapp.ui.dialog.CancelObservationDialog;
import ch.elvinix.florapp.ui.dialog.DeleteObservationDialog;
import ch.elvinix.florapp.ui.dialog.DuplicateObservationDialog;
import ch.elvinix.florapp.ui.dialog.EditDateTimeDialog;
import ch.elvinix.florapp.ui.dialog.EditNumberDialog;
import ch.elvinix.florapp.ui.dialog.EditTextDialog;
import ch.elvinix.florapp.ui.dialog.LocationHintDialog;
import ch.elvinix.florapp.ui.dialog.LocationInaccurateWarningDialog;
import ch.elvinix.florapp.ui.dialog.LocationOutsideRangeDialog;
import ch.elvinix.florapp.ui.dialog.MessageDialog;
import ch.elvinix.florapp.ui.dialog.SelectAbundanceCommentDialog;
import ch.elvinix.florapp.ui.dialog.SelectAbundanceDialog;
import ch.elvinix.florapp.ui.dialog.SelectCertaintyDialog;
import ch.elvinix.florapp.ui.dialog.SelectCommentDialog;
import ch.elvinix.florapp.ui.dialog.SelectControlDialog;
import ch.elvinix.florapp.ui.dialog.SelectDeterminerDialog;
import ch.elvinix.florapp.ui.dialog.SelectDominanceDialog;
import ch.elvinix.florapp.ui.dialog.SelectEvolutionDialog;
import ch.elvinix.florapp.ui.dialog.SelectFertilityDialog;
import ch.elvinix.florapp.ui.dialog.SelectHabitatDescriptionDialog;
import ch.elvinix.florapp.ui.dialog.SelectIdentificationBookDialog;
import ch.elvinix.florapp.ui.dialog.SelectLocalityDescriptionDialog;
import ch.elvinix.florapp.ui.dialog.SelectOriginDialog;
import ch.elvinix.florapp.ui.dialog.SelectOriginalSpeciesDialog;
import ch.elvinix.florapp.ui.dialog.SelectPhenologyDialog;
import ch.elvinix.florapp.ui.dialog.SelectPopulationSizeDialog;
import ch.elvinix.florapp.ui.dialog.SelectPresenceDialog;
import ch.elvinix.florapp.ui.dialog.SelectSpecialLocationDialog;
import ch.elvinix.florapp.ui.dialog.SelectSpecimenDialog;
import ch.elvinix.florapp.ui.dialog.SelectSubstrateDescriptionDialog;
import ch.elvinix.florapp.ui.dialog.SelectUnitDialog;
import ch.elvinix.florapp.ui.dialog.SelectVitalityDialog;
import ch.elvinix.florapp.ui.dialog.SelectWoodDegradationDialog;
import ch.elvinix.florapp.ui.dialog.SelectWoodTypeDialog;
import ch.elvinix.florapp.util.Compat;
import ch.elvinix.florapp.util.Strings;
import ch.elvinix.florapp.util.Util;
import ch.elvinix.florapp.util.extension.ActivityKt;
import ch.elvinix.florapp.util.extension.FragmentKt;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

/**
 * Besides mObservation, the screen's state lives in a few flags: mState chooses between the
 * create, view and edit titles, the project flags drive the project warning and hint, and
 * mTrackingEnabled decides whether location fixes are taken. The launchers are fields, so they
 * exist before any click handler can launch them.
 */
public class ObservationActivity extends BaseActivity
{
  /**
   * Keys shared by intent extras and the saved-instance bundle. STATE, OBSERVATION and the two
   * project flags go only into the bundle, ATTRIBUTES into both, and DUPLICATED only onto a result
   * intent; the message hash uses the literal key "messages" instead of a constant.
   */
  private static final String STATE = "state";
  private static final String OBSERVATION = "observation";
  private static final String ATTRIBUTES = "attributes";
  private static final String PROJECT_ACCEPTED = "projectAccepted";
  private static final String SPECIES = "species";
  private static final String ORIGINAL_SPECIES = "originalSpecies";
  private static final String TARGET_SPECIES = "targetSpecies";
  private static final String LOCATION = "location";
  private static final String TIME = "time";
  private static final String PICTURES = "pictures";
  private static final String OBSERVATION_ID = "observationId";
  private static final String WITH_TOAST = "withToast";
  private static final String SHOW_DEFAULT_PROJECT_HINT = "showDefaultProjectHint";
  private static final String DUPLICATED = "duplicated";

  /**
   * Starts a new observation with no id, so loadObservation takes its creation branch and the
   * Observation constructor supplies time, location and pictures. The target species is not used
   * to build the observation; onSpeciesClick and the duplicate flow pass it on to the species
   * picker.
   */
  public static Intent getCreateIntent(@NonNull Context context, Species species, String originalSpecies, Species targetSpecies, boolean withToast)
  {
    Intent intent = new Intent(context, ObservationActivity.class);
    intent.putExtra(SPECIES, species);
    intent.putExtra(ORIGINAL_SPECIES, originalSpecies);
    intent.putExtra(TARGET_SPECIES, targetSpecies);
    intent.putExtra(WITH_TOAST, withToast);
    return intent;
  }

  /**
   * Starts a new observation prefilled with a time, a location and pictures. loadObservation only
   * applies the ones it finds, so a null time or location keeps the Observation's own value; no
   * target species is stored, so a later species change opens the picker with a null target.
   */
  public static Intent getCreateIntent(@NonNull Context context, Species species, String originalSpecies, Date time, LocationInfo location, @NonNull List<Picture> pictures, boolean withToast)
  {
    Intent intent = new Intent(context, ObservationActivity.class);
    intent.putExtra(SPECIES, species);
    intent.putExtra(ORIGINAL_SPECIES, originalSpecies);
    intent.putExtra(TIME, time);
    intent.putExtra(LOCATION, location);
    // The list is copied into an ArrayList because putExtra needs a Serializable value and the
    // List interface is not one; loadObservation reads the extra back as an ArrayList.
    intent.putExtra(PICTURES, new ArrayList<>(pictures));
    intent.putExtra(WITH_TOAST, withToast);
    return intent;
  }

  /**
   * Opens a stored observation as the source of a copy: loadObservation loads it by id, then,
   * because ATTRIBUTES is present, builds a fresh observation of the given species that keeps only
   * the location and time named in attributes. A toast is always requested when the copy is saved.
   */
  public static Intent getDuplicateIntent(@NonNull Context context, @NonNull ObservationId observationId, Species species, String originalSpecies, Species targetSpecies, EnumSet<Attribute> attributes)
  {
    Intent intent = new Intent(context, ObservationActivity.class);
    intent.putExtra(OBSERVATION_ID, observationId);
    intent.putExtra(SPECIES, species);
    intent.putExtra(ORIGINAL_SPECIES, originalSpecies);
    intent.putExtra(TARGET_SPECIES, targetSpecies);
    intent.putExtra(ATTRIBUTES, attributes);
    intent.putExtra(WITH_TOAST, true);
    return intent;
  }

  /**
   * Opens a stored observation in place; without ATTRIBUTES loadObservation keeps the loaded
   * record and mState stays VIEWED, so the title and the project-too-old warning treat it as
   * existing rather than new.
   */
  public static Intent getShowIntent(@NonNull Context context, @NonNull ObservationId observationId, Species targetSpecies)
  {
    Intent intent = new Intent(context, ObservationActivity.class);
    intent.putExtra(OBSERVATION_ID, observationId);
    intent.putExtra(TARGET_SPECIES, targetSpecies);
    intent.putExtra(WITH_TOAST, true);
    return intent;
  }

  /**
   * Reads the id from a result intent built by this activity after save, delete or a finished
   * duplicate; the duplicate callback also uses it on the result of the child screen.
   */
  public static ObservationId observationId(@NonNull Intent intent)
  {
    return Compat.getSerializableValue(intent, OBSERVATION_ID, ObservationId.class);
  }

  /**
   * The record's status as this screen tracks it. VIEWED is the default for a loaded observation
   * and loadObservation switches to CREATED for new and duplicated ones; the value survives
   * recreation under STATE and decides the title, the project-too-old warning and whether
   * mDefaultProject is looked up again after a restore, while canFixLocation refuses DELETED.
   */
  private enum State
  {
    VIEWED,
    CREATED,
    MODIFIED,
    DELETED
  }

  /**
   * Inflated in onCreate; every display method and several callbacks write to it.
   */
  private ObservationActivityBinding mBinding;

  /**
   * Default project found for a new observation, set only on the CREATED paths and looked up again
   * from the intent species after a restore, since it is not saved. Null when neither a group nor
   * a global default exists, which keeps the project-too-old warning hidden.
   */
  private DefaultProject mDefaultProject;

  /**
   * The model being shown. The map result and duplication replace it whole, the other callbacks
   * change it in place, and it is serialized into the bundle so unsaved edits survive recreation.
   */
  private Observation mObservation;

  private State mState = State.VIEWED;

  /**
   * Substrate editor declared in the layout; its changes come back through onSubstrateChanged and
   * displaySubstrate pushes the model back into it.
   */
  private SubstrateFragment mSubstrateFragment;

  /**
   * Accompanying-trees editor from the layout, wired like the substrate fragment through
   * onAccompanyingTreesChanged and displayAccompanyingTrees.
   */
  private AccompanyingTreesFragment mAccompanyingTreesFragment;

  /**
   * Created in onCreate with the activity lifecycle. It is started right away when the observation
   * has no location, or after the enable-location screen returns OK.
   */
  private LocationProvider mLocationProvider;

  /**
   * True while incoming fixes should overwrite the location. It is not saved; onCreate sets it
   * only when the observation has no location, the fix button and the map result clear it, and
   * onLocation and onLocationStatusChange recompute it.
   */
  private boolean mTrackingEnabled;

  /**
   * Set once the user confirms the inaccurate-location warning, so that the re-run of validate
   * accepts any accuracy. Nothing in this class resets it and it is not saved, so a recreated
   * screen asks again.
   */
  private boolean mIgnoreInaccuracy;

  /**
   * This flag and the seven after it are read once in onCreate from DomainService. Each one only
   * decides whether a copy button, which opens a list of earlier values, is shown, and none is
   * refreshed while the screen is open.
   */
  private boolean mHasAbundanceComments;

  private boolean mHasComments;

  private boolean mHasDeterminers;

  private boolean mHasHabitatDescriptions;

  private boolean mHasIdentificationBooks;

  private boolean mHasLocalityDescriptions;

  private boolean mHasOriginalSpeciesNames;

  private boolean mHasSubstrateDescriptions;

  /**
   * Attributes chosen in the duplicate dialog. They are held while the species picker runs and
   * saved in the bundle, so the second step still has them after a recreation in between.
   */
  private EnumSet<Attribute> mDuplicateAttributes;

  /**
   * Set when the user picks a project or taps accept; once true, displayProject stops showing the
   * project-too-old warning for this new observation.
   */
  private boolean mProjectAccepted;

  /**
   * Whether the hint offering to make the chosen project the group default is shown. It is
   * recomputed after each project pick and cleared by setting the default or closing the hint.
   */
  private boolean mShowDefaultProjectHint;

  /**
   * Hash of the last message list shown, used by displayMessages to expand the panel only when the
   * content changes. 0 means nothing has been recorded yet.
   */
  private int mMessagesHash;

  /**
   * Only a positive answer leaves the screen. No result is set, so the caller gets RESULT_CANCELED
   * and the unsaved edits are dropped.
   */
  private final DialogResultLauncher confirmCancelObservationAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE)
      finish();
  });

  /**
   * deleteObservation runs first and only touches storage when the observation has an id. The
   * result still reports RESULT_OK with that id, which may be null for an observation that was
   * never stored.
   */
  private final DialogResultLauncher confirmDeleteObservationAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE)
    {
      deleteObservation();
      Intent data = new Intent();
      data.putExtra(OBSERVATION_ID, mObservation.getId());
      setResult(RESULT_OK, data);
      finish();
    }
  });

  /**
   * The child here is another ObservationActivity opened with a duplicate intent. When it saves,
   * its new id is forwarded with DUPLICATED set and this screen finishes as well, so the caller
   * receives the copy; if the child is cancelled, this screen stays open unchanged.
   */
  private final ActivityResultLauncher duplicateObservationAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      Intent data = new Intent();
      data.putExtra(OBSERVATION_ID, observationId(result.getData()));
      data.putExtra(DUPLICATED, true);
      setResult(RESULT_OK, data);
      finish();
    }
  });

  /**
   * Pattern shared by the dialog launchers below: only a positive button with data writes into
   * mObservation, then displayObservation redraws every section and the save/cancel bar. A
   * dismissed dialog changes nothing.
   */
  private final DialogResultLauncher editAbundanceCommentAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setAbundanceComment(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editCommentAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setComment(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editDeterminerAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setDeterminer(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  /**
   * The number comes from an EditNumberDialog bounded by Observation's DBH range, as set up in
   * onDbhClick.
   */
  private final DialogResultLauncher editDbhAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setTreeDiameterAtBreastHeight(EditNumberDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editHabitatDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setHabitatDescription(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editIdentificationBookAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setIdentificationBookFreeText(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editLocalityDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setLocalityDescription(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  /**
   * The map screen returns a whole Observation, which replaces mObservation instead of updating
   * one field. Tracking is switched off so later GPS fixes do not overwrite the position picked on
   * the map, unless the returned observation has no location, in which case onLocation turns
   * tracking back on at the next fix.
   */
  private final ActivityResultLauncher editLocationAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mTrackingEnabled = false;
      mObservation = MapActivity.observation(result.getData());
      mBinding.locationError.setVisibility(View.GONE);
      displayObservation();
    }
  });

  /**
   * Setting a name makes setOriginalSpeciesPosition move the group up next to the species. The
   * scroll therefore runs after displayObservation, once the view is in its new place.
   */
  private final DialogResultLauncher editOriginalSpeciesAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setOriginalSpecies(EditTextDialog.value(result.getData()));
      displayObservation();
      if (mObservation.getOriginalSpecies() != null)
        ViewUtils.scrollToView(mBinding.originalSpeciesGroup);
    }
  });

  private final DialogResultLauncher editSpecimenLabelAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setSpecimenLabel(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher editSubstrateDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setSubstrateDescription(EditTextDialog.value(result.getData()));
      displayObservation();
    }
  });

  /**
   * The chosen date replaces the observation time; a time in the future is only caught later by
   * validate as TimeInTheFutureError.
   */
  private final DialogResultLauncher editTimeAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setTime(EditDateTimeDialog.date(result.getData()));
      displayObservation();
    }
  });

  /**
   * The provider is started and tracking enabled only when the enable-location screen reports
   * RESULT_OK. On any other result tracking stays as it was and displayLocation keeps offering the
   * track button.
   */
  private final ActivityResultLauncher enableGpsForTrackingAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK)
    {
      mLocationProvider.start();
      mTrackingEnabled = true;
      displayObservation();
    }
  });

  /**
   * The identification screen may return the species that is already set. The id check skips that
   * case, so clearing the original name, the redraw and the tracking event only follow a real
   * change.
   */
  private final ActivityResultLauncher identifySpeciesAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      Species species = IdentificationActivity.species(result.getData());
      if (!Objects.equals(species.getId(), mObservation.getSpecies().getId()))
      {
        mObservation.setSpecies(species);
        // The original name belonged to the previous species, so it is cleared when a different
        // identified species is accepted.
        mObservation.setOriginalSpecies(null);
        displayObservation();
        EventTracker.INSTANCE.event("accept_identified_species", "observation");
      }
    }
  });

  /**
   * A positive answer sets mIgnoreInaccuracy and clicks save again, so onSaveClick runs validate
   * once more and this time passes the accuracy check. Any other answer leaves the observation
   * unsaved.
   */
  private final DialogResultLauncher locationInaccurateWarningAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE)
    {
      mIgnoreInaccuracy = true;
      mBinding.save.performClick();
    }
  });

  /**
   * Runs for every result, with no button check, and scrolls to the location section so the
   * out-of-range position can be corrected.
   */
  private final DialogResultLauncher locationOutsideRangeAction = registerForDialogResult(result -> {
    ViewUtils.scrollToFirstVisibleView(mBinding.locationGroup);
  });

  /**
   * Picking an abundance hides its validation label; validate shows it again on the next save if
   * the error remains.
   */
  private final DialogResultLauncher selectAbundanceAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setAbundance(SelectAbundanceDialog.abundance(result.getData()));
      mBinding.abundanceError.setVisibility(View.GONE);
      displayObservation();
    }
  });

  private final DialogResultLauncher selectAbundanceCommentAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setAbundanceComment(SelectAbundanceCommentDialog.comment(result.getData()));
      displayObservation();
    }
  });

  /**
   * The dialog only offered the certainties the observation reported as available; displaySpecies
   * colors the species name by this value.
   */
  private final DialogResultLauncher selectCertaintyAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setCertainty(SelectCertaintyDialog.certainty(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectCommentAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setComment(SelectCommentDialog.comment(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectControlAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      Control control = SelectControlDialog.control(result.getData());
      mObservation.setControl(control);
      displayObservation();
    }
  });

  private final DialogResultLauncher selectDeterminerAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setDeterminer(SelectDeterminerDialog.determiner(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectDominanceAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setDominance(SelectDominanceDialog.dominance(result.getData()));
      displayObservation();
    }
  });

  /**
   * Second step of duplication. It requires a stored id, so an observation that was never saved
   * cannot be copied, and it passes on the target species from this screen's own intent together
   * with the attributes kept from the first step.
   */
  private final ActivityResultLauncher selectDuplicateSpeciesAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null && mObservation.getId() != null)
    {
      Species species = SelectSpeciesActivity.species(result.getData());
      String originalSpecies = SelectSpeciesActivity.originalSpecies(result.getData());
      Species targetSpecies = Compat.getSerializableOrNull(getIntent(), TARGET_SPECIES, Species.class);

      Intent intent = getDuplicateIntent(this, mObservation.getId(), species, originalSpecies, targetSpecies, mDuplicateAttributes);
      duplicateObservationAction.launch(intent);
    }
  });

  /**
   * First step of duplication: keep the chosen attributes, then open the species picker without a
   * target species. The copy is only started once a species comes back.
   */
  private final DialogResultLauncher selectDuplicateAttributesAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mDuplicateAttributes = DuplicateObservationDialog.attributes(result.getData());

      Intent intent = SelectSpeciesActivity.intent(this, SelectSpeciesActivity.UsageContext.OBSERVATION, null);
      selectDuplicateSpeciesAction.launch(intent);
    }
  });

  private final DialogResultLauncher selectEvolutionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      Evolution evolution = SelectEvolutionDialog.evolution(result.getData());
      mObservation.setEvolution(evolution);
      displayObservation();
    }
  });

  private final DialogResultLauncher selectFertilityAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setFertility(SelectFertilityDialog.fertility(result.getData()));
      displayObservation();
    }
  });

  /**
   * Copies a free-text book from earlier entries; only the free text changes, and
   * displayIdentificationBook still prefers a structured book when one is set.
   */
  private final DialogResultLauncher selectFreeTextIdentificationBookAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setIdentificationBookFreeText(SelectIdentificationBookDialog.identificationBook(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectHabitatAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setHabitat(SelectHabitatActivity.habitat(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectHabitatDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setHabitatDescription(SelectHabitatDescriptionDialog.habitatDescription(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectHabitatTypeAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setHabitatType(SelectHabitatTypeActivity.habitatType(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectHostAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setHost(SelectHostActivity.host(result.getData()));
      displayObservation();
    }
  });

  /**
   * The picker returns a structured book and a free text. Both overwrite the model together, so
   * neither keeps a value from before the pick.
   */
  private final ActivityResultLauncher selectIdentificationBookAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setIdentificationBook(SelectIdentificationBookActivity.identificationBook(result.getData()));
      mObservation.setIdentificationBookFreeText(SelectIdentificationBookActivity.identificationBookFreeText(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectLandscapeStructureAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setLandscapeStructure(SelectLandscapeStructureActivity.landscapeStructure(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectLocalityDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setLocalityDescription(SelectLocalityDescriptionDialog.description(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectMicroHabitatAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setMicroHabitat(SelectMicroHabitatActivity.microHabitat(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectOriginalSpeciesAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setOriginalSpecies(SelectOriginalSpeciesDialog.originalSpecies(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectPhenologyAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setPhenology(SelectPhenologyDialog.phenology(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectPopulationSizeAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setPopulationSize(SelectPopulationSizeDialog.populationSize(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectPresenceAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      Presence presence = SelectPresenceDialog.presence(result.getData());
      mObservation.setPresence(presence);
      displayObservation();
    }
  });

  /**
   * A picked project counts as accepted, which hides the too-old warning, and the default-project
   * hint is recomputed against the current defaults.
   */
  private final ActivityResultLauncher selectProjectAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      Project project = ProjectsActivity.project(result.getData());
      mObservation.setProject(project);
      mProjectAccepted = true;
      mShowDefaultProjectHint = isDefaultProjectHintRequired();
      displayObservation();
    }
  });

  private final DialogResultLauncher selectOriginAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setOrigin(SelectOriginDialog.origin(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectSpecialLocationAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setSpecialLocation(SelectSpecialLocationDialog.specialLocation(result.getData()));
      displayObservation();
    }
  });

  /**
   * The species always changes, but the original name is only replaced when the picker returns
   * one; a null keeps the earlier name.
   */
  private final ActivityResultLauncher selectSpeciesAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      Species species = SelectSpeciesActivity.species(result.getData());
      String originalSpecies = SelectSpeciesActivity.originalSpecies(result.getData());

      mObservation.setSpecies(species);
      if (originalSpecies != null)
        mObservation.setOriginalSpecies(originalSpecies);
      displayObservation();
    }
  });

  private final DialogResultLauncher selectSpecimenAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setSpecimen(SelectSpecimenDialog.specimen(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectSubstrateDescriptionAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setSubstrateDescription(SelectSubstrateDescriptionDialog.substrateDescription(result.getData()));
      displayObservation();
    }
  });

  private final ActivityResultLauncher selectTreeAction = registerForActivityResult(result -> {
    if (result.getResultCode() == RESULT_OK && result.getData() != null)
    {
      mObservation.setTree(SelectTreeActivity.tree(result.getData()));
      displayObservation();
    }
  });

  /**
   * As with abundance, choosing a unit hides its validation label until validate runs again.
   */
  private final DialogResultLauncher selectUnitAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setAbundanceUnit(SelectUnitDialog.unit(result.getData()));
      mBinding.unitError.setVisibility(View.GONE);
      displayObservation();
    }
  });

  private final DialogResultLauncher selectVitalityAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setVitality(SelectVitalityDialog.vitality(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectWoodDegradationAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setWoodDegradation(SelectWoodDegradationDialog.woodDegradation(result.getData()));
      displayObservation();
    }
  });

  private final DialogResultLauncher selectWoodTypeAction = registerForDialogResult(result -> {
    if (result.getCode() == DialogInterface.BUTTON_POSITIVE && result.getData() != null)
    {
      mObservation.setWoodType(SelectWoodTypeDialog.woodType(result.getData()));
      displayObservation();
    }
  });

  /**
   * Wires every view to its handler, finds the fragments, reads the copy-button flags, then builds
   * mObservation from the bundle or the intent. The location provider and tracking are set up only
   * after that, because both depend on whether a location exists; the title and the first redraw
   * come last.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mBinding = ObservationActivityBinding.inflate(getLayoutInflater());

    mBinding.speciesGroup.setOnClickListener(view -> onSpeciesClick());
    mBinding.speciesInfo.setOnClickListener(view -> onSpeciesInfoClick());
    mBinding.originalSpeciesGroup.setOnClickListener(view -> onOriginalSpeciesClick());
    mBinding.identify.setOnClickListener(view -> onIdentifyClick());
    mBinding.copyOriginalSpecies.setOnClickListener(view -> onCopyOriginalSpeciesClick());
    mBinding.projectGroup.setOnClickListener(view -> onProjectClick());
    mBinding.locationGroup.setOnClickListener(view -> onLocationClick());
    // Error labels start hidden. validate shows them after a failed save, and some callbacks hide
    // them again when their field is filled.
    mBinding.locationError.setVisibility(View.GONE);
    mBinding.showMap.setOnClickListener(view -> onShowMapClick());
    mBinding.track.setOnClickListener(view -> onTrackClick());
    mBinding.fix.setOnClickListener(view -> onFixClick());
    mBinding.acceptProject.setOnClickListener(view -> onAcceptProjectClick());
    mBinding.defaultProjectButton.setOnClickListener(view -> onSetDefaultProjectClick());
    mBinding.defaultProjectClose.setOnClickListener(view -> onCloseDefaultProjectHintClick());
    mBinding.timeGroup.setOnClickListener(view -> onTimeClick());
    mBinding.timeError.setVisibility(View.GONE);
    mBinding.presenceGroup.setOnClickListener(view -> onPresenceClick());
    mBinding.certaintyGroup.setOnClickListener(view -> onCertaintyClick());
    // The pictures view gets its repository before displayPictures hands it any pictures;
    // additions and removals come back to onAddPicture and onRemovePicture.
    mBinding.pictures.setPicturesRepository(DependencyProvider.picturesRepository(this));
    mBinding.pictures.setOnAddPictureListener(this::onAddPicture);
    mBinding.pictures.setOnRemovePictureListener(this::onRemovePicture);
    mBinding.specimenGroup.setOnClickListener(view -> onSpecimenClick());
    mBinding.specimenLabelGroup.setOnClickListener(view -> onSpecimenLabelClick());
    mBinding.determinerGroup.setOnClickListener(view -> onDeterminerClick());
    mBinding.copyDeterminer.setOnClickListener(view -> onCopyDeterminerClick());
    mBinding.localityDescriptionGroup.setOnClickListener(view -> onLocalityDescriptionClick());
    mBinding.copyLocalityDescription.setOnClickListener(view -> onCopyLocalityDescriptionClick());
    mBinding.originGroup.setOnClickListener(view -> onOriginClick());
    mBinding.unitGroup.setOnClickListener(view -> onUnitClick());
    mBinding.unitError.setVisibility(View.GONE);
    mBinding.abundanceGroup.setOnClickListener(view -> onAbundanceClick());
    mBinding.abundanceError.setVisibility(View.GONE);
    mBinding.abundanceCommentGroup.setOnClickListener(view -> onAbundanceCommentClick());
    mBinding.copyAbundanceComment.setOnClickListener(view -> onCopyAbundanceCommentClick());
    mBinding.dominanceGroup.setOnClickListener(view -> onDominanceClick());
    mBinding.habitatGroup.setOnClickListener(view -> onHabitatClick());
    mBinding.habitatDescriptionGroup.setOnClickListener(view -> onHabitatDescriptionClick());
    mBinding.copyHabitatDescription.setOnClickListener(view -> onCopyHabitatDescriptionClick());
    mBinding.habitatTypeGroup.setOnClickListener(view -> onHabitatTypeClick());
    mBinding.landscapeStructureGroup.setOnClickListener(view -> onLandscapeStructureClick());
    mBinding.dbhGroup.setOnClickListener(view -> onDbhClick());
    mBinding.microHabitatGroup.setOnClickListener(view -> onMicroHabitatClick());
    mBinding.specialLocationGroup.setOnClickListener(view -> onSpecialLocationClick());
    mBinding.populationSizeGroup.setOnClickListener(view -> onPopulationSizeClick());
    mBinding.phenologyGroup.setOnClickListener(view -> onPhenologyClick());
    mBinding.vitalityGroup.setOnClickListener(view -> onVitalityClick());
    mBinding.substrateDescriptionGroup.setOnClickListener(view -> onSubstrateDescriptionClick());
    mBinding.copySubstrateDescription.setOnClickListener(view -> onCopySubstrateDescriptionClick());
    mBinding.woodDegradationGroup.setOnClickListener(view -> onWoodDegradationClick());
    mBinding.woodTypeGroup.setOnClickListener(view -> onWoodTypeClick());
    mBinding.hostGroup.setOnClickListener(view -> onHostClick());
    mBinding.treeGroup.setOnClickListener(view -> onTreeClick());
    mBinding.identificationBookGroup.setOnClickListener(view -> onIdentificationBookClick());
    mBinding.copyIdentificationBook.setOnClickListener(view -> onCopyIdentificationBookClick());
    mBinding.fertilityGroup.setOnClickListener(view -> onFertilityClick());
    mBinding.onMoss.setOnCheckedChangeListener((button, checked) -> onMossCheckedChanged(checked));
    mBinding.onWood.setOnCheckedChangeListener((button, checked) -> onWoodCheckedChanged(checked));
    mBinding.commentGroup.setOnClickListener(view -> onCommentClick());
    mBinding.copyComment.setOnClickListener(view -> onCopyCommentClick());
    mBinding.evolutionGroup.setOnClickListener(view -> onEvolutionClick());
    mBinding.controlGroup.setOnClickListener(view -> onControlClick());
    mBinding.cancel.setOnClickListener(view -> onCancelClick());
    mBinding.save.setOnClickListener(view -> onSaveClick());

    // The content view has to be set before the fragments declared in the layout can be found by
    // id below.
    setContentView(mBinding.getRoot());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The change callback is attached before displayObservation first pushes the model's substrate
    // into the fragment.
    mSubstrateFragment = (SubstrateFragment) getSupportFragmentManager().findFragmentById(R.id.substrate_fragment);
    mSubstrateFragment.setOnChanged(substrate -> onSubstrateChanged(substrate));

    mAccompanyingTreesFragment = (AccompanyingTreesFragment) getSupportFragmentManager().findFragmentById(R.id.accompanying_trees_fragment);
    mAccompanyingTreesFragment.setOnChanged(trees -> onAccompanyingTreesChanged(trees));

    DomainService domainService = DependencyProvider.domainService(this);
    mHasAbundanceComments = domainService.hasAbundanceComments();
    mHasComments = domainService.hasComments();
    mHasDeterminers = domainService.hasDeterminers();
    mHasHabitatDescriptions = domainService.hasHabitatDescriptions();
    mHasIdentificationBooks = domainService.hasIdentificationBooks();
    mHasLocalityDescriptions = domainService.hasLocalityDescriptions();
    mHasOriginalSpeciesNames = domainService.hasOriginalSpecies();
    mHasSubstrateDescriptions = domainService.hasSubstrateDescriptions();

    // After recreation the saved model, state and flags take priority over the intent, so unsaved
    // edits are kept. mTrackingEnabled and mIgnoreInaccuracy are not in the bundle and are set
    // again below or start false.
    if (savedInstanceState != null)
    {
      mState = Compat.getSerializableValue(savedInstanceState, STATE, State.class);
      mObservation = Compat.getSerializableValue(savedInstanceState, OBSERVATION, Observation.class);
      // The attributes are read as a raw EnumSet, so their element type is not checked at runtime.
      mDuplicateAttributes = Compat.getSerializableOrNull(savedInstanceState, ATTRIBUTES, EnumSet.class);
      mProjectAccepted = savedInstanceState.getBoolean(PROJECT_ACCEPTED, false);
      mShowDefaultProjectHint = savedInstanceState.getBoolean(SHOW_DEFAULT_PROJECT_HINT, false);
      if (mState == State.CREATED)
      {
        // The same lookup as loadObservation's, from the species that the observation was created with.
        mDefaultProject = defaultProject(domainService, Compat.getSerializableValue(getIntent(), SPECIES, Species.class));
      }
      // With the hash restored, displayMessages does not expand the panel again for the same
      // messages that were shown before the recreation.
      mMessagesHash = savedInstanceState.getInt("messages");
    }
    else
      loadObservation();

    // The provider is tied to the activity lifecycle, and its callbacks return Unit.INSTANCE
    // because they are Kotlin function types.
    mLocationProvider = new LocationProvider(this, getLifecycle());
    mLocationProvider.setOnLocation(location -> { onLocation(location); return Unit.INSTANCE; });
    mLocationProvider.setOnStatusChange(status -> { onLocationStatusChange(status); return Unit.INSTANCE; });

    // Any observation still without a location starts tracking at once and shows the waiting text,
    // whatever its state. One that already has a location leaves tracking off.
    if (mObservation.getLocation() == null)
    {
      mLocationProvider.start();
      mTrackingEnabled = true;
      displayLocation();
    }

    // CREATED is checked before the synchronized flag, so a new or duplicated observation always
    // gets the create title. A new one without a location also opens the enable-location screen,
    // whose OK result starts the provider again and keeps tracking on.
    if (mState == State.CREATED)
    {
      setTitle(R.string.observation_create_title);
      if (mObservation.getLocation() == null)
        onTrackClick();
    }
    else if (mObservation.isSynchronized())
    {
      setTitle(R.string.observation_view_title);
      // The messages panel is collapsed for existing observations only on a fresh start, not again
      // after a recreation.
      if (savedInstanceState == null)
        mBinding.messages.collapse(false);
    }
    else
    {
      setTitle(R.string.observation_edit_title);
      if (savedInstanceState == null)
        mBinding.messages.collapse(false);
    }

    // First full redraw; the hash of the messages now shown is then stored so later changes can be
    // detected.
    displayObservation();
    mMessagesHash = mBinding.messages.getMessages().hashCode();

    // Back is intercepted only to protect unsaved edits: a dirty observation asks for confirmation
    // through CancelObservationDialog.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
    {
      @Override
      public void handleOnBackPressed()
      {
        if (mObservation.getDirty())
          confirmCancelObservationAction.launch(new CancelObservationDialog());
        else
        {
          // Disabling this callback before dispatching again lets the press fall through to the
          // default handling, which finishes the activity. Left enabled, the dispatch would come
          // straight back here.
          this.setEnabled(false);
          getOnBackPressedDispatcher().onBackPressed();
        }
      }
    });
  }

  /**
   * Only the model, state, duplicate attributes, the two project flags and the message hash are
   * kept; everything else is recomputed in onCreate.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putSerializable(STATE, mState);
    outState.putSerializable(OBSERVATION, mObservation);
    outState.putSerializable(ATTRIBUTES, mDuplicateAttributes);
    outState.putBoolean(PROJECT_ACCEPTED, mProjectAccepted);
    outState.putBoolean(SHOW_DEFAULT_PROJECT_HINT, mShowDefaultProjectHint);
    outState.putInt("messages", mMessagesHash);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.observation, menu);
    return true;
  }

  /**
   * Delete and duplicate are hidden while there are unsaved changes, because duplication works
   * from the stored record by its id. displayObservation calls invalidateMenu, so this runs again
   * after every edit.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    boolean deleteVisible = !mObservation.getDirty();
    boolean duplicateVisible = !mObservation.getDirty();

    menu.findItem(R.id.delete).setVisible(deleteVisible);
    menu.findItem(R.id.duplicate).setVisible(duplicateVisible);

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Home goes through the back dispatcher, so it gets the same unsaved-changes check as the back
   * button.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == android.R.id.home)
    {
      getOnBackPressedDispatcher().onBackPressed();
      return true;
    }

    else if (id == R.id.delete)
    {
      confirmDeleteObservationAction.launch(new DeleteObservationDialog());
      return true;
    }
    else if (id == R.id.duplicate)
    {
      selectDuplicateAttributesAction.launch(new DuplicateObservationDialog());
      return true;
    }
    else
      return super.onOptionsItemSelected(item);
  }

  /**
   * While tracking with a fix, the fix is frozen first so the location handed to the map stops
   * changing; the map then starts from the current observation.
   */
  private void onShowMapClick()
  {
    if (canFixLocation())
      onFixClick();

    Intent intent = MapActivity.intent(this, mObservation);
    editLocationAction.launch(intent);
  }

  /**
   * The target species from the intent, possibly null, is passed on to the picker.
   */
  private void onSpeciesClick()
  {
    Species targetSpecies = Compat.getSerializableOrNull(getIntent(), TARGET_SPECIES, Species.class);

    Intent intent = SelectSpeciesActivity.intent(this, SelectSpeciesActivity.UsageContext.OBSERVATION, targetSpecies);
    selectSpeciesAction.launch(intent);
  }

  /**
   * Opens the species page only when the species has a URL; displaySpecies shows this button only
   * when there is a URL and no thumbnail.
   */
  private void onSpeciesInfoClick()
  {
    String infoUrl = mObservation.getSpecies().getInfoUrl();
    if (infoUrl != null)
      ActivityKt.openUrlInBrowser(this, infoUrl);
  }

  /**
   * Identification receives the current species id, time, location and pictures. The start event
   * is tracked whether or not the user finishes; the result goes to identifySpeciesAction.
   */
  private void onIdentifyClick()
  {
    Intent intent = IdentificationActivity.intent(this,
      mObservation.getSpecies().getId(),
      mObservation.getTime(),
      mObservation.getLocation(),
      mObservation.getPictures()
    );
    identifySpeciesAction.launch(intent);
    EventTracker.INSTANCE.event("start_identification", "observation");
  }

  private void onOriginalSpeciesClick()
  {
    // The text dialog is bounded by the first and last value of Observation's original-species
    // length range.
    editOriginalSpeciesAction.launch(new EditTextDialog(R.string.observation_original_species, mObservation.getOriginalSpecies(), false, Observation.Companion.getOriginalSpeciesLengthRange().getFirst(), Observation.Companion.getOriginalSpeciesLengthRange().getLast()));
  }

  private void onCopyOriginalSpeciesClick()
  {
    selectOriginalSpeciesAction.launch(new SelectOriginalSpeciesDialog());
  }

  private void onProjectClick()
  {
    Intent intent = ProjectsActivity.intent(this);
    selectProjectAction.launch(intent);
  }

  /**
   * Accepting keeps the default project as it is and only hides the too-old warning.
   */
  private void onAcceptProjectClick()
  {
    mProjectAccepted = true;
    displayProject();
  }

  /**
   * Stores the current project, possibly null, as default for the species group and hides the
   * hint. The snackbar fills {project} with the project name, or the default label for null, and
   * {group} with the group name.
   */
  private void onSetDefaultProjectClick()
  {
    DomainService domainService = DependencyProvider.domainService(this);
    domainService.setDefaultProject(mObservation.getSpecies().getSpeciesGroup().getId(), mObservation.getProject());

    mShowDefaultProjectHint = false;
    displayProject();

    String projectName = mObservation.getProject() == null ? getString(R.string.default_projects_default) : mObservation.getProject().getName();
    ActivityKt.showSnackbar(this, getString(R.string.observation_project_default_set).replace("{project}", projectName).replace("{group}", mObservation.getSpecies().getSpeciesGroup().getName()), Snackbar.LENGTH_LONG);
  }

  private void onCloseDefaultProjectHintClick()
  {
    mShowDefaultProjectHint = false;
    displayProject();
  }

  private void onLocationClick()
  {
    new LocationHintDialog().show(this);
  }

  /**
   * Tracking always goes through the enable-location screen; mTrackingEnabled only becomes true
   * when that screen returns OK.
   */
  private void onTrackClick()
  {
    Intent intent = EnableLocationActivity.intent(this, true);
    enableGpsForTrackingAction.launch(intent);
  }

  /**
   * Freezes the current location by no longer taking fixes into it; the provider keeps running.
   * Messages are refreshed here because onLocation only refreshes them for fixes better than 100
   * m.
   */
  private void onFixClick()
  {
    mTrackingEnabled = false;
    displayLocation();
    displayMessages();
  }

  private void onTimeClick()
  {
    editTimeAction.launch(new EditDateTimeDialog(EditDateTimeDialog.Context.OBSERVATION, mObservation.getTime()));
  }

  private void onPresenceClick()
  {
    selectPresenceAction.launch(new SelectPresenceDialog());
  }

  /**
   * Only the certainties the observation reports as available are offered.
   */
  private void onCertaintyClick()
  {
    List<Certainty> certainties = mObservation.getAvailableCertainties();
    selectCertaintyAction.launch(new SelectCertaintyDialog(certainties));
  }

  /**
   * The specimen dialog is told whether the observation has at least one picture.
   */
  private void onSpecimenClick()
  {
    boolean hasPictures = !mObservation.getPictures().isEmpty();
    selectSpecimenAction.launch(new SelectSpecimenDialog(hasPictures));
  }

  private void onSpecimenLabelClick()
  {
    editSpecimenLabelAction.launch(new EditTextDialog(R.string.observation_specimen_label, mObservation.getSpecimenLabel(), false));
  }

  private void onDeterminerClick()
  {
    editDeterminerAction.launch(new EditTextDialog(R.string.observation_determiner, mObservation.getDeterminer()));
  }

  private void onCopyDeterminerClick()
  {
    selectDeterminerAction.launch(new SelectDeterminerDialog());
  }

  private void onLocalityDescriptionClick()
  {
    editLocalityDescriptionAction.launch(new EditTextDialog(R.string.observation_locality_description, mObservation.getLocalityDescription(), true));
  }

  private void onCopyLocalityDescriptionClick()
  {
    selectLocalityDescriptionAction.launch(new SelectLocalityDescriptionDialog());
  }

  private void onOriginClick()
  {
    selectOriginAction.launch(new SelectOriginDialog());
  }

  private void onUnitClick()
  {
    selectUnitAction.launch(new SelectUnitDialog());
  }

  /**
   * The abundance dialog is built for the abundance type of the species group.
   */
  private void onAbundanceClick()
  {
    selectAbundanceAction.launch(new SelectAbundanceDialog(mObservation.getSpecies().getSpeciesGroup().getAbundanceType()));
  }

  private void onAbundanceCommentClick()
  {
    editAbundanceCommentAction.launch(new EditTextDialog(R.string.observation_abundance_comment, mObservation.getAbundanceComment(), true));
  }

  private void onCopyAbundanceCommentClick()
  {
    selectAbundanceCommentAction.launch(new SelectAbundanceCommentDialog());
  }

  /**
   * Dominance here and vitality below are both offered for the observation's survey type.
   */
  private void onDominanceClick()
  {
    selectDominanceAction.launch(new SelectDominanceDialog(mObservation.getSurveyType()));
  }

  private void onHabitatClick()
  {
    Intent intent = SelectHabitatActivity.intent(this);
    selectHabitatAction.launch(intent);
  }

  private void onHabitatDescriptionClick()
  {
    editHabitatDescriptionAction.launch(new EditTextDialog(R.string.observation_habitat_description, mObservation.getHabitatDescription(), true));
  }

  private void onCopyHabitatDescriptionClick()
  {
    selectHabitatDescriptionAction.launch(new SelectHabitatDescriptionDialog());
  }

  private void onHabitatTypeClick()
  {
    Intent intent = SelectHabitatTypeActivity.intent(this);
    selectHabitatTypeAction.launch(intent);
  }

  private void onLandscapeStructureClick()
  {
    Intent intent = SelectLandscapeStructureActivity.intent(this);
    selectLandscapeStructureAction.launch(intent);
  }

  /**
   * The number dialog is limited to Observation's DBH range, inclusive at both ends, and opens on
   * the current value, which may be null.
   */
  private void onDbhClick()
  {
    editDbhAction.launch(new EditNumberDialog.Builder()
      .title(R.string.observation_dbh)
      .unit(R.string.observation_dbh_unit)
      .range(Observation.Companion.getDbhRange().getStart(), (Observation.Companion.getDbhRange().getEndInclusive()))
      .value(mObservation.getTreeDiameterAtBreastHeight())
      .create());
  }

  private void onMicroHabitatClick()
  {
    Intent intent = SelectMicroHabitatActivity.intent(this);
    selectMicroHabitatAction.launch(intent);
  }

  private void onSpecialLocationClick()
  {
    selectSpecialLocationAction.launch(new SelectSpecialLocationDialog());
  }

  private void onPopulationSizeClick()
  {
    selectPopulationSizeAction.launch(new SelectPopulationSizeDialog());
  }

  /**
   * Phenology choices are built for the phenology type of the species group.
   */
  private void onPhenologyClick()
  {
    PhenologyType phenologyType = mObservation.getSpecies().getSpeciesGroup().getPhenologyType();
    selectPhenologyAction.launch(new SelectPhenologyDialog(phenologyType));
  }

  private void onVitalityClick()
  {
    selectVitalityAction.launch(new SelectVitalityDialog(mObservation.getSurveyType()));
  }

  /**
   * Called by the substrate fragment; the new substrate is stored and the whole screen redrawn,
   * which also pushes it back into the fragment.
   */
  private Unit onSubstrateChanged(Substrate substrate)
  {
    mObservation.setSubstrate(substrate);
    displayObservation();
    return null;
  }

  private void onSubstrateDescriptionClick()
  {
    editSubstrateDescriptionAction.launch(new EditTextDialog(R.string.observation_substrate_description, mObservation.getSubstrateDescription(), true));
  }

  private void onCopySubstrateDescriptionClick()
  {
    selectSubstrateDescriptionAction.launch(new SelectSubstrateDescriptionDialog());
  }

  private void onWoodDegradationClick()
  {
    selectWoodDegradationAction.launch(new SelectWoodDegradationDialog());
  }

  private void onWoodTypeClick()
  {
    selectWoodTypeAction.launch(new SelectWoodTypeDialog());
  }

  private void onHostClick()
  {
    Intent intent = SelectHostActivity.intent(this);
    selectHostAction.launch(intent);
  }

  private void onTreeClick()
  {
    Intent intent = SelectTreeActivity.intent(this);
    selectTreeAction.launch(intent);
  }

  private Unit onAccompanyingTreesChanged(List<AccompanyingTree> trees)
  {
    mObservation.setAccompanyingTrees(trees);
    displayObservation();
    return null;
  }

  /**
   * An existing free text is edited as text. Otherwise the catalogue picker opens, and it can
   * return both a structured book and a free text.
   */
  private void onIdentificationBookClick()
  {
    if (StringUtils.isNotEmpty(mObservation.getIdentificationBookFreeText()))
      editIdentificationBookAction.launch(new EditTextDialog(R.string.observation_identification_book, mObservation.getIdentificationBookFreeText()));
    else
    {
      Intent intent = SelectIdentificationBookActivity.intent(this);
      selectIdentificationBookAction.launch(intent);
    }
  }

  private void onCopyIdentificationBookClick()
  {
    selectFreeTextIdentificationBookAction.launch(new SelectIdentificationBookDialog());
  }

  private void onFertilityClick()
  {
    selectFertilityAction.launch(new SelectFertilityDialog());
  }

  /**
   * Checkbox changes only refresh the save/cancel bar; the checkbox already shows the new value,
   * so no full redraw is done.
   */
  private void onMossCheckedChanged(boolean checked)
  {
    mObservation.setOnMoss(checked);
    updateSaveCancel();
  }

  private void onWoodCheckedChanged(boolean checked)
  {
    mObservation.setOnWood(checked);
    updateSaveCancel();
  }

  private void onCommentClick()
  {
    editCommentAction.launch(new EditTextDialog(R.string.observation_comment, mObservation.getComment(), true));
  }

  private void onCopyCommentClick()
  {
    selectCommentAction.launch(new SelectCommentDialog());
  }

  protected void onEvolutionClick()
  {
    selectEvolutionAction.launch(new SelectEvolutionDialog());
  }

  protected void onControlClick()
  {
    selectControlAction.launch(new SelectControlDialog());
  }

  /**
   * Cancel behaves like back, so unsaved edits still need confirmation.
   */
  private void onCancelClick()
  {
    getOnBackPressedDispatcher().onBackPressed();
  }

  /**
   * Nothing is stored unless validate passes. validate shows errors or warning dialogs itself, and
   * a confirmed inaccuracy warning calls this method again.
   */
  private void onSaveClick()
  {
    if (validate())
    {
      DomainService domainService = DependencyProvider.domainService(this);
      domainService.saveObservation(mObservation);

      // If the group's stored default is the project the observation was just saved with, that
      // same default is written again through setDefaultProject.
      DefaultProject defaultProject = domainService.defaultProject(mObservation.getSpecies().getSpeciesGroup().getId());
      if (defaultProject != null && defaultProject.getProject().equals(mObservation.getProject()))
        domainService.setDefaultProject(mObservation.getSpecies().getSpeciesGroup().getId(), mObservation.getProject());

      // The toast is shown only when the intent asked for it; the duplicate and show intents
      // always do.
      if (getIntent().getBooleanExtra(WITH_TOAST, false))
        Toast.makeText(this, R.string.observation_saved, Toast.LENGTH_SHORT).show();

      Intent data = new Intent();
      data.putExtra(OBSERVATION_ID, mObservation.getId());
      setResult(RESULT_OK, data);
      finish();
    }
  }

  /**
   * Scales the picked file into a Picture. On failure an error dialog is shown and null goes back
   * to the pictures view; otherwise the picture is added and only the specimen line and
   * save/cancel bar are refreshed.
   */
  private Picture onAddPicture(File file)
  {
    Picture picture = DisplayLogic.getScaledPicture(this, file);
    if (picture == null)
      new MessageDialog(R.string.error, R.string.observation_picture_error).show(this);
    else
    {
      mObservation.addPicture(picture);
      displaySpecimen();
      updateSaveCancel();
    }

    return picture;
  }

  private void onRemovePicture(Picture picture)
  {
    mObservation.removePicture(picture);
    displaySpecimen();
    updateSaveCancel();
  }

  private void onLocation(Location location)
  {
    // A missing location turns tracking back on even after the user fixed it or left tracking, so
    // the first usable fix is always taken.
    if (!mTrackingEnabled && mObservation.getLocation() == null)
      mTrackingEnabled = true;

    // Only fixes with a positive latitude are stored, stamped with the current time and source
    // GPS; a fix at or below latitude 0 still updates the display but leaves the location
    // unchanged. For example, latitude 46.9 with accuracy 12 m while tracking is stored and, being
    // under 100 m, also refreshes the messages.
    if (mTrackingEnabled && location.getLatitude() > 0)
      mObservation.setLocation(new LocationInfo(location.getLatitude(), location.getLongitude(), location.getAccuracy(), new Date(), LocationSource.GPS));

    displayLocation();

    // Refresh the messages only once the location is reasonably accurate.
    if (location.getAccuracy() < 100)
      displayMessages();

    updateSaveCancel();
  }

  /**
   * Tracking stays on only while there is no location and the provider is waiting or running. As
   * soon as a location exists, any status change switches tracking off, and onLocation turns it
   * back on only while the location is still missing.
   */
  private void onLocationStatusChange(LocationStatus status)
  {
    mTrackingEnabled = mObservation.getLocation() == null && (status == LocationStatus.WAITING || status == LocationStatus.RUNNING);
    displayLocation();
  }

  /**
   * The default project of the species' group wins, then the global default; null when neither exists.
   */
  private static DefaultProject defaultProject(DomainService domainService, Species species)
  {
    DefaultProject defaultProject = domainService.defaultProject(species.getSpeciesGroup().getId());
    return defaultProject != null ? defaultProject : domainService.defaultProject();
  }

  /**
   * Builds mObservation on a fresh start from the intent: a new observation when no id is given,
   * otherwise the stored one, which is replaced by a partial copy when duplicate attributes are
   * present. The two creating paths set mDefaultProject and switch mState to CREATED; a plain load
   * leaves mState at VIEWED.
   */
  private void loadObservation()
  {
    DomainService domainService = DependencyProvider.domainService(this);
    ObservationId observationId = Compat.getSerializableOrNull(getIntent(), OBSERVATION_ID, ObservationId.class);
    if (observationId == null)
    {
      Species species = Compat.getSerializableValue(getIntent(), SPECIES, Species.class);
      Date time = Compat.getSerializableOrNull(getIntent(), TIME, Date.class);
      LocationInfo location = Compat.getSerializableOrNull(getIntent(), LOCATION, LocationInfo.class);
      // Read as a raw ArrayList, so the element type is not checked; the second create intent
      // writes it as an ArrayList of Picture.
      ArrayList<Picture> pictures = Compat.getSerializableOrNull(getIntent(), PICTURES, ArrayList.class);

      mObservation = new Observation(species);
      mObservation.setOriginalSpecies(getIntent().getStringExtra(ORIGINAL_SPECIES));

      // The default project, the group's first and then the global one, is applied to the new
      // observation; with no default the project stays as the constructor set it.
      mDefaultProject = defaultProject(domainService, species);
      if (mDefaultProject != null)
        mObservation.setProject(mDefaultProject.getProject());

      // Time, location and pictures are only applied when present, so a missing extra keeps the
      // Observation's own value.
      if (time != null)
        mObservation.setTime(time);

      if (location != null)
        mObservation.setLocation(location);

      if (pictures != null)
        mObservation.setPictures(pictures);

      mState = State.CREATED;
    }
    else
    {
      // A stored observation that cannot be found raises an exception, since the rest of the
      // screen needs a model.
      mObservation = domainService.observation(observationId);
      if (mObservation == null)
        throw new IllegalArgumentException("Cannot load observation with id " + observationId);

      // With attributes this is a duplicate: the loaded record is only a source. The new
      // observation takes the chosen species, its original name and the default project, plus
      // location and time only if those attributes were chosen, and every other field starts
      // fresh.
      EnumSet<Attribute> attributes = Compat.getSerializableOrNull(getIntent(), ATTRIBUTES, EnumSet.class);
      if (attributes != null)
      {
        Species species = Compat.getSerializableValue(getIntent(), SPECIES, Species.class);
        Observation observation = new Observation(species);

        observation.setOriginalSpecies(getIntent().getStringExtra(ORIGINAL_SPECIES));

        mDefaultProject = defaultProject(domainService, species);
        if (mDefaultProject != null)
          observation.setProject(mDefaultProject.getProject());

        if (attributes.contains(Attribute.LOCATION))
          observation.setLocation(mObservation.getLocation());

        if (attributes.contains(Attribute.TIME))
          observation.setTime(mObservation.getTime());

        mObservation = observation;
        // The copy is treated as new, so the create title and the project-too-old warning apply to
        // it.
        mState = State.CREATED;
      }
    }
  }

  /**
   * An observation without an id was never stored, so there is nothing to delete.
   */
  private void deleteObservation()
  {
    if (mObservation.getId() != null)
    {
      DomainService domainService = DependencyProvider.domainService(this);
      domainService.deleteObservation(mObservation.getId());
    }
  }

  /**
   * Redraws every section from mObservation. The original-species group is moved before
   * displayOriginalSpecies fills it, and the save/cancel bar and menu come last so they reflect
   * the final dirty state.
   */
  private void displayObservation()
  {
    setOriginalSpeciesPosition();

    displayMessages();

    displaySpecies();
    displayOriginalSpecies();

    displayProject();
    displayLocation();
    displayTime();

    displayPresence();
    displayCertainty();
    displayPictures();
    displaySpecimen();
    displaySpecimenLabel();
    displayDeterminer();
    displayLocalityDescription();
    displayOrigin();
    displayAbundanceUnit();
    displayAbundance();
    displayAbundanceComment();
    displayDominance();

    displayHabitat();
    displayHabitatType();
    displayHabitatDescription();

    displayLandscapeStructure();
    displayDbh();
    displayMicroHabitat();
    displaySpecialLocation();

    displayPopulationSize();
    displayPhenology();

    displayVitality();
    displaySubstrate();
    displaySubstrateDescription();

    displayWoodDegradation();
    displayWoodType();

    displayHost();

    displayTree();
    displayAccompanyingTrees();

    displayIdentificationBook();
    displayFertility();
    displayOnMoss();
    displayOnWood();
    displayComment();
    // The monitoring section is visible when either evolution or control can be viewed; each of
    // the two rows is then shown or hidden on its own.
    mBinding.monitoringGroup.setVisibility(mObservation.getCanViewEvolution() || mObservation.getCanViewControl() ? View.VISIBLE : View.GONE);
    displayEvolution();
    displayControl();

    updateSaveCancel();
    invalidateMenu();
  }


  /**
   * Detaches the group from whichever parent holds it, since removing a view from a parent that
   * does not hold it does nothing, then reinserts it. With no original name it goes into the
   * optional group just before the comment; otherwise it goes into the main container right after
   * the species. A non-null blank name still counts as set here.
   */
  private void setOriginalSpeciesPosition()
  {
    mBinding.container.removeView(mBinding.originalSpeciesGroup);
    mBinding.optionalGroup.removeView(mBinding.originalSpeciesGroup);
    if (mObservation.getOriginalSpecies() == null)
    {
      int position = mBinding.optionalGroup.indexOfChild(mBinding.commentGroup);
      mBinding.optionalGroup.addView(mBinding.originalSpeciesGroup, position);
    }
    else
    {
      int position = mBinding.container.indexOfChild(mBinding.speciesGroup);
      mBinding.container.addView(mBinding.originalSpeciesGroup, position + 1);
    }
  }

  /**
   * Builds the message list from the species hint and, when occurrence validation is required and
   * the location maps to a sector, the occurrence description for that sector and species. An
   * empty list hides the panel; its hash is still stored, and since an empty list hashes to 1, a
   * first real message after that counts as a change and expands the panel.
   */
  private void displayMessages()
  {
    Species species = mObservation.getSpecies();
    LocationInfo location = mObservation.getLocation();

    List<String> messages = new ArrayList<>();

    if (species.getHasHint())
    {
      messages.add(species.getHint());
    }

    if (mObservation.isOccurrenceValidationRequired() && location != null)
    {
      OccurrencesProvider occurrencesProvider = DependencyProvider.occurrencesProvider(this);
      // When the location maps to no sector, no occurrence message is added.
      OccurrenceSectorId sectorId = OccurrenceSectorId.fromLocation(location);
      if (sectorId != null)
      {
        String occurrenceDescription = occurrencesProvider.occurrenceDescription(this, occurrencesProvider.occurrence(sectorId, species));
        if (occurrenceDescription != null)
          messages.add(occurrenceDescription);
      }
    }

    int messagesHash = messages.hashCode();
    if (messages.isEmpty())
    {
      mBinding.messages.setVisibility(View.GONE);
    }
    else
    {
      mBinding.messages.setMessages(messages);
      mBinding.messages.setVisibility(View.VISIBLE);

      // Example: the shown list holds one hint with hash h; moving into a sector adds an
      // occurrence description, the new hash differs from h and the panel expands. On a fresh
      // start the stored hash is 0, so nothing expands.
      if (mMessagesHash != 0 && messagesHash != mMessagesHash)
        mBinding.messages.expand(true);
    }

    mMessagesHash = messagesHash;
  }

  /**
   * Fills the species header. The name is colored by the certainty, and the alt name and status
   * rows disappear when they have no value. In the flavor tested by isInvasivApp an invasive
   * neophyte gets the emphasized color on its status and info icon.
   */
  private void displaySpecies()
  {
    Species species = mObservation.getSpecies();

    boolean altNameMissing = StringUtils.isBlank(species.getAltName());
    boolean hasInfo = species.getInfoUrl() != null;
    boolean invasiveNeophyte = Flavor.INSTANCE.isInvasivApp() && species.getInvasiveNeophyte();
    Spanned speciesName = DisplayLogic.coloredSpeciesName(getResources(), mObservation.getSpeciesName(), mObservation.getCertainty());

    int colorEmphasized = ContextCompat.getColor(this, R.color.emphasized);
    int colorSecondary = ContextCompat.getColor(this, R.color.secondary);

    mBinding.speciesGroup.setClickable(mObservation.getCanEdit());
    mBinding.speciesName.setText(speciesName);
    mBinding.speciesAltName.setText(species.getAltName());
    mBinding.speciesAltName.setVisibility(altNameMissing ? View.GONE : View.VISIBLE);
    mBinding.reference.setText(species.getReference() != null ? species.getReference().getName() : null);
    // The reference row only appears in the flavor tested by isFlorApp and when the species has a
    // reference.
    mBinding.reference.setVisibility(Flavor.INSTANCE.isFlorApp() && species.getReference() != null ? View.VISIBLE : View.GONE);
    mBinding.status.setText(species.getPresenceStatus() != null ? species.getPresenceStatus().getName() : null);
    mBinding.status.setVisibility(species.getPresenceStatus() != null ? View.VISIBLE : View.GONE);
    mBinding.status.setTextColor(invasiveNeophyte? colorEmphasized : colorSecondary);
    mBinding.thumbnail.setSpecies(species);
    // The thumbnail is given the species before getHasImage is read, and the info icon shows only
    // when there is a URL but no image.
    mBinding.thumbnail.setVisibility(mBinding.thumbnail.getHasImage() ? View.VISIBLE : View.GONE);
    mBinding.speciesInfo.setVisibility(hasInfo && !mBinding.thumbnail.getHasImage() ? View.VISIBLE : View.GONE);
    mBinding.speciesInfo.setImageTintList(invasiveNeophyte ? ColorStateList.valueOf(colorEmphasized) : null);
    mBinding.identify.setVisibility(species.getHasIdentificationSupport() ? View.VISIBLE : View.GONE);
  }

  /**
   * A blank name shows as a dash; the copy button needs both earlier names to pick from and edit
   * rights.
   */
  private void displayOriginalSpecies()
  {
    String originalSpecies = mObservation.getOriginalSpecies();
    mBinding.originalSpeciesGroup.setClickable(mObservation.getCanEdit());
    mBinding.originalSpecies.setText(StringUtils.isBlank(originalSpecies) ? "—" : originalSpecies);
    mBinding.copyOriginalSpecies.setVisibility(mHasOriginalSpeciesNames && mObservation.getCanEdit() ?  View.VISIBLE : View.GONE);
  }

  /**
   * Shows the project name, or the default label for null, with its hierarchy line when that is
   * not blank.
   */
  private void displayProject()
  {
    mBinding.projectGroup.setClickable(mObservation.getCanEdit());

    Project project = mObservation.getProject();
    if (project == null)
    {
      mBinding.project.setText(R.string.projects_default);
      mBinding.hierarchy.setVisibility(View.GONE);
    }
    else
    {
      String projectHierarchy = DisplayLogic.projectsHierarchy(this, mObservation.getProject(), false);
      mBinding.project.setText(mObservation.getProject().getName());
      if (StringUtils.isBlank(projectHierarchy))
        mBinding.hierarchy.setVisibility(View.GONE);
      else
      {
        mBinding.hierarchy.setText(projectHierarchy);
        mBinding.hierarchy.setVisibility(View.VISIBLE);
      }
    }

    // The too-old warning and its accept button appear only for a new observation whose default
    // project reports isTooOld and has been neither accepted nor replaced. validate also refuses
    // to save while the warning is visible.
    boolean projectTooOld = mState == State.CREATED && !mProjectAccepted && mDefaultProject != null && mDefaultProject.isTooOld();
    mBinding.projectWarning.setVisibility(projectTooOld ? View.VISIBLE : View.GONE);
    mBinding.acceptProject.setVisibility(projectTooOld ? View.VISIBLE : View.GONE);

    // The hint text always gets the current group name, even while the hint is hidden.
    mBinding.defaultProjectGroup.setVisibility(mShowDefaultProjectHint ? View.VISIBLE : View.GONE);
    mBinding.defaultProjectText.setText(getString(R.string.observation_project_changed).replace("{group}", mObservation.getSpecies().getSpeciesGroup().getName()));
  }

  /**
   * Derives the location text, the hint and the two buttons from three inputs: whether a location
   * exists, mTrackingEnabled and edit rights.
   */
  private void displayLocation()
  {
    LocationInfo location = mObservation.getLocation();
    boolean hasLocation = location != null;
    // Track is offered when not tracking and editable; fix is offered only while tracking once a
    // location has arrived.
    boolean showTrack = !mTrackingEnabled && mObservation.getCanEdit();
    boolean showFix = mTrackingEnabled && hasLocation;

    mBinding.locationGroup.setClickable(mObservation.getCanEdit());
    if (hasLocation)
    {
      Preferences preferences = Preferences.instance(this);

      // Positions picked on the map are shown to the metre and others with the precision from
      // preferences; the coordinate system is also a preference.
      LocationPrecision locationPrecision = location.getSource() == LocationSource.MAP ? LocationPrecision.METER : preferences.getLocationPrecision();
      boolean wgs84 = preferences.getWgs84();
      String locationText = Util.formatLocationWithAccuracy(location, locationPrecision, wgs84);
      mBinding.location.setText(locationText);
    }
    else
    {
      // Without a location the text reads waiting while tracking, deactivated when editable but
      // not tracking, and a dash when read-only.
      if (mTrackingEnabled)
        mBinding.location.setText(R.string.observation_waiting_for_fix);
      else if (mObservation.getCanEdit())
        mBinding.location.setText(R.string.observation_location_deactivated);
      else
        mBinding.location.setText("—");
    }

    // An editable observation shows exactly one of the tracking, fixed and manual hints, and a
    // read-only one shows none.
    if (!mObservation.getCanEdit())
      displayLocationHint(null);
    else
    {
      if (mTrackingEnabled)
        displayLocationHint(mBinding.tracking);
      else if (hasLocation)
        displayLocationHint(mBinding.fixed);
      else
        displayLocationHint(mBinding.manual);
    }

    mBinding.track.setVisibility(showTrack ? View.VISIBLE : View.GONE);
    mBinding.fix.setVisibility(showFix ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows the given hint view and hides the other two; null hides all three.
   */
  private void displayLocationHint(View view)
  {
    mBinding.tracking.setVisibility(mBinding.tracking == view ? View.VISIBLE : View.GONE);
    mBinding.fixed.setVisibility(mBinding.fixed == view ? View.VISIBLE : View.GONE);
    mBinding.manual.setVisibility(mBinding.manual == view ? View.VISIBLE : View.GONE);
  }

  /**
   * The pattern comes from the full_date string resource, and the formatter uses the device's
   * default locale.
   */
  private void displayTime()
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.full_date));
    mBinding.timeGroup.setClickable(mObservation.getCanEdit());
    mBinding.time.setText(dateFormat.format(mObservation.getTime()));
  }

  /**
   * As in most optional rows below, visibility comes from a canView getter and the row is
   * clickable only when the observation can be edited.
   */
  private void displayPresence()
  {
    if (mObservation.getCanViewPresence())
    {
      Presence presence = mObservation.getPresence();
      mBinding.presence.setText(Strings.presence(this, presence));
      mBinding.presenceGroup.setClickable(mObservation.getCanEdit());
      mBinding.presenceGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.presenceGroup.setVisibility(View.GONE);
  }

  private void displayCertainty()
  {
    Certainty certainty = mObservation.getCertainty();
    mBinding.certaintyGroup.setClickable(mObservation.getCanEdit());
    mBinding.certainty.setText(Strings.certainty(this, certainty));
  }

  /**
   * Read-only mode follows edit rights, and the no-pictures text appears only in read-only mode
   * with an empty list.
   */
  private void displayPictures()
  {
    mBinding.pictures.setReadOnly(!mObservation.getCanEdit());
    mBinding.pictures.setPictures(mObservation.getPictures());
    mBinding.noPictures.setVisibility(!mObservation.getCanEdit() && mObservation.getPictures().isEmpty() ? View.VISIBLE : View.GONE);
  }

  private void displaySpecimen()
  {
    Specimen specimen = mObservation.getSpecimen();
    mBinding.specimenGroup.setClickable(mObservation.getCanEdit());
    mBinding.specimen.setText(Strings.specimen(this, specimen));
  }

  /**
   * A blank label shows as a dash.
   */
  private void displaySpecimenLabel()
  {
    if (mObservation.getCanViewSpecimenLabel())
    {
      String specimenLabel = mObservation.getSpecimenLabel();
      mBinding.specimenLabel.setText(StringUtils.isBlank(specimenLabel) ? "—" : specimenLabel);
      mBinding.specimenLabelGroup.setClickable(mObservation.getCanEdit());
      mBinding.specimenLabelGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.specimenLabelGroup.setVisibility(View.GONE);
  }

  /**
   * The copy button needs both earlier determiners and edit rights.
   */
  private void displayDeterminer()
  {
    if (mObservation.getCanViewDeterminer())
    {
      String determiner = mObservation.getDeterminer();
      mBinding.determiner.setText(StringUtils.isBlank(determiner) ? "—" : determiner);
      mBinding.determinerGroup.setClickable(mObservation.getCanEdit());
      mBinding.determinerGroup.setVisibility(View.VISIBLE);
      mBinding.copyDeterminer.setVisibility(mHasDeterminers && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
    }
    else
      mBinding.determinerGroup.setVisibility(View.GONE);
  }

  /**
   * Always visible; blank shows a dash, and the copy button needs earlier descriptions and edit
   * rights.
   */
  private void displayLocalityDescription()
  {
    String localityDescription = mObservation.getLocalityDescription();
    mBinding.localityDescriptionGroup.setClickable(mObservation.getCanEdit());
    mBinding.localityDescription.setText(StringUtils.isBlank(localityDescription) ? "—" : localityDescription);
    mBinding.copyLocalityDescription.setVisibility(mHasLocalityDescriptions && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
  }

  private void displayOrigin()
  {
    if (mObservation.canViewOrigin())
    {
      Origin origin = mObservation.getOrigin();
      mBinding.origin.setText(Strings.origin(this, origin));
      mBinding.originGroup.setClickable(mObservation.getCanEdit());
      mBinding.originGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.originGroup.setVisibility(View.GONE);
  }

  /**
   * Unit and abundance rows show a dash for null and otherwise the text from Strings.
   */
  private void displayAbundanceUnit()
  {
    if (mObservation.getCanViewAbundanceUnit())
    {
      AbundanceUnit abundanceUnit = mObservation.getAbundanceUnit();
      mBinding.unit.setText(abundanceUnit == null ? "—" : Strings.abundanceUnit(this, abundanceUnit));
      mBinding.unitGroup.setClickable(mObservation.getCanEdit());
      mBinding.unitGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.unitGroup.setVisibility(View.GONE);
  }

  private void displayAbundance()
  {
    if (mObservation.getCanViewAbundance())
    {
      Abundance abundance = mObservation.getAbundance();
      mBinding.abundance.setText(abundance == null ? "—" : Strings.abundance(this, abundance));
      mBinding.abundanceGroup.setClickable(mObservation.getCanEdit());
      mBinding.abundanceGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.abundanceGroup.setVisibility(View.GONE);
  }

  private void displayAbundanceComment()
  {
    if (mObservation.getCanViewAbundanceComment())
    {
      String comment = mObservation.getAbundanceComment();
      mBinding.abundanceComment.setText(comment == null ? "—" : comment);
      mBinding.abundanceCommentGroup.setClickable(mObservation.getCanEdit());
      mBinding.abundanceCommentGroup.setVisibility(View.VISIBLE);
      mBinding.copyAbundanceComment.setVisibility(mHasAbundanceComments && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
    }
    else
      mBinding.abundanceCommentGroup.setVisibility(View.GONE);
  }

  private void displayDominance()
  {
    if (mObservation.getCanViewDominance())
    {
      Dominance dominance = mObservation.getDominance();
      mBinding.dominance.setText(dominance == null ? "—" : Strings.dominance(this, dominance));
      mBinding.dominanceGroup.setClickable(mObservation.getCanEdit());
      mBinding.dominanceGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.dominanceGroup.setVisibility(View.GONE);
  }

  /**
   * The habitat line is the code and name joined by a space, with the code in bold. For code "AB"
   * and name "Forest" the text is "AB Forest" with characters 0 to 2 bold; the description line
   * only appears when the habitat has one.
   */
  private void displayHabitat()
  {
    if (mObservation.getCanViewHabitat())
    {
      mBinding.habitatGroup.setClickable(mObservation.getCanEdit());
      mBinding.habitatGroup.setVisibility(View.VISIBLE);

      Habitat habitat = mObservation.getHabitat();
      if (habitat == null)
      {
        mBinding.habitatName.setText("—");
        mBinding.habitatAltName.setVisibility(View.GONE);
      }
      else
      {
        SpannableStringBuilder builder = new SpannableStringBuilder(habitat.getCode() + " " + habitat.getName());
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, habitat.getCode().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mBinding.habitatName.setText(builder);
        mBinding.habitatAltName.setText(habitat.getDescription());
        mBinding.habitatAltName.setVisibility(habitat.getDescription() != null ? View.VISIBLE : View.GONE);
      }
    }
    else
      mBinding.habitatGroup.setVisibility(View.GONE);
  }

  /**
   * Unlike most rows this one has no canView check and is always visible. The display id is bolded
   * like the habitat code, and the alt name line is shown whenever a type is set.
   */
  private void displayHabitatType()
  {
    mBinding.habitatTypeGroup.setClickable(mObservation.getCanEdit());

    HabitatType habitatType = mObservation.getHabitatType();
    if (habitatType == null)
    {
      mBinding.habitatTypeName.setText("—");
      mBinding.habitatTypeAltName.setVisibility(View.GONE);
    }
    else
    {
      SpannableStringBuilder builder = new SpannableStringBuilder(habitatType.getDisplayId() + " " + habitatType.getName());
      builder.setSpan(new StyleSpan(Typeface.BOLD), 0, habitatType.getDisplayId().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      mBinding.habitatTypeName.setText(builder);
      mBinding.habitatTypeAltName.setVisibility(View.VISIBLE);
      mBinding.habitatTypeAltName.setText(habitatType.getAltName());
    }
  }

  private void displayHabitatDescription()
  {
    if (mObservation.getCanViewHabitatDescription())
    {
      String description = mObservation.getHabitatDescription();
      mBinding.habitatDescriptionGroup.setClickable(mObservation.getCanEdit());
      mBinding.habitatDescription.setText(StringUtils.isBlank(description) ? "—" : description);
      mBinding.copyHabitatDescription.setVisibility(mHasHabitatDescriptions && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
      mBinding.habitatDescriptionGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.habitatDescriptionGroup.setVisibility(View.GONE);
  }

  /**
   * Landscape structure, micro habitat and special location use the same bold-code format, built
   * as a SpannableString with span flags 0.
   */
  private void displayLandscapeStructure()
  {
    if (mObservation.getCanViewLandscapeStructure())
    {
      mBinding.landscapeStructureGroup.setClickable(mObservation.getCanEdit());
      mBinding.landscapeStructureGroup.setVisibility(View.VISIBLE);
      LandscapeStructure landscapeStructure = mObservation.getLandscapeStructure();
      if (landscapeStructure == null)
        mBinding.landscapeStructure.setText("—");
      else
      {
        String code = landscapeStructure.getCode();
        SpannableString name = new SpannableString(code + " " + landscapeStructure.getName());
        name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
        mBinding.landscapeStructure.setText(name);
      }
    }
    else
      mBinding.landscapeStructureGroup.setVisibility(View.GONE);
  }

  private void displayDbh()
  {
    if (mObservation.getCanViewTreeDiameterAtBreastHeight())
    {
      mBinding.dbhGroup.setClickable(mObservation.getCanEdit());
      mBinding.dbhGroup.setVisibility(View.VISIBLE);
      Integer dbh = mObservation.getTreeDiameterAtBreastHeight();
      // Example: a diameter of 35 is shown as 35, a narrow no-break space and cm. Locale.ENGLISH
      // keeps the digits ASCII whatever the device locale.
      if (dbh == null)
        mBinding.dbh.setText("—");
      else
        mBinding.dbh.setText(String.format(Locale.ENGLISH, "%d%scm", dbh, "\u202f"));
    }
    else
      mBinding.dbhGroup.setVisibility(View.GONE);
  }

  private void displayMicroHabitat()
  {
    if (mObservation.getCanViewMicroHabitat())
    {
      mBinding.microHabitatGroup.setClickable(mObservation.getCanEdit());
      mBinding.microHabitatGroup.setVisibility(View.VISIBLE);
      MicroHabitat microHabitat = mObservation.getMicroHabitat();
      if (microHabitat == null)
        mBinding.microHabitat.setText("—");
      else
      {
        String code = microHabitat.getCode();
        SpannableString name = new SpannableString(code + " " + microHabitat.getName());
        name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
        mBinding.microHabitat.setText(name);
      }
    }
    else
      mBinding.microHabitatGroup.setVisibility(View.GONE);
  }

  private void displaySpecialLocation()
  {
    if (mObservation.getCanViewSpecialLocation())
    {
      mBinding.specialLocationGroup.setClickable(mObservation.getCanEdit());
      mBinding.specialLocationGroup.setVisibility(View.VISIBLE);
      SpecialLocation specialLocation = mObservation.getSpecialLocation();
      if (specialLocation == null)
        mBinding.specialLocation.setText("—");
      else
      {
        String code = specialLocation.getCode();
        SpannableString name = new SpannableString(code + " " + specialLocation.getName());
        name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
        mBinding.specialLocation.setText(name);
      }
    }
    else
      mBinding.specialLocationGroup.setVisibility(View.GONE);
  }

  private void displayPopulationSize()
  {
    if (mObservation.getCanViewPopulationSize())
    {
      PopulationSize populationSize = mObservation.getPopulationSize();
      mBinding.populationSize.setText(populationSize == null ? "—" : Strings.populationSize(this, populationSize));
      mBinding.populationSizeGroup.setClickable(mObservation.getCanEdit());
      mBinding.populationSizeGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.populationSizeGroup.setVisibility(View.GONE);
  }

  private void displayPhenology()
  {
    if (mObservation.getCanViewPhenology())
    {
      Phenology phenology = mObservation.getPhenology();
      mBinding.phenology.setText(phenology == null ? "—" : Strings.phenology(this, phenology));
      mBinding.phenologyGroup.setClickable(mObservation.getCanEdit());
      mBinding.phenologyGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.phenologyGroup.setVisibility(View.GONE);
  }

  private void displayVitality()
  {
    if (mObservation.getCanViewVitality())
    {
      Vitality vitality = mObservation.getVitality();
      mBinding.vitality.setText(vitality == null ? "—" : Strings.vitality(this, vitality));
      mBinding.vitalityGroup.setClickable(mObservation.getCanEdit());
      mBinding.vitalityGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.vitalityGroup.setVisibility(View.GONE);
  }

  /**
   * The fragment gets edit rights, the substrate and the species group, and is hidden as a whole
   * when substrate cannot be viewed.
   */
  private void displaySubstrate()
  {
    if (mObservation.getCanViewSubstrate())
    {
      mSubstrateFragment.setReadOnly(!mObservation.getCanEdit());
      mSubstrateFragment.setSubstrate(mObservation.getSubstrate());
      mSubstrateFragment.setSpeciesGroup(mObservation.getSpecies().getSpeciesGroup());
      FragmentKt.setVisible(mSubstrateFragment, true);
    }
    else
      FragmentKt.setVisible(mSubstrateFragment, false);
  }

  private void displaySubstrateDescription()
  {
    if (mObservation.getCanViewSubstrateDescription())
    {
      String description = mObservation.getSubstrateDescription();
      mBinding.substrateDescriptionGroup.setClickable(mObservation.getCanEdit());
      mBinding.substrateDescription.setText(StringUtils.isBlank(description) ? "—" : description);
      mBinding.copySubstrateDescription.setVisibility(mHasSubstrateDescriptions && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
      mBinding.substrateDescriptionGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.substrateDescriptionGroup.setVisibility(View.GONE);
  }

  /**
   * The description line is shown only when a degradation is selected.
   */
  private void displayWoodDegradation()
  {
    if (mObservation.getCanViewWoodDegradation())
    {
      WoodDegradation woodDegradation = mObservation.getWoodDegradation();
      if (woodDegradation == null)
      {
        mBinding.woodDegradation.setText("—");
        mBinding.woodDegradationDescription.setVisibility(View.GONE);
      }
      else
      {
        mBinding.woodDegradation.setText(woodDegradation.getName());
        mBinding.woodDegradationDescription.setVisibility(View.VISIBLE);
        mBinding.woodDegradationDescription.setText(woodDegradation.getDescription());
      }
      mBinding.woodDegradationGroup.setClickable(mObservation.getCanEdit());
      mBinding.woodDegradationGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.woodDegradationGroup.setVisibility(View.GONE);
  }

  private void displayWoodType()
  {
    if (mObservation.getCanViewWoodType())
    {
      WoodType woodType = mObservation.getWoodType();
      if (woodType == null)
      {
        mBinding.woodType.setText("—");
      }
      else
      {
        mBinding.woodType.setText(woodType.getName());
      }
      mBinding.woodTypeGroup.setClickable(mObservation.getCanEdit());
      mBinding.woodTypeGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.woodTypeGroup.setVisibility(View.GONE);
  }

  private void displayHost()
  {
    if (mObservation.getCanViewHost())
    {
      mBinding.hostGroup.setClickable(mObservation.getCanEdit());
      mBinding.hostGroup.setVisibility(View.VISIBLE);
      Host host = mObservation.getHost();
      if (host == null)
        mBinding.host.setText("—");
      else
        mBinding.host.setText(host.getName());
    }
    else
      mBinding.hostGroup.setVisibility(View.GONE);
  }

  private void displayTree()
  {
    if (mObservation.getCanViewTree())
    {
      Tree tree = mObservation.getTree();
      mBinding.treeGroup.setClickable(mObservation.getCanEdit());
      mBinding.treeGroup.setVisibility(View.VISIBLE);
      mBinding.tree.setText(tree != null ? tree.getName() : "—");
    }
    else
      mBinding.treeGroup.setVisibility(View.GONE);
  }

  private void displayAccompanyingTrees()
  {
    if (mObservation.getCanViewAccompanyingTrees())
    {
      mAccompanyingTreesFragment.setReadOnly(!mObservation.getCanEdit());
      mAccompanyingTreesFragment.setTrees(mObservation.getAccompanyingTrees());
      FragmentKt.setVisible(mAccompanyingTreesFragment, true);
    }
    else
      FragmentKt.setVisible(mAccompanyingTreesFragment, false);
  }

  /**
   * A structured book takes precedence over free text. Only a null or empty free text becomes a
   * dash, so a blank one is shown as it is.
   */
  private void displayIdentificationBook()
  {
    if (mObservation.getCanViewIdentificationBook())
    {
      mBinding.identificationBookGroup.setClickable(mObservation.getCanEdit());
      mBinding.identificationBookGroup.setVisibility(View.VISIBLE);
      mBinding.copyIdentificationBook.setVisibility(mHasIdentificationBooks && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);

      IdentificationBook identificationBook = mObservation.getIdentificationBook();
      if (identificationBook != null)
        mBinding.identificationBook.setText(identificationBook.getName());
      else
        mBinding.identificationBook.setText(StringUtils.defaultIfEmpty(mObservation.getIdentificationBookFreeText(), "—"));
    }
    else
      mBinding.identificationBookGroup.setVisibility(View.GONE);
  }

  private void displayFertility()
  {
    if (mObservation.getCanViewFertility())
    {
      Fertility fertility = mObservation.getFertility();
      mBinding.fertilityGroup.setClickable(mObservation.getCanEdit());
      mBinding.fertilityGroup.setVisibility(View.VISIBLE);
      if (fertility == null)
        mBinding.fertility.setText("—");
      else
      {
        SpannableStringBuilder builder = new SpannableStringBuilder(fertility.getCode() + " " + fertility.getName());
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, fertility.getCode().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mBinding.fertility.setText(builder);
      }
    }
    else
      mBinding.fertilityGroup.setVisibility(View.GONE);
  }

  /**
   * Checkboxes are enabled or disabled instead of made clickable. setChecked fires
   * onMossCheckedChanged only when the state actually changes, and that writes the same value
   * back.
   */
  private void displayOnMoss()
  {
    if (mObservation.getCanViewOnMoss())
    {
      mBinding.onMoss.setEnabled(mObservation.getCanEdit());
      mBinding.onMoss.setChecked(mObservation.isOnMoss());
      mBinding.onMossGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.onMossGroup.setVisibility(View.GONE);
  }

  private void displayOnWood()
  {
    if (mObservation.getCanViewOnWood())
    {
      mBinding.onWood.setEnabled(mObservation.getCanEdit());
      mBinding.onWood.setChecked(mObservation.isOnWood());
      mBinding.onWoodGroup.setVisibility(View.VISIBLE);
    }
    else
      mBinding.onWoodGroup.setVisibility(View.GONE);
  }

  /**
   * Always visible; blank shows a dash.
   */
  private void displayComment()
  {
    String comment = mObservation.getComment();
    mBinding.commentGroup.setClickable(mObservation.getCanEdit());
    mBinding.comment.setText(StringUtils.isBlank(comment) ? "—" : comment);
    mBinding.copyComment.setVisibility(mHasComments && mObservation.getCanEdit()? View.VISIBLE : View.GONE);
  }

  /**
   * Evolution and control sit inside the monitoring section, and each has its own canView check.
   */
  private void displayEvolution()
  {
    if (mObservation.getCanViewEvolution())
    {
      Evolution evolution = mObservation.getEvolution();
      mBinding.evolutionGroup.setClickable(mObservation.getCanEdit());
      mBinding.evolutionGroup.setVisibility(View.VISIBLE);
      mBinding.evolution.setText(evolution != null ? Strings.evolution(this, evolution) : "—");
    }
    else
      mBinding.evolutionGroup.setVisibility(View.GONE);
  }

  private void displayControl()
  {
    if (mObservation.getCanViewControl())
    {
      Control control = mObservation.getControl();
      mBinding.controlGroup.setClickable(mObservation.getCanEdit());
      mBinding.controlGroup.setVisibility(View.VISIBLE);
      mBinding.control.setText(control != null ? Strings.control(this, control) : "—");
    }
    else
      mBinding.controlGroup.setVisibility(View.GONE);
  }

  /**
   * The save/cancel bar is visible exactly when the model has unsaved changes.
   */
  private void updateSaveCancel()
  {
    if (mObservation.getDirty())
      mBinding.buttons.setVisibility(View.VISIBLE);
    else
      mBinding.buttons.setVisibility(View.GONE);
  }

  /**
   * True only for an editable, not deleted observation that is still tracking and already has a
   * location; onShowMapClick then freezes the fix first.
   */
  private boolean canFixLocation()
  {
    return mObservation.getCanEdit() && mState != State.DELETED && mTrackingEnabled && mObservation.getLocation() != null;
  }

  /**
   * Returns true when saving may go ahead. It checks model errors and the project warning first,
   * then whether the location is accepted, then its accuracy, and each failure shows its own
   * dialog.
   */
  private boolean validate()
  {
    // The four error labels are reset before the model is checked, so only current errors are
    // shown.
    List<View> views = new ArrayList<>(Arrays.asList(mBinding.locationError, mBinding.timeError, mBinding.unitError, mBinding.abundanceError));
    for (View view : views)
      view.setVisibility(View.GONE);
    // The project warning goes first in the scroll list, so after the error dialog the view
    // scrolls to it before any field error. It is not reset here because displayProject controls
    // it.
    views.add(0, mBinding.projectWarning);

    List<Observation.Error> errors = mObservation.validate();
    for (Observation.Error error : errors)
    {
      if (error instanceof Observation.Error.NoLocationError)
        mBinding.locationError.setVisibility(View.VISIBLE);
      else if (error instanceof Observation.Error.TimeInTheFutureError)
        mBinding.timeError.setVisibility(View.VISIBLE);
      else if (error instanceof Observation.Error.AbundanceWithoutUnitError || error instanceof Observation.Error.AbundanceCommentWithoutUnitError)
        mBinding.unitError.setVisibility(View.VISIBLE);
      else if (error instanceof Observation.Error.UnitWithoutAbundanceError || error instanceof Observation.Error.AbundanceCommentWithoutAbundanceError)
        mBinding.abundanceError.setVisibility(View.VISIBLE);
    }

    // A visible project-too-old warning blocks saving like a model error, until the user accepts
    // it or picks a project.
    if (!errors.isEmpty() || mBinding.projectWarning.getVisibility() == View.VISIBLE)
    {
      // The list is copied to an array for the two lambdas, which scroll to the first visible view
      // whether the dialog is confirmed or cancelled.
      View[] viewsCopy = views.toArray(new View[0]);
      new AlertDialogBuilder(this)
        .setTitle(R.string.observation_error_title)
        .setMessage(R.string.observation_error_text)
        .setPositiveButton(R.string.ok, (d) -> { ViewUtils.scrollToFirstVisibleView(viewsCopy); return Unit.INSTANCE; })
        .setOnCancelListener((d) -> { ViewUtils.scrollToFirstVisibleView(viewsCopy); return Unit.INSTANCE; })
        .show();
      return false;
    }
    else
    {
      // A null location passes these two checks; the model's own errors above decide whether it is
      // allowed.
      LocationInfo locationInfo = mObservation.getLocation();
      if (locationInfo == null || locationInfo.isAcceptedLocation())
      {
        // Accuracy up to 50 m passes; above that the warning dialog is shown unless it was already
        // confirmed. For example, 80 m opens the warning, and confirming it sets mIgnoreInaccuracy
        // and saves again.
        if (mIgnoreInaccuracy || locationInfo == null || locationInfo.getAccuracy() <= 50)
          return true;
        else
        {
          locationInaccurateWarningAction.launch(new LocationInaccurateWarningDialog());
          return false;
        }
      }
      else
      {
        // A location that is not accepted is refused whatever its accuracy or the override flag.
        locationOutsideRangeAction.launch(new LocationOutsideRangeDialog());
        return false;
      }
    }
  }

  // The hint is shown when the chosen project differs from the effective default of the species group.
  private boolean isDefaultProjectHintRequired()
  {
    // Both defaults are reduced to their projects, each possibly null.
    DomainService domainService = DependencyProvider.domainService(this);

    Project globalDefaultProject = null;
    DefaultProject globalDefault = domainService.defaultProject();
    if (globalDefault != null)
      globalDefaultProject = globalDefault.getProject();

    Project groupDefaultProject = null;
    DefaultProject groupDefault = domainService.defaultProject(mObservation.getSpecies().getSpeciesGroup().getId());
    if (groupDefault != null)
      groupDefaultProject = groupDefault.getProject();

    // A group default equal to the global default counts as no group default, and a chosen project
    // equal to the global default counts as no choice, so both sides are compared relative to the
    // global default.
    Project defaultProject = !Objects.equals(groupDefaultProject, globalDefaultProject) ? groupDefaultProject : null;
    Project project = !Objects.equals(mObservation.getProject(), globalDefaultProject) ? mObservation.getProject() : null;
    // Example: global P, no group default and P chosen gives null against null, so no hint;
    // choosing Q gives Q against null, so the hint shows; with group default G and G chosen, both
    // sides are G and there is no hint.
    return !Objects.equals(project, defaultProject);
  }
}
