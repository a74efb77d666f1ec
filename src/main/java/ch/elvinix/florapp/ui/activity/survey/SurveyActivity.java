/*
 * Runs the screen that creates, shows, edits, duplicates and deletes one survey record. onCreate
 * loads the survey by id through the domain service, or builds and saves a new one when the lookup
 * yields null. Each tappable row launches a dialog or child activity through a launcher held in a
 * field. Its result handler calls an update method, which sets the field on mSurvey, persists it
 * through saveSurvey and redraws through displaySurvey. GPS positions arrive in mTrackingLocation
 * and reach the survey only through fixLocation. mState records whether the survey was viewed,
 * created, modified or deleted, and it drives the title, the menu and the result that finish hands
 * back.
 */
package ch.elvinix.florapp.ui.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.data.Preferences;
import ch.elvinix.florapp.databinding.SurveyActivityBinding;
import ch.elvinix.florapp.domain.DomainService;
import ch.elvinix.florapp.domain.model.CoverQuality;
import ch.elvinix.florapp.domain.model.DefaultProject;
import ch.elvinix.florapp.domain.model.FormType;
import ch.elvinix.florapp.domain.model.HabitatType;
import ch.elvinix.florapp.domain.model.LandscapeStructure;
import ch.elvinix.florapp.domain.model.LocationInfo;
import ch.elvinix.florapp.domain.model.LocationPrecision;
import ch.elvinix.florapp.domain.model.LocationSource;
import ch.elvinix.florapp.domain.model.Observation;
import ch.elvinix.florapp.domain.model.Project;
import ch.elvinix.florapp.domain.model.SoilType;
import ch.elvinix.florapp.domain.model.SpeciesCompleteness;
import ch.elvinix.florapp.domain.model.Substrate;
import ch.elvinix.florapp.domain.model.Survey;
import ch.elvinix.florapp.domain.model.SurveyId;
import ch.elvinix.florapp.domain.model.SurveyType;
import ch.elvinix.florapp.infrastructure.location.LocationProvider;
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity;
import ch.elvinix.florapp.ui.activity.habitatanalysis.HabitatAnalysisActivity;
import ch.elvinix.florapp.ui.activity.habitattypes.SelectHabitatTypeActivity;
import ch.elvinix.florapp.ui.activity.landscapestructures.SelectLandscapeStructureActivity;
import ch.elvinix.florapp.ui.activity.map.MapActivity;
import ch.elvinix.florapp.ui.activity.projects.ProjectsActivity;
import ch.elvinix.florapp.ui.activity.soiltypes.SelectSoilTypeActivity;
import ch.elvinix.florapp.ui.activity.surveyobservations.SurveyObservationsActivity;
import ch.elvinix.florapp.ui.common.DisplayLogic;
import ch.elvinix.florapp.ui.common.activity.BaseActivity;
import ch.elvinix.florapp.ui.common.dialog.DialogResult;
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher;
import ch.elvinix.florapp.ui.common.fragment.SubstrateFragment;
import ch.elvinix.florapp.ui.common.view.ViewUtils;
import ch.elvinix.florapp.ui.dialog.ChangeSurveyTypeDialog;
import ch.elvinix.florapp.ui.dialog.DeleteSurveyDialog;
import ch.elvinix.florapp.ui.dialog.EditDateTimeDialog;
import ch.elvinix.florapp.ui.dialog.EditDoubleDialog;
import ch.elvinix.florapp.ui.dialog.EditHeightAndCoverDialog;
import ch.elvinix.florapp.ui.dialog.EditNumberDialog;
import ch.elvinix.florapp.ui.dialog.EditTextDialog;
import ch.elvinix.florapp.ui.dialog.LocationHintDialog;
import ch.elvinix.florapp.ui.dialog.LocationOutsideRangeDialog;
import ch.elvinix.florapp.ui.dialog.SelectCoverQualityDialog;
import ch.elvinix.florapp.ui.dialog.SelectSpeciesCompletenessDialog;
import ch.elvinix.florapp.ui.dialog.SelectSurveyCommentDialog;
import ch.elvinix.florapp.ui.dialog.SelectSurveyLocalityDescriptionDialog;
import ch.elvinix.florapp.ui.dialog.SelectSurveySurfaceDialog;
import ch.elvinix.florapp.ui.dialog.SelectSurveyTypeDialog;
import ch.elvinix.florapp.util.Compat;
import ch.elvinix.florapp.util.Strings;
import ch.elvinix.florapp.util.Util;
import ch.elvinix.florapp.util.extension.ActivityKt;
import ch.elvinix.florapp.util.extension.CoordinatesKt;
import ch.elvinix.florapp.util.extension.FragmentKt;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Started with one of the two intent factories below. The key "surveyId" is used for the intent
 * extra, for the saved instance state and for the result intent alike. Every field below is read
 * and written on the main thread by click handlers, result handlers and the location callback.
 */
public class SurveyActivity extends BaseActivity {
    /**
     * Carries no "surveyId" extra. onCreate therefore looks up SurveyId(0), and when that lookup
     * yields null it builds a new survey with state CREATED.
     */
    public static Intent getCreateIntent(Context context) {
        return new Intent(context, SurveyActivity.class);
    }

    /**
     * Opens an existing survey. onCreate reads the extra with getSerializableOrNull under the same
     * key, and saved state may later replace it.
     */
    public static Intent getIntent(Context context, SurveyId surveyId) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("surveyId", surveyId);
        return intent;
    }

    /**
     * Lets a caller read the id from the result intent, which finish fills under the same key
     * whenever the survey has an id.
     */
    public static SurveyId surveyId(Intent data) {
        return Compat.getSerializableValue(data, "surveyId", SurveyId.class);
    }

    /**
     * Inflated at the start of onCreate. Every display method writes into it, so none of them may
     * run before onCreate has set it.
     */
    private SurveyActivityBinding mBinding;
    /**
     * The substrate editor embedded in the layout. It is looked up after setContentView, and its
     * changes come back through onSubstrateChanged.
     */
    private SubstrateFragment mSubstrateFragment;
    /**
     * Built once per onCreate and bound to this activity's lifecycle. Its location callback is set
     * in onEnableGps and cleared in fixLocation.
     */
    private LocationProvider mLocationProvider;
    /**
     * Formats the survey start for display, using the full_date resource pattern and the device's
     * default locale.
     */
    private SimpleDateFormat mDateTimeFormat;
    /**
     * The project that a new survey starts with. isProjectWarningRequired asks it whether it is
     * too old.
     */
    private DefaultProject mDefaultProject;
    /**
     * Can be replaced wholesale: onEditLocation swaps in the survey returned by the map, and
     * duplicateSurvey swaps in the copy. Code must not keep its own reference to an earlier
     * instance.
     */
    private Survey mSurvey;
    /**
     * Starts VIEWED. It becomes CREATED for a new or duplicated survey, MODIFIED on the first real
     * save of a viewed survey, and DELETED after deletion. It is written to saved state so that a
     * recreated screen keeps it.
     */
    private State mState = State.VIEWED;
    /**
     * Set by accepting the project or by picking one. Once true, it keeps isProjectWarningRequired
     * false for the rest of the screen's life.
     */
    private boolean mProjectAccepted;
    /**
     * Controls the bar that offers to make the current project the default. updateProject
     * recomputes it, and the set-default and close buttons clear it.
     */
    private boolean mShowDefaultProjectHint;
    /**
     * True between a successful onEnableGps and the next fixLocation. It is not put into saved
     * state, so after recreation tracking restarts only when onCreate finds no stored location.
     */
    private boolean mTrackingEnabled;
    /**
     * The newest GPS position, tagged with source GPS. displayLocation shows it in place of the
     * stored location, but it reaches the survey only in fixLocation.
     */
    private LocationInfo mTrackingLocation;

    /**
     * Every launcher is created as a field initialiser, so it already exists before onCreate and
     * before any click can launch it. Each one pairs a dialog or screen with the handler that
     * applies its result.
     */
    private final DialogResultLauncher changeSurveyTypeAction = registerForDialogResult(
            this::onChangeSurveyType);
    /**
     * Backs the delete menu item. Only an OK result reaches deleteSurvey.
     */
    private final DialogResultLauncher confirmDeleteSurveyAction = registerForDialogResult(
            this::onConfirmDeleteSurvey);
    private final DialogResultLauncher editHerbaceousLayerHeightAndCoverAction = registerForDialogResult(
            this::onEditHerbaceousLayerHeightAndCover);
    private final DialogResultLauncher editMossLayerCoverAction = registerForDialogResult(
            this::onEditMossLayerCover);
    private final DialogResultLauncher editLichenLayerCoverAction = registerForDialogResult(
            this::onEditLichenLayerCover);
    private final DialogResultLauncher editCryptogamLayerCoverAction = registerForDialogResult(
            this::onEditCryptogamLayerCover);
    private final DialogResultLauncher editAlgaeLayerCoverAction = registerForDialogResult(
            this::onEditAlgaeLayerCover);
    private final DialogResultLauncher editLitterLayerCoverAction = registerForDialogResult(
            this::onEditLitterLayerCover);
    private final DialogResultLauncher editOpenSoilCoverAction = registerForDialogResult(
            this::onEditOpenSoilCover);
    private final DialogResultLauncher editRockCoverAction = registerForDialogResult(
            this::onEditRockCover);
    private final DialogResultLauncher editWaterCoverAction = registerForDialogResult(
            this::onEditWaterCover);
    private final DialogResultLauncher editNameAction = registerForDialogResult(
            this::onEditName);
    /**
     * Opens the project list. The chosen project goes through updateProject, which also changes
     * the accept and default-project state.
     */
    private final ActivityResultLauncher selectProjectAction = registerForActivityResult(
            this::onSelectProject);
    /**
     * Opens the map with the whole survey. The map hands back a whole survey, not only a position.
     */
    private final ActivityResultLauncher editLocationAction = registerForActivityResult(
            this::onEditLocation);
    private final ActivityResultLauncher showHabitatAnalysisAction = registerForActivityResult(
            this::onShowHabitatAnalysis);
    /**
     * Asks for location access through EnableLocationActivity. Tracking starts only on an OK
     * result.
     */
    private final ActivityResultLauncher enableGpsAction = registerForActivityResult(
            this::onEnableGps);
    private final DialogResultLauncher editTimeAction = registerForDialogResult(
            this::onEditTime);
    private final DialogResultLauncher selectSurveyTypeAction = registerForDialogResult(
            this::onSelectSurveyType);
    private final DialogResultLauncher selectSurfaceAction = registerForDialogResult(
            this::onSelectSurface);
    private final DialogResultLauncher editSurfaceAction = registerForDialogResult(
            this::onEditSurface);
    private final DialogResultLauncher editCoverAction = registerForDialogResult(
            this::onEditCover);
    private final DialogResultLauncher selectDescriptionAction = registerForDialogResult(
            this::onSelectDescription);
    private final DialogResultLauncher editDescriptionAction = registerForDialogResult(
            this::onEditDescription);
    private final DialogResultLauncher selectCommentAction = registerForDialogResult(
            this::onSelectComment);
    private final DialogResultLauncher editCommentAction = registerForDialogResult(
            this::onEditComment);
    private final DialogResultLauncher editAspectAction = registerForDialogResult(
            this::onEditAspect);
    private final DialogResultLauncher editSlopeAction = registerForDialogResult(
            this::onEditSlope);
    private final ActivityResultLauncher selectHabitatTypeAction = registerForActivityResult(
            this::onSelectHabitatType);
    private final ActivityResultLauncher selectLandscapeStructureAction = registerForActivityResult(
            this::onSelectLandscapeStructure);
    private final DialogResultLauncher editDbhAction = registerForDialogResult(
            this::onEditDbh);
    private final ActivityResultLauncher selectSoilTypeAction = registerForActivityResult(
            this::onSelectSoilType);
    private final DialogResultLauncher editPhAction = registerForDialogResult(
            this::onEditPh);
    private final DialogResultLauncher editTreeLayerHeightAndCoverAction = registerForDialogResult(
            this::onEditTreeLayerHeightAndCover);
    /**
     * The observation list returns nothing that this screen applies; its result is dropped.
     */
    private final ActivityResultLauncher editObservationsAction = registerForActivityResult(
            result -> {
            });
    private final DialogResultLauncher editShrubLayerHeightAndCoverAction = registerForDialogResult(
            this::onEditShrubLayerHeightAndCover);
    private final DialogResultLauncher editSpeciesCompletenessAction = registerForDialogResult(
            this::onEditSpeciesCompleteness);
    private final DialogResultLauncher selectCoverQualityAction = registerForDialogResult(
            this::onSelectCoverQuality);

    /**
     * All dialog and activity result handlers follow one pattern. They act only when the code is
     * RESULT_OK and the data is non-null, so a cancelled dialog leaves the survey unchanged and
     * nothing is saved.
     */
    private void onEditName(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateName(EditTextDialog.value(result.getData()));
        }
    }

    /**
     * Goes through updateProject rather than a bare setter, so picking any project also counts as
     * accepting it.
     */
    private void onSelectProject(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateProject(ProjectsActivity.project(result.getData()));
        }
    }

    /**
     * Swaps in the survey from the map before updateLocation runs. A returned survey without a
     * location, or no survey at all, leaves the current survey and tracking untouched.
     */
    private void onEditLocation(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Survey survey = MapActivity.survey(result.getData());

            if (survey != null && survey.getLocation() != null) {
                mSurvey = survey;
                updateLocation(survey.getLocation());
            }
        }
    }

    /**
     * The habitat analysis screen and the habitat type list both end in updateHabitatType, so
     * their results overwrite each other.
     */
    private void onShowHabitatAnalysis(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateHabitatType(HabitatAnalysisActivity.habitatType(result.getData()));
        }
    }

    /**
     * The callback is set before start() so that the first fix already reaches onLocation. The
     * Kotlin function type requires Unit.INSTANCE as the return value. On any other result code
     * tracking stays off, and the row keeps its earlier text.
     */
    private void onEnableGps(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            mLocationProvider.setOnLocation(location -> {
                onLocation(location);
                return Unit.INSTANCE;
            });
            mLocationProvider.start();
            mTrackingEnabled = true;
            displayLocation();
        }
    }

    /**
     * The chosen date replaces the survey start.
     */
    private void onEditTime(DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateTime(EditDateTimeDialog.date(result.getData()));
        }
    }

    /**
     * Reached both after a direct selection and after the change-type confirmation has led on to
     * the same dialog.
     */
    private void onSelectSurveyType(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateType(SelectSurveyTypeDialog.surveyType(result.getData()));
        }
    }

    /**
     * The copy dialog and the manual entry both feed updateSurface, which also hides the surface
     * error.
     */
    private void onSelectSurface(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSurface(SelectSurveySurfaceDialog.surface(result.getData()));
        }
    }

    private void onEditSurface(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSurface(EditDoubleDialog.value(result.getData()));
        }
    }

    /**
     * Cover arrives as an integer percentage from the number dialog.
     */
    private void onEditCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateCover(EditNumberDialog.value(result.getData()));
        }
    }

    /**
     * A description picked from earlier surveys goes through the same update as one typed by hand.
     */
    private void onSelectDescription(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateDescription(SelectSurveyLocalityDescriptionDialog.description(result.getData()));
        }
    }

    private void onEditDescription(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateDescription(EditTextDialog.value(result.getData()));
        }
    }

    /**
     * A comment picked from earlier surveys goes through the same update as one typed by hand.
     */
    private void onSelectComment(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateComment(SelectSurveyCommentDialog.comment(result.getData()));
        }
    }

    private void onEditComment(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateComment(EditTextDialog.value(result.getData()));
        }
    }

    /**
     * Aspect arrives as an integer in degrees.
     */
    private void onEditAspect(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateAspect(EditNumberDialog.value(result.getData()));
        }
    }

    /**
     * Slope arrives as an integer in degrees.
     */
    private void onEditSlope(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSlope(EditNumberDialog.value(result.getData()));
        }
    }

    private void onSelectHabitatType(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateHabitatType(SelectHabitatTypeActivity.habitatType(result.getData()));
        }
    }

    /**
     * Applies the landscape structure returned by the selection screen.
     */
    private void onSelectLandscapeStructure(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateLandscapeStructure(SelectLandscapeStructureActivity.landscapeStructure(
                    result.getData()));
        }
    }

    /**
     * The diameter arrives as an integer from the number dialog.
     */
    private void onEditDbh(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateDBH(EditNumberDialog.value(result.getData()));
        }
    }

    /**
     * Applies the soil type returned by the selection screen.
     */
    private void onSelectSoilType(@NotNull ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateSoilType(SelectSoilTypeActivity.getSoilType(result.getData()));
        }
    }

    /**
     * pH is kept as a Double, unlike most of the integer fields.
     */
    private void onEditPh(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updatePH(EditDoubleDialog.value(result.getData()));
        }
    }

    /**
     * Height and cover are read from one result and written together, so a single save covers
     * both.
     */
    private void onEditTreeLayerHeightAndCover(
            @NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateTreeLayerHeightAndCover(EditHeightAndCoverDialog.height(result.getData()),
                    EditHeightAndCoverDialog.cover(result.getData()));
        }
    }

    /**
     * Same flow as the tree layer, for the shrub layer fields.
     */
    private void onEditShrubLayerHeightAndCover(
            @NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateShrubLayerHeightAndCover(EditHeightAndCoverDialog.height(result.getData()),
                    EditHeightAndCoverDialog.cover(result.getData()));
        }
    }

    /**
     * Same flow as the tree layer, for the herbaceous layer fields.
     */
    private void onEditHerbaceousLayerHeightAndCover(
            @NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateHerbaceousLayerHeightAndCover(EditHeightAndCoverDialog.height(result.getData()),
                    EditHeightAndCoverDialog.cover(result.getData()));
        }
    }

    /**
     * The moss, lichen, cryptogam, algae, litter, open soil, rock and water handlers differ only
     * in the setter they reach. Each takes one integer percentage.
     */
    private void onEditMossLayerCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateMossLayerCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditLichenLayerCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateLichenLayerCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditCryptogamLayerCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateCryptogamLayerCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditAlgaeLayerCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateAlgaeLayerCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditLitterLayerCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateLitterCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditOpenSoilCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateOpenSoilCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditRockCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateRockCover(EditNumberDialog.value(result.getData()));
        }
    }

    private void onEditWaterCover(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateWaterCover(EditNumberDialog.value(result.getData()));
        }
    }

    /**
     * The completeness value comes from the selection dialog, not from free input.
     */
    private void onEditSpeciesCompleteness(
            @NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSpeciesCompleteness(SelectSpeciesCompletenessDialog.completeness(
                    result.getData()));
        }
    }

    /**
     * The cover quality comes from the selection dialog, not from free input.
     */
    private void onSelectCoverQuality(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateCoverQuality(SelectCoverQualityDialog.quality(result.getData()));
        }
    }

    /**
     * Steps run in this order: wire the views, attach the layout, find the fragment, restore
     * state, load or create the survey, start tracking if needed, then draw. Drawing comes last
     * because the display methods read mSurvey and mBinding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = SurveyActivityBinding.inflate(getLayoutInflater());

        // Only listeners are wired here. Whether a row really reacts also depends on the
        // setClickable calls in the display methods, which follow mSurvey.canEdit().
        mBinding.nameGroup.setOnClickListener(view -> onNameClick());
        mBinding.projectGroup.setOnClickListener(view -> onProjectClick());
        mBinding.acceptProject.setOnClickListener(view -> onAcceptProjectClick());
        mBinding.defaultProjectButton.setOnClickListener(view -> onSetDefaultProjectClick());
        mBinding.defaultProjectClose.setOnClickListener(view -> onCloseDefaultProjectHintClick());
        mBinding.locationGroup.setOnClickListener(view -> onLocationClick());
        mBinding.track.setOnClickListener(view -> onTrackClick());
        mBinding.fix.setOnClickListener(view -> onFixClick());
        mBinding.map.setOnClickListener(view -> onMapClick());
        mBinding.timeGroup.setOnClickListener(view -> onTimeClick());
        mBinding.typeGroup.setOnClickListener(view -> onTypeClick());
        mBinding.surfaceGroup.setOnClickListener(view -> onSurfaceClick());
        mBinding.copySurface.setOnClickListener(view -> onCopySurfaceClick());
        mBinding.coverGroup.setOnClickListener(view -> onCoverClick());
        mBinding.descriptionGroup.setOnClickListener(view -> onDescriptionClick());
        mBinding.copyDescription.setOnClickListener(view -> onCopyDescriptionClick());
        mBinding.commentGroup.setOnClickListener(view -> onCommentClick());
        mBinding.copyComment.setOnClickListener(view -> onCopyCommentClick());
        mBinding.aspectGroup.setOnClickListener(view -> onAspectClick());
        mBinding.slopeGroup.setOnClickListener(view -> onSlopeClick());
        mBinding.habitatTypeGroup.setOnClickListener(view -> onHabitatTypeClick());
        mBinding.habitatAnalysis.setOnClickListener(view -> onHabitatAnalysisClick());
        mBinding.landscapeStructureGroup.setOnClickListener(view -> onLandscapeStructureClick());
        mBinding.dbhGroup.setOnClickListener(view -> onDbhClick());
        mBinding.soilTypeGroup.setOnClickListener(view -> onSoilTypeClick());
        mBinding.phGroup.setOnClickListener(view -> onPHClick());
        mBinding.treeLayerGroup.setOnClickListener(view -> onTreeLayerClick());
        mBinding.shrubLayerGroup.setOnClickListener(view -> onShrubLayerClick());
        mBinding.herbaceousLayerGroup.setOnClickListener(view -> onHerbaceousLayerClick());
        mBinding.mossLayerGroup.setOnClickListener(view -> onMossLayerClick());
        mBinding.lichenLayerGroup.setOnClickListener(view -> onLichenLayerClick());
        mBinding.cryptogamLayerGroup.setOnClickListener(view -> onCryptogamLayerClick());
        mBinding.algaeLayerGroup.setOnClickListener(view -> onAlgaeLayerClick());
        mBinding.litterGroup.setOnClickListener(view -> onLitterClick());
        mBinding.openSoilGroup.setOnClickListener(view -> onOpenSoilClick());
        mBinding.rockGroup.setOnClickListener(view -> onRockClick());
        mBinding.waterGroup.setOnClickListener(view -> onWaterClick());
        mBinding.completenessGroup.setOnClickListener(view -> onSpeciesCompletenessClick());
        mBinding.coverQualityGroup.setOnClickListener(view -> onCoverQualityClick());
        mBinding.observations.setOnClickListener(view -> onObservationsClick());

        // Must come before findFragmentById, because the substrate fragment is declared in this
        // layout and is only attached once the layout is set.
        setContentView(mBinding.getRoot());
        // The up arrow is handled in onOptionsItemSelected through the back dispatcher.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSubstrateFragment = (SubstrateFragment)
                getSupportFragmentManager().findFragmentById(R.id.substrate_fragment);
        // Registered before any display call, so substrate edits are wired by the time
        // displaySubstrate first fills the fragment.
        mSubstrateFragment.setOnChanged(this::onSubstrateChanged);

        // Null for getCreateIntent. The saved state below may still supply an id.
        SurveyId surveyId = Compat.getSerializableOrNull(getIntent(), "surveyId", SurveyId.class);

        // Created on every onCreate, including after recreation; tracking only starts once
        // onEnableGps sees an OK result.
        mLocationProvider = new LocationProvider(this, this.getLifecycle());

        mDateTimeFormat = new SimpleDateFormat(getString(R.string.full_date),
                Locale.getDefault());

        // The saved id wins over the intent's. For a created survey the intent had no id, so the
        // saved id lets recreation reload the same record instead of building another new one.
        if (savedInstanceState != null) {
            mState = Compat.getSerializableValue(savedInstanceState, "state", State.class);
            mProjectAccepted = savedInstanceState.getBoolean("projectAccepted");
            mShowDefaultProjectHint = savedInstanceState.getBoolean("showDefaultProjectHint", false);
            surveyId = Compat.getSerializableOrNull(savedInstanceState, "surveyId",
                    SurveyId.class);
        }

        DomainService domainService = DependencyProvider.domainService(this);

        // A missing id becomes SurveyId(0). The survey is then created below only if this lookup
        // yields null.
        mSurvey = domainService.survey(ObjectUtils.defaultIfNull(surveyId, new SurveyId(0)));

        // The default project is read for new surveys, and read again when such a survey is
        // recreated. For other surveys mDefaultProject stays null, so isProjectWarningRequired()
        // is false for them.
        if (savedInstanceState != null && savedInstanceState.getBoolean("defaultProjectLoaded")) {
            mDefaultProject = domainService.defaultSurveyProject();
        }

        // The creation branch: it runs on first entry through getCreateIntent, or whenever the id
        // yields no survey.
        if (mSurvey == null) {
            Preferences prefs = Preferences.instance(this);
            mDefaultProject = domainService.defaultSurveyProject();
            // CREATED sets the create title, hides the duplicate item and lets finish return
            // RESULT_OK.
            mState = State.CREATED;

            // The lichens form fixes type BASIC_SPECIES_LIST and a surface of 10.0 m². The normal
            // form takes the type last chosen in updateType, as stored in preferences.
            if (prefs.getSpecialLichensFormEnabled()) {
                mSurvey = new Survey(FormType.LICHENS);
                mSurvey.setProject(
                        mDefaultProject != null ? mDefaultProject.getProject() : null);
                mSurvey.setType(SurveyType.BASIC_SPECIES_LIST);
                mSurvey.setSurface(10.0);
            } else {
                mSurvey = new Survey(FormType.NORMAL);
                mSurvey.setProject(
                        mDefaultProject != null ? mDefaultProject.getProject() : null);
                mSurvey.setType(prefs.getLastSurveyType());
            }

            // Persisted at once, as far as saveSurvey finds the new survey dirty. Several actions,
            // such as onMapClick and onHabitatAnalysisClick, do nothing while getId() is null.
            saveSurvey();
        }

        // A survey with no stored location asks for GPS straight away. One that already has a
        // location keeps it until the user taps track.
        if (mSurvey.getLocation() == null) {
            trackLocation();
        }

        // Draws every row once state and survey are settled, including the visibility of the
        // form-specific groups.
        displaySurvey();
    }

    /**
     * Tracking state is not written here, so a recreated screen relies on onCreate to decide
     * whether to track again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("state", mState);
        outState.putBoolean("projectAccepted", mProjectAccepted);
        outState.putBoolean("showDefaultProjectHint", mShowDefaultProjectHint);
        // Stores only whether a default project had been loaded. onCreate reads that default again
        // from the domain service, so it is fresh rather than restored.
        outState.putBoolean("defaultProjectLoaded", mDefaultProject != null);
        // The current survey's id, which after duplicateSurvey belongs to the copy, so recreation
        // reloads that record.
        outState.putSerializable("surveyId", mSurvey.getId());
    }

    /**
     * Before closing, the last tracked position is committed, if there is one. When the stored
     * location of an undeleted survey is not accepted, a dialog is shown and the method returns without calling
     * super.finish(), so the screen stays open. The result is set only for a survey with an id.
     * DELETED returns code 1, CREATED or MODIFIED return RESULT_OK, and VIEWED sets no result
     * here.
     */
    @Override
    public void finish() {
        // A position tracked but not yet fixed is committed before leaving, so it is not lost.
        if (canFixLocation()) {
            fixLocation();
        }

        // Checked after the fix above, so a just-committed GPS position is validated too. A
        // deleted survey skips the check and always closes.
        if (mState != State.DELETED && mSurvey.getLocation() != null &&
                !mSurvey.getLocation().isAcceptedLocation()) {
            new LocationOutsideRangeDialog().show(this);
            return;
        }

        if (mSurvey.getId() != null) {
            Intent intent = new Intent();
            intent.putExtra("surveyId", mSurvey.getId());

            // Callers tell a deletion apart from an edit by RESULT_FIRST_USER, not by RESULT_OK.
            if (mState == State.DELETED) {
                setResult(RESULT_FIRST_USER, intent);
            } else if (mState == State.CREATED || mState == State.MODIFIED) {
                setResult(RESULT_OK, intent);
            }
        }

        // Reached only once the location check has passed or the survey was deleted.
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Duplicating needs a saved survey that is not new and has both type and surface. For
        // example, a freshly created survey hides the item even when both values are filled.
        boolean canDuplicate = mState != State.CREATED && mSurvey.getType() != null &&
                mSurvey.getSurface() != null;

        menu.findItem(R.id.duplicate).setVisible(canDuplicate);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Routed through the back dispatcher, so any registered back callbacks run just as for the
        // system back action.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();

            return true;
        } else if (id == R.id.duplicate) {
            duplicateSurvey();

            return true;
        } else if (id == R.id.delete) {
            // Deletion only happens after the confirmation dialog returns OK, in
            // onConfirmDeleteSurvey.
            confirmDeleteSurveyAction.launch(new DeleteSurveyDialog());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the text dialog pre-filled with the current name; the result comes back in onEditName.
     */
    private void onNameClick() {
        editNameAction.launch(new EditTextDialog(R.string.survey_name, mSurvey.getName(), false,
                0, 50));
    }

    /**
     * Opens the project list; the chosen project comes back in onSelectProject.
     */
    private void onProjectClick() {
        Intent intent = ProjectsActivity.intent(this);

        selectProjectAction.launch(intent);
    }

    /**
     * Rewrites the default survey project only when the current default is the very project of
     * this survey. In every case it marks the project accepted, which hides the warning and the
     * accept button in displayProject.
     */
    private void onAcceptProjectClick() {
        DomainService domainService = DependencyProvider.domainService(this);

        DefaultProject defaultProject = domainService.defaultSurveyProject();

        if (defaultProject != null && defaultProject.getProject().equals(mSurvey.getProject())) {
            domainService.setDefaultSurveyProject(mSurvey.getProject());
        }

        mProjectAccepted = true;

        displayProject();
    }

    /**
     * Makes the survey's project, which may be null, the default survey project and hides the
     * hint.
     */
    private void onSetDefaultProjectClick() {
        DependencyProvider.domainService(this).setDefaultSurveyProject(mSurvey.getProject());

        mShowDefaultProjectHint = false;

        displayProject();

        // A null project means the default project, so its resource label is used in the message.
        String projectName = mSurvey.getProject() == null
                ? getString(R.string.default_projects_default)
                : mSurvey.getProject().getName();

        // The {project} placeholder in the resource string is replaced by the name worked out
        // above.
        String message = getString(R.string.survey_project_default_set)
                .replace("{project}", projectName);

        ActivityKt.showSnackbar(this, message, Snackbar.LENGTH_LONG);
    }

    /**
     * Hides the default-project hint without changing any stored default.
     */
    private void onCloseDefaultProjectHintClick() {
        mShowDefaultProjectHint = false;

        displayProject();
    }

    /**
     * Tapping the row only shows a hint. Location changes go through the track, fix and map
     * buttons.
     */
    private void onLocationClick() {
        new LocationHintDialog().show(this);
    }

    /**
     * Asks for location access; tracking itself starts in onEnableGps.
     */
    private void onTrackClick() {
        trackLocation();
    }

    /**
     * Commits the tracked position now and ends tracking.
     */
    private void onFixClick() {
        fixLocation();
    }

    /**
     * Needs a saved survey. A pending GPS fix is committed first, so the map receives the newest
     * position and tracking is stopped.
     */
    private void onMapClick() {
        if (mSurvey.getId() != null) {
            if (canFixLocation()) {
                fixLocation();
            }

            Intent intent = MapActivity.intent(this, mSurvey);

            editLocationAction.launch(intent);
        }
    }

    /**
     * Opens the date and time dialog with the current start; the result comes back in onEditTime.
     */
    private void onTimeClick() {
        editTimeAction.launch(new EditDateTimeDialog(EditDateTimeDialog.Context.SURVEY,
                mSurvey.getStart()));
    }

    /**
     * hasObservations is true only for a saved survey whose observation list is not empty.
     * canEditType then chooses between opening the type list directly and asking first.
     */
    private void onTypeClick() {
        boolean hasObservations = mSurvey.getId() != null &&
                !DependencyProvider.domainService(this).observations(mSurvey.getId()).isEmpty();

        if (mSurvey.canEditType(hasObservations)) {
            selectSurveyTypeAction.launch(new SelectSurveyTypeDialog());
        } else {
            changeSurveyTypeAction.launch(new ChangeSurveyTypeDialog());
        }
    }

    /**
     * Only the OK code matters here; no data is read from the confirmation.
     */
    private void onChangeSurveyType(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK) {
            confirmEditType();
        }
    }

    /**
     * The dialog starts from the current surface, which may be null, and returns a Double in m².
     */
    private void onSurfaceClick() {
        editSurfaceAction.launch(new EditDoubleDialog.Builder()
                .title(R.string.survey_surface)
                .unit(R.string.survey_m2)
                .value(mSurvey.getSurface())
                .create());
    }

    /**
     * Offers surfaces from other surveys instead of a typed value.
     */
    private void onCopySurfaceClick() {
        selectSurfaceAction.launch(new SelectSurveySurfaceDialog());
    }

    /**
     * The allowed range is the integer range Survey.coverRange, passed as start and inclusive end.
     */
    private void onCoverClick() {
        editCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_cover)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getCover())
                .create());
    }

    /**
     * Opens the text dialog with the current description; the result comes back in
     * onEditDescription.
     */
    private void onDescriptionClick() {
        editDescriptionAction.launch(new EditTextDialog(R.string.survey_description,
                mSurvey.getDescription(), true));
    }

    /**
     * Offers descriptions from other surveys instead of typed text.
     */
    private void onCopyDescriptionClick() {
        selectDescriptionAction.launch(new SelectSurveyLocalityDescriptionDialog());
    }

    /**
     * Opens the text dialog with the current comment; the result comes back in onEditComment.
     */
    private void onCommentClick() {
        editCommentAction.launch(new EditTextDialog(R.string.survey_comment,
                mSurvey.getComment(), true));
    }

    /**
     * Offers comments from other surveys instead of typed text.
     */
    private void onCopyCommentClick() {
        selectCommentAction.launch(new SelectSurveyCommentDialog());
    }

    /**
     * Adds a hint string to the dialog and limits input to Survey.aspectRange.
     */
    private void onAspectClick() {
        editAspectAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_aspect)
                .unit(R.string.survey_degrees)
                .hint(R.string.survey_aspect_hint)
                .range(Survey.Companion.getAspectRange().getStart(),
                        Survey.Companion.getAspectRange().getEndInclusive())
                .value(mSurvey.getAspect())
                .create());
    }

    /**
     * Limits input to Survey.slopeRange.
     */
    private void onSlopeClick() {
        editSlopeAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_slope)
                .unit(R.string.survey_degrees)
                .range(Survey.Companion.getSlopeRange().getStart(),
                        Survey.Companion.getSlopeRange().getEndInclusive())
                .value(mSurvey.getSlope())
                .create());
    }

    /**
     * Opens the habitat type list; the chosen type comes back in onSelectHabitatType.
     */
    private void onHabitatTypeClick() {
        Intent intent = SelectHabitatTypeActivity.intent(this);

        selectHabitatTypeAction.launch(intent);
    }

    /**
     * Works only for a saved survey, because the analysis screen gets the survey id.
     */
    private void onHabitatAnalysisClick() {
        if (mSurvey.getId() != null) {
            Intent intent = HabitatAnalysisActivity.intent(this, mSurvey.getId(), true);

            showHabitatAnalysisAction.launch(intent);
        }
    }

    /**
     * Called by the fragment on each edit. Its redraw passes the stored substrate back into the
     * fragment through displaySubstrate.
     */
    private Unit onSubstrateChanged(Substrate substrate) {
        mSurvey.setSubstrate(substrate);
        saveSurvey();

        displaySurvey();

        return null;
    }

    /**
     * Opens the landscape structure list; the result comes back in onSelectLandscapeStructure.
     */
    private void onLandscapeStructureClick() {
        Intent intent = SelectLandscapeStructureActivity.intent(this);

        selectLandscapeStructureAction.launch(intent);
    }

    /**
     * Bounds come from Observation.dbhRange, and the dialog uses the observation strings, while
     * the stored value belongs to the survey.
     */
    private void onDbhClick() {
        editDbhAction.launch(new EditNumberDialog.Builder()
                .title(R.string.observation_dbh)
                .unit(R.string.observation_dbh_unit)
                .range(Observation.Companion.getDbhRange().getStart(),
                        Observation.Companion.getDbhRange().getEndInclusive())
                .value(mSurvey.getTreeDiameterAtBreastHeight())
                .create());
    }

    /**
     * Opens the soil type list; the result comes back in onSelectSoilType.
     */
    private void onSoilTypeClick() {
        Intent intent = SelectSoilTypeActivity.getIntent(this);

        selectSoilTypeAction.launch(intent);
    }

    /**
     * The pH bounds are Doubles cut to ints by intValue(), so a bound such as 3.5 would be passed
     * as 3.
     */
    private void onPHClick() {
        editPhAction.launch(new EditDoubleDialog.Builder()
                .title(R.string.survey_ph)
                .range(Survey.Companion.getPhRange().getStart().intValue(),
                        Survey.Companion.getPhRange().getEndInclusive().intValue())
                .value(mSurvey.getPH())
                .create());
    }

    /**
     * The dialog is given both current values, either of which may be null, and returns both.
     */
    private void onTreeLayerClick() {
        editTreeLayerHeightAndCoverAction.launch(new EditHeightAndCoverDialog(
                R.string.survey_tree_layer, mSurvey.getTreeLayerHeight(),
                mSurvey.getTreeLayerCover()));
    }

    /**
     * Same dialog as the tree layer, for the shrub layer values.
     */
    private void onShrubLayerClick() {
        editShrubLayerHeightAndCoverAction.launch(new EditHeightAndCoverDialog(
                R.string.survey_shrub_layer, mSurvey.getShrubLayerHeight(),
                mSurvey.getShrubLayerCover()));
    }

    /**
     * Same dialog as the tree layer, for the herbaceous layer values.
     */
    private void onHerbaceousLayerClick() {
        editHerbaceousLayerHeightAndCoverAction.launch(new EditHeightAndCoverDialog(
                R.string.survey_herbaceous_layer, mSurvey.getHerbaceousLayerHeight(),
                mSurvey.getHerbaceousLayerCover()));
    }

    /**
     * This and the seven handlers after it open the same number dialog with Survey.coverRange and
     * the percent unit; only the title and the starting value differ.
     */
    private void onMossLayerClick() {
        editMossLayerCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_moss_layer)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getMossLayerCover())
                .create());
    }

    private void onLichenLayerClick() {
        editLichenLayerCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_lichen_layer)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getLichenLayerCover())
                .create());
    }

    private void onCryptogamLayerClick() {
        editCryptogamLayerCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_cryptogam_layer)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getCryptogamLayerCover())
                .create());
    }

    private void onAlgaeLayerClick() {
        editAlgaeLayerCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_algae_layer)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getAlgaeLayerCover())
                .create());
    }

    private void onLitterClick() {
        editLitterLayerCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_litter)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getLitterCover())
                .create());
    }

    private void onOpenSoilClick() {
        editOpenSoilCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_open_soil)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getOpenSoilCover())
                .create());
    }

    private void onRockClick() {
        editRockCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_rock)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getRockCover())
                .create());
    }

    private void onWaterClick() {
        editWaterCoverAction.launch(new EditNumberDialog.Builder()
                .title(R.string.survey_water)
                .unit(R.string.survey_percent)
                .range(Survey.Companion.getCoverRange().getStart(),
                        Survey.Companion.getCoverRange().getEndInclusive())
                .value(mSurvey.getWaterCover())
                .create());
    }

    /**
     * Opens the completeness selection dialog; the result comes back in onEditSpeciesCompleteness.
     */
    private void onSpeciesCompletenessClick() {
        editSpeciesCompletenessAction.launch(new SelectSpeciesCompletenessDialog());
    }

    /**
     * Opens the cover quality selection dialog; the result comes back in onSelectCoverQuality.
     */
    private void onCoverQualityClick() {
        selectCoverQualityAction.launch(new SelectCoverQualityDialog());
    }

    /**
     * A pending fix is committed first, so canEditObservations judges the location that will
     * actually be stored.
     */
    private void onObservationsClick() {
        if (canFixLocation()) {
            fixLocation();
        }

        List<Survey.Error> errors = new ArrayList<>();

        // canEditObservations runs first and fills errors even when a later condition fails. An
        // outdated default project also blocks the observation list.
        if (mSurvey.canEditObservations(errors) && mSurvey.getId() != null &&
                !isProjectWarningRequired()) {
            Intent intent = SurveyObservationsActivity.getIntent(this, mSurvey.getId());

            editObservationsAction.launch(intent);
        }

        // Called even when nothing is wrong, so error labels from an earlier attempt are hidden
        // again.
        showErrors(errors);
    }

    /**
     * Each fix replaces the previous one and only refreshes the location row; nothing is saved
     * here.
     */
    private void onLocation(Location location) {
        mTrackingLocation = CoordinatesKt.toLocationInfo(location, LocationSource.GPS);

        displayLocation();
    }

    /**
     * Only the OK code triggers deletion.
     */
    private void onConfirmDeleteSurvey(@NotNull DialogResult result) {
        if (result.getCode() == RESULT_OK) {
            deleteSurvey();
        }
    }

    /**
     * All update methods follow this order: set the value, save, redraw. Redrawing after the save
     * means the screen shows the state just written.
     */
    private void updateName(String name) {
        mSurvey.setName(name);

        saveSurvey();
        displaySurvey();
    }

    /**
     * Accepting is set before the hint is worked out, and the hint compares the new project with
     * the default survey project.
     */
    public void updateProject(Project project) {
        mProjectAccepted = true;

        mSurvey.setProject(project);
        mShowDefaultProjectHint = isDefaultProjectHintRequired();

        saveSurvey();
        displaySurvey();
    }

    /**
     * fixLocation runs first, commits any pending GPS fix and stops tracking, and then the given
     * location overwrites it. Example: tracking holds fix A and the map returns B, so A is saved,
     * then B replaces it and is saved, and B is what remains.
     */
    public void updateLocation(LocationInfo location) {
        fixLocation();
        mSurvey.setLocation(location);
        saveSurvey();
        displayLocation();
        // A location is now present, so an earlier missing-location error is hidden.
        mBinding.locationError.setVisibility(View.GONE);
    }

    private void updateTime(Date time) {
        mSurvey.setStart(time);
        saveSurvey();
        displaySurvey();
    }

    /**
     * Reached only after the user confirmed in the change-type dialog.
     */
    private void confirmEditType() {
        selectSurveyTypeAction.launch(new SelectSurveyTypeDialog());
    }

    /**
     * Also becomes the starting type for the next new survey with the normal form, through the
     * preference read in onCreate.
     */
    private void updateType(SurveyType type) {
        mSurvey.setType(type);
        saveSurvey();

        Preferences.instance(this).setLastSurveyType(type);

        displaySurvey();
        // The missing-type error shown by showErrors is hidden once a type is set.
        mBinding.typeError.setVisibility(View.GONE);
    }

    /**
     * Both the copy dialog and manual entry end here, and both hide the missing-surface error.
     */
    private void updateSurface(Double surface) {
        mSurvey.setSurface(surface);
        saveSurvey();
        displaySurvey();
        mBinding.surfaceError.setVisibility(View.GONE);
    }

    private void updateCover(Integer cover) {
        mSurvey.setCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateDescription(String description) {
        mSurvey.setDescription(description);
        saveSurvey();
        displaySurvey();
    }

    private void updateComment(String comment) {
        mSurvey.setComment(comment);
        saveSurvey();
        displaySurvey();
    }

    private void updateAspect(Integer aspect) {
        mSurvey.setAspect(aspect);
        saveSurvey();
        displaySurvey();
    }

    private void updateSlope(Integer slope) {
        mSurvey.setSlope(slope);
        saveSurvey();
        displaySurvey();
    }

    /**
     * Fed by both the habitat type list and the habitat analysis, so the most recent of them wins.
     */
    private void updateHabitatType(HabitatType habitatType) {
        mSurvey.setHabitatType(habitatType);
        saveSurvey();
        displaySurvey();
    }

    private void updateLandscapeStructure(LandscapeStructure landscapeStructure) {
        mSurvey.setLandscapeStructure(landscapeStructure);
        saveSurvey();
        displaySurvey();
    }

    private void updateDBH(Integer diameter) {
        mSurvey.setTreeDiameterAtBreastHeight(diameter);
        saveSurvey();
        displaySurvey();
    }

    private void updateSoilType(SoilType soilType) {
        mSurvey.setSoilType(soilType);
        saveSurvey();
        displaySurvey();
    }

    private void updatePH(Double ph) {
        mSurvey.setPH(ph);
        saveSurvey();
        displaySurvey();
    }

    /**
     * Both setters run before the one save, so the record never holds the new height with the old
     * cover.
     */
    private void updateTreeLayerHeightAndCover(Integer height, Integer cover) {
        mSurvey.setTreeLayerHeight(height);
        mSurvey.setTreeLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateShrubLayerHeightAndCover(Integer height, Integer cover) {
        mSurvey.setShrubLayerHeight(height);
        mSurvey.setShrubLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateHerbaceousLayerHeightAndCover(Integer height, Integer cover) {
        mSurvey.setHerbaceousLayerHeight(height);
        mSurvey.setHerbaceousLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateMossLayerCover(Integer cover) {
        mSurvey.setMossLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateLichenLayerCover(Integer cover) {
        mSurvey.setLichenLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateCryptogamLayerCover(Integer cover) {
        mSurvey.setCryptogamLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateAlgaeLayerCover(Integer cover) {
        mSurvey.setAlgaeLayerCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateLitterCover(Integer cover) {
        mSurvey.setLitterCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateOpenSoilCover(Integer cover) {
        mSurvey.setOpenSoilCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateRockCover(Integer cover) {
        mSurvey.setRockCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateWaterCover(Integer cover) {
        mSurvey.setWaterCover(cover);
        saveSurvey();
        displaySurvey();
    }

    private void updateSpeciesCompleteness(SpeciesCompleteness completeness) {
        mSurvey.setSpeciesCompleteness(completeness);
        saveSurvey();
        displaySurvey();
    }

    private void updateCoverQuality(CoverQuality quality) {
        mSurvey.setCoverQuality(quality);
        saveSurvey();
        displaySurvey();
    }

    /**
     * DELETED is set before finish, so finish skips the location check and returns
     * RESULT_FIRST_USER. canFixLocation is then false, so no tracked fix is written to the deleted
     * record. A survey without an id stays open.
     */
    private void deleteSurvey() {
        if (mSurvey.getId() != null) {
            mState = State.DELETED;

            DependencyProvider.domainService(this).deleteSurvey(mSurvey.getId());

            finish();
        }
    }

    /**
     * Redraws every row from mSurvey. It runs after almost every change, so each display method
     * must cope with any field being null.
     */
    private void displaySurvey() {
        displayTitle();
        displayName();
        displayProject();
        displayLocation();
        displayTime();
        displayType();
        displaySurface();
        displayCover();
        displayDescription();
        displayComment();
        displayAspect();
        displaySlope();
        displayHabitatType();
        displaySubstrate();
        displayLandscapeStructure();
        displayDBH();
        displaySoilType();
        displayPH();
        displayTreeLayerHeightAndCover();
        displayShrubLayerHeightAndCover();
        displayHerbaceousLayerHeightAndCover();
        displayMossLayerCover();
        displayLichenLayerCover();
        displayCryptogamLayerCover();
        displayAlgaeLayerCover();
        displayLitterCover();
        displayOpenSoilCover();
        displayRockCover();
        displayWaterCover();
        displaySpeciesCompleteness();
        displayCoverQuality();

        // Soil, covers, layer heights and quality groups show only for the normal form. The
        // lichens form hides them as whole groups, whatever their rows say.
        int advancedVisibility =
                mSurvey.getFormType() == FormType.NORMAL ? View.VISIBLE : View.GONE;

        mBinding.soilGroup.setVisibility(advancedVisibility);
        mBinding.coversGroup.setVisibility(advancedVisibility);
        mBinding.heightAndCoverGroup.setVisibility(advancedVisibility);
        mBinding.qualityGroup.setVisibility(advancedVisibility);

        // Lets onPrepareOptionsMenu work out again whether duplication is possible.
        invalidateMenu();
    }

    /**
     * CREATED takes precedence over canEdit, so a new survey always shows the create title.
     */
    public void displayTitle() {
        if (mState == State.CREATED) {
            getSupportActionBar().setTitle(R.string.survey_create_title);
        } else if (mSurvey.canEdit()) {
            getSupportActionBar().setTitle(R.string.survey_edit_title);
        } else {
            getSupportActionBar().setTitle(R.string.survey_view_title);
        }
    }

    /**
     * A null name is shown as a dash. Editing is enabled only when canEdit allows it.
     */
    private void displayName() {
        mBinding.nameGroup.setClickable(mSurvey.canEdit());
        mBinding.name.setText(mSurvey.getName() == null ? "—" : mSurvey.getName());
    }

    /**
     * A null project is shown under the default-projects label with no hierarchy. The hierarchy
     * line is also hidden when DisplayLogic returns a blank string.
     */
    private void displayProject() {
        mBinding.projectGroup.setClickable(mSurvey.canEdit());

        Project project = mSurvey.getProject();

        if (project == null) {
            mBinding.project.setText(R.string.projects_default);
            mBinding.hierarchy.setVisibility(View.GONE);
        } else {
            mBinding.project.setText(project.getName());

            String hierarchy = DisplayLogic.projectsHierarchy(this, project, false);

            if (StringUtils.isBlank(hierarchy)) {
                mBinding.hierarchy.setVisibility(View.GONE);
            } else {
                mBinding.hierarchy.setText(hierarchy);
                mBinding.hierarchy.setVisibility(View.VISIBLE);
            }
        }

        // The warning and the accept button share one condition; the default-project hint is shown
        // independently of them.
        boolean isProjectWarningRequired = isProjectWarningRequired();

        mBinding.projectWarning.setVisibility(isProjectWarningRequired ? View.VISIBLE : View.GONE);
        mBinding.acceptProject.setVisibility(isProjectWarningRequired ? View.VISIBLE : View.GONE);
        mBinding.defaultProjectGroup.setVisibility(
                mShowDefaultProjectHint ? View.VISIBLE : View.GONE);
    }

    /**
     * A tracked position wins over the stored one. While tracking without a fix the row says it is
     * waiting and the fix button stays hidden. Once a fix exists, fix is offered. When not
     * tracking on an editable survey, track is offered.
     */
    private void displayLocation() {
        LocationInfo location = mTrackingLocation != null ? mTrackingLocation :
                mSurvey.getLocation();
        boolean hasLocation = location != null;
        boolean showTrack = !mTrackingEnabled && mSurvey.canEdit();
        boolean showFix = mTrackingEnabled && hasLocation;

        mBinding.locationGroup.setClickable(mSurvey.canEdit());

        if (hasLocation) {
            Preferences prefs = Preferences.instance(this);
            // A position chosen on the map is always shown to the meter; other sources use the
            // precision from preferences.
            LocationPrecision precision = location.getSource() == LocationSource.MAP
                    ? LocationPrecision.METER
                    : prefs.getLocationPrecision();
            String text = Util.formatLocationWithAccuracy(location, precision,
                    prefs.getWgs84());

            mBinding.location.setText(text);
        } else if (mTrackingEnabled) {
            mBinding.location.setText(R.string.observation_waiting_for_fix);
        } else if (mSurvey.canEdit()) {
            mBinding.location.setText(R.string.observation_location_deactivated);
        } else {
            mBinding.location.setText("—");
        }

        // At most one of the three hints is visible: none when read-only, then tracking, fixed or
        // manual in that priority.
        if (!mSurvey.canEdit()) {
            displayLocationHint(null);
        } else if (mTrackingEnabled) {
            displayLocationHint(mBinding.tracking);
        } else if (hasLocation) {
            displayLocationHint(mBinding.fixed);
        } else {
            displayLocationHint(mBinding.manual);
        }

        mBinding.track.setVisibility(showTrack ? View.VISIBLE : View.GONE);
        mBinding.fix.setVisibility(showFix ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing null hides all three hints. Views are compared by identity with the binding's
     * fields.
     */
    private void displayLocationHint(View view) {
        mBinding.tracking.setVisibility(mBinding.tracking == view ? View.VISIBLE : View.GONE);
        mBinding.fixed.setVisibility(mBinding.fixed == view ? View.VISIBLE : View.GONE);
        mBinding.manual.setVisibility(mBinding.manual == view ? View.VISIBLE : View.GONE);
    }

    /**
     * Formats the survey start with the pattern built in onCreate.
     */
    private void displayTime() {
        mBinding.timeGroup.setClickable(mSurvey.canEdit());

        mBinding.time.setText(mDateTimeFormat.format(mSurvey.getStart()));
    }

    /**
     * The type row is hidden entirely when the survey does not allow viewing the type. The
     * description line only shows once a type is set.
     */
    private void displayType() {
        if (mSurvey.canViewType()) {
            mBinding.typeGroup.setClickable(mSurvey.canEdit());
            mBinding.typeGroup.setVisibility(View.VISIBLE);

            SurveyType type = mSurvey.getType();

            if (type == null) {
                mBinding.type.setText("—");
                mBinding.typeDescription.setVisibility(View.GONE);
            } else {
                mBinding.type.setText(Strings.surveyType(this, type));
                mBinding.typeDescription.setVisibility(View.VISIBLE);
                mBinding.typeDescription.setText(Strings.surveyTypeDescription(this, type));
            }
        } else {
            mBinding.typeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The copy button needs both edit rights and at least one earlier surface known to the domain
     * service.
     */
    private void displaySurface() {
        if (mSurvey.canViewSurface()) {
            boolean showCopySurface = mSurvey.canEdit() &&
                    DependencyProvider.domainService(this).hasSurveySurfaces();

            mBinding.surfaceGroup.setClickable(mSurvey.canEdit());
            mBinding.surfaceGroup.setVisibility(View.VISIBLE);
            mBinding.surface.setText(formatNumber(mSurvey.getSurface(), R.string.survey_m2));
            mBinding.copySurface.setVisibility(showCopySurface ? View.VISIBLE : View.GONE);
        } else {
            mBinding.surfaceGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The cover row is hidden entirely when the survey does not allow viewing cover.
     */
    private void displayCover() {
        if (mSurvey.canViewCover()) {
            mBinding.coverGroup.setClickable(mSurvey.canEdit());
            mBinding.coverGroup.setVisibility(View.VISIBLE);
            mBinding.cover.setText(formatNumber(mSurvey.getCover(), R.string.survey_percent));
        } else {
            mBinding.coverGroup.setVisibility(View.GONE);
        }
    }

    /**
     * defaultIfEmpty turns only null and "" into a dash, so a description of spaces is shown as it
     * is.
     */
    private void displayDescription() {
        boolean showCopyDescription = mSurvey.canEdit() &&
                DependencyProvider.domainService(this).hasSurveyLocalityDescriptions();

        mBinding.descriptionGroup.setClickable(mSurvey.canEdit());
        mBinding.description.setText(StringUtils.defaultIfEmpty(mSurvey.getDescription(), "—"));
        mBinding.copyDescription.setVisibility(showCopyDescription ? View.VISIBLE : View.GONE);
    }

    /**
     * The copy button needs both edit rights and earlier comments known to the domain service.
     */
    private void displayComment() {
        boolean showCopyComment = mSurvey.canEdit() &&
                DependencyProvider.domainService(this).hasSurveyComments();

        mBinding.commentGroup.setClickable(mSurvey.canEdit());
        mBinding.comment.setText(StringUtils.defaultIfEmpty(mSurvey.getComment(), "—"));
        mBinding.copyComment.setVisibility(showCopyComment ? View.VISIBLE : View.GONE);
    }

    /**
     * The aspect row is hidden entirely when the survey does not allow viewing it.
     */
    private void displayAspect() {
        if (mSurvey.canViewAspect()) {
            mBinding.aspectGroup.setClickable(mSurvey.canEdit());
            mBinding.aspectGroup.setVisibility(View.VISIBLE);
            mBinding.aspect.setText(formatNumber(mSurvey.getAspect(), R.string.survey_degrees));
        } else {
            mBinding.aspectGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The slope row is hidden entirely when the survey does not allow viewing it.
     */
    private void displaySlope() {
        if (mSurvey.canViewSlope()) {
            mBinding.slopeGroup.setClickable(mSurvey.canEdit());
            mBinding.slopeGroup.setVisibility(View.VISIBLE);
            mBinding.slope.setText(formatNumber(mSurvey.getSlope(), R.string.survey_degrees));
        } else {
            mBinding.slopeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * The analysis button follows edit rights only; onHabitatAnalysisClick still needs an id.
     */
    private void displayHabitatType() {
        mBinding.habitatTypeGroup.setClickable(mSurvey.canEdit());
        mBinding.habitatAnalysis.setVisibility(mSurvey.canEdit() ? View.VISIBLE : View.GONE);

        HabitatType habitatType = mSurvey.getHabitatType();

        if (habitatType == null) {
            mBinding.habitatTypeName.setText("—");
            mBinding.habitatTypeNameAltName.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder(
                    habitatType.getDisplayId() + " " + habitatType.getName());

            // Only the display id is bold. For an id of 4 characters, characters 0 to 3 are bold,
            // and the space and the name stay plain.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, habitatType.getDisplayId().length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mBinding.habitatTypeName.setText(text);
            mBinding.habitatTypeNameAltName.setVisibility(View.VISIBLE);
            mBinding.habitatTypeNameAltName.setText(habitatType.getAltName());
        }
    }

    /**
     * Read-only is set before the substrate is passed in, so the fragment shows the value in the
     * right mode.
     */
    private void displaySubstrate() {
        if (mSurvey.canViewSubstrate()) {
            mSubstrateFragment.setReadOnly(!mSurvey.canEdit());
            mSubstrateFragment.setSubstrate(mSurvey.getSubstrate());

            FragmentKt.setVisible(mSubstrateFragment, true);
        } else {
            FragmentKt.setVisible(mSubstrateFragment, false);
        }
    }

    private void displayLandscapeStructure() {
        if (mSurvey.canViewLandscapeStructure()) {
            mBinding.landscapeStructureGroup.setClickable(mSurvey.canEdit());
            mBinding.landscapeStructureGroup.setVisibility(View.VISIBLE);

            LandscapeStructure structure = mSurvey.getLandscapeStructure();

            if (structure == null) {
                mBinding.landscapeStructure.setText("—");
            } else {
                String code = structure.getCode();
                SpannableString text = new SpannableString(code + " " + structure.getName());

                // Bolds the code part in the same way as the habitat type, with flags 0 instead of
                // the inclusive-exclusive constant.
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);

                mBinding.landscapeStructure.setText(text);
            }
        } else {
            mBinding.landscapeStructureGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the survey's diameter unit, even though the edit dialog uses the observation unit
     * string.
     */
    private void displayDBH() {
        if (mSurvey.canViewTreeDiameterAtBreastHeight()) {
            mBinding.dbhGroup.setClickable(mSurvey.canEdit());
            mBinding.dbhGroup.setVisibility(View.VISIBLE);
            mBinding.dbh.setText(formatNumber(mSurvey.getTreeDiameterAtBreastHeight(),
                    R.string.survey_dbh_unit));
        } else {
            mBinding.dbhGroup.setVisibility(View.GONE);
        }
    }

    /**
     * No view check here; the row is only hidden with its whole soil group for the lichens form.
     */
    private void displaySoilType() {
        mBinding.soilTypeGroup.setClickable(mSurvey.canEdit());

        SoilType soilType = mSurvey.getSoilType();

        if (soilType == null) {
            mBinding.soilType.setText("—");
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder(
                    soilType.getCode() + " " + soilType.getName());

            text.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    soilType.getCode().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mBinding.soilType.setText(text);
        }
    }

    /**
     * pH is formatted without a unit, through the general number formatter.
     */
    private void displayPH() {
        mBinding.phGroup.setClickable(mSurvey.canEdit());
        mBinding.ph.setText(mSurvey.getPH() == null ? "—"
                : Util.formatNumber(mSurvey.getPH().doubleValue()));
    }

    /**
     * Heights are labelled in centimeters and covers in percent; either may be a dash on its own.
     */
    private void displayTreeLayerHeightAndCover() {
        mBinding.treeLayerGroup.setClickable(mSurvey.canEdit());

        mBinding.treeLayerHeight.setText(formatNumber(mSurvey.getTreeLayerHeight(),
                R.string.survey_cm));
        mBinding.treeLayerCover.setText(formatNumber(mSurvey.getTreeLayerCover(),
                R.string.survey_percent));
    }

    private void displayShrubLayerHeightAndCover() {
        mBinding.shrubLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.shrubLayerHeight.setText(formatNumber(mSurvey.getShrubLayerHeight(),
                R.string.survey_cm));
        mBinding.shrubLayerCover.setText(formatNumber(mSurvey.getShrubLayerCover(),
                R.string.survey_percent));
    }

    private void displayHerbaceousLayerHeightAndCover() {
        mBinding.herbaceousLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.herbaceousLayerHeight.setText(formatNumber(mSurvey.getHerbaceousLayerHeight(),
                R.string.survey_cm));
        mBinding.herbaceousLayerCover.setText(formatNumber(mSurvey.getHerbaceousLayerCover(),
                R.string.survey_percent));
    }

    /**
     * The cover-only layer rows below all use the percent unit and share the dash for null.
     */
    private void displayMossLayerCover() {
        mBinding.mossLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.mossLayerCover.setText(formatNumber(mSurvey.getMossLayerCover(),
                R.string.survey_percent));
    }

    private void displayLichenLayerCover() {
        mBinding.lichenLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.lichenLayerCover.setText(formatNumber(mSurvey.getLichenLayerCover(),
                R.string.survey_percent));
    }

    private void displayCryptogamLayerCover() {
        mBinding.cryptogamLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.cryptogamLayerCover.setText(formatNumber(mSurvey.getCryptogamLayerCover(),
                R.string.survey_percent));
    }

    private void displayAlgaeLayerCover() {
        mBinding.algaeLayerGroup.setClickable(mSurvey.canEdit());
        mBinding.algaeLayerCover.setText(
                formatNumber(mSurvey.getAlgaeLayerCover(), R.string.survey_percent));
    }

    private void displayLitterCover() {
        mBinding.litterGroup.setClickable(mSurvey.canEdit());
        mBinding.litter.setText(
                formatNumber(mSurvey.getLitterCover(), R.string.survey_percent));
    }

    private void displayOpenSoilCover() {
        mBinding.openSoilGroup.setClickable(mSurvey.canEdit());
        mBinding.openSoil.setText(formatNumber(mSurvey.getOpenSoilCover(),
                R.string.survey_percent));
    }

    private void displayRockCover() {
        mBinding.rockGroup.setClickable(mSurvey.canEdit());
        mBinding.rock.setText(formatNumber(mSurvey.getRockCover(), R.string.survey_percent));
    }

    private void displayWaterCover() {
        mBinding.waterGroup.setClickable(mSurvey.canEdit());
        mBinding.water.setText(formatNumber(mSurvey.getWaterCover(), R.string.survey_percent));
    }

    /**
     * A null completeness is shown as a dash, otherwise as its localized label.
     */
    private void displaySpeciesCompleteness() {
        SpeciesCompleteness completeness = mSurvey.getSpeciesCompleteness();

        mBinding.completenessGroup.setClickable(mSurvey.canEdit());
        mBinding.completeness.setText(completeness == null
                ? "—"
                : Strings.speciesCompleteness(this, completeness));
    }

    /**
     * A null quality is shown as a dash, otherwise as its localized label.
     */
    private void displayCoverQuality() {
        CoverQuality coverQuality = mSurvey.getCoverQuality();

        mBinding.coverQualityGroup.setClickable(mSurvey.canEdit());
        mBinding.coverQuality.setText(coverQuality == null
                ? "—"
                : Strings.coverQuality(this, coverQuality));
    }

    /**
     * No separator is added, so 25 with the percent unit becomes "25" followed directly by the
     * resource text.
     */
    private String formatNumber(Integer value, int unit) {
        if (value == null) {
            return "—";
        } else {
            return value + getString(unit);
        }
    }

    /**
     * A unit id of 0 means no suffix at all. The Integer overload has no such check and always
     * looks up the resource.
     */
    private String formatNumber(Double value, int unit) {
        if (value == null) {
            return "—";
        } else {
            return Util.formatNumber(value) + (unit == 0 ? "" : getString(unit));
        }
    }

    /**
     * The copy becomes the edited survey with state CREATED, so the title changes, the duplicate
     * item hides and finish later returns RESULT_OK. Tracking is asked for again whatever location
     * the copy carries.
     */
    private void duplicateSurvey() {
        mSurvey = DependencyProvider.domainService(this).duplicateSurvey(mSurvey);
        mState = State.CREATED;

        trackLocation();

        displaySurvey();

        Toast.makeText(this, R.string.survey_duplicated, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes only when the survey reports changes. Only VIEWED moves to MODIFIED, so a CREATED
     * survey keeps CREATED for the result code.
     */
    private void saveSurvey() {
        if (mSurvey.getDirty()) {
            DependencyProvider.domainService(this).saveSurvey(mSurvey);

            if (mState == State.VIEWED) {
                mState = State.MODIFIED;
            }
        }
    }

    /**
     * True only when editing is allowed, the survey is not deleted, tracking is on and some
     * location exists. The existing location counts even when no GPS fix has arrived.
     */
    private boolean canFixLocation() {
        return mSurvey.canEdit() && mState != State.DELETED && mTrackingEnabled &&
                (mTrackingLocation != null || mSurvey.getLocation() != null);
    }

    /**
     * The callback is cleared first, so a late fix cannot refill mTrackingLocation after the
     * commit. Without a fix, the stored location is kept and only tracking ends.
     */
    private void fixLocation() {
        mLocationProvider.setOnLocation(null);

        if (mTrackingLocation != null) {
            mSurvey.setLocation(mTrackingLocation);
            saveSurvey();
        }

        mTrackingLocation = null;
        mTrackingEnabled = false;

        displayLocation();
    }

    /**
     * Does nothing while tracking is already on. The outcome of the enable screen arrives in
     * onEnableGps.
     */
    private void trackLocation() {
        if (!mTrackingEnabled) {
            Intent intent = EnableLocationActivity.intent(this, true);

            enableGpsAction.launch(intent);
        }
    }

    /**
     * The general default project is treated as no project on both sides, and the hint shows when
     * the two results differ. Example: general G, survey default G, survey project P gives null
     * against P, so the hint shows. With project G it gives null against null, so it stays hidden.
     */
    private boolean isDefaultProjectHintRequired() {
        DomainService domainService = DependencyProvider.domainService(this);
        DefaultProject defaultProject = domainService.defaultProject();
        Project generalProject = defaultProject != null ? defaultProject.getProject() : null;
        DefaultProject defaultSurveyProject = domainService.defaultSurveyProject();
        Project surveyDefaultProject =
                defaultSurveyProject != null ? defaultSurveyProject.getProject() : null;

        if (Objects.equals(surveyDefaultProject, generalProject)) {
            surveyDefaultProject = null;
        }

        Project surveyProject = Objects.equals(mSurvey.getProject(), generalProject)
                ? null
                : mSurvey.getProject();

        return !Objects.equals(surveyProject, surveyDefaultProject);
    }

    /**
     * Only a survey created on this screen, with a loaded default project that reports itself too
     * old and not yet accepted, needs the warning.
     */
    private boolean isProjectWarningRequired() {
        return mState == State.CREATED && !mProjectAccepted && mDefaultProject != null &&
                mDefaultProject.isTooOld();
    }

    /**
     * Returns true when it scrolled somewhere. The project warning takes the scroll even when
     * field errors exist, but the error labels are still updated.
     */
    private boolean showErrors(List<Survey.Error> errors) {
        TextView firstView = null;

        // Example: errors hold SURFACE_MISSING and LOCATION_MISSING. The loop visits time, then
        // surface, which is set, then type, then location, which is set last, so firstView ends as
        // locationError.
        ErrorInfo[] errorInfos = new ErrorInfo[]{
                new ErrorInfo(Survey.Error.LOCATION_MISSING, mBinding.locationError),
                new ErrorInfo(Survey.Error.SURVEY_TYPE_MISSING, mBinding.typeError),
                new ErrorInfo(Survey.Error.SURFACE_MISSING, mBinding.surfaceError),
                new ErrorInfo(Survey.Error.FUTURE_TIME, mBinding.timeError)
        };

        // Walk backwards so that the topmost visible error is the one scrolled to.
        for (int i = errorInfos.length - 1; i >= 0; i--) {
            ErrorInfo errorInfo = errorInfos[i];

            if (errors.contains(errorInfo.error)) {
                errorInfo.view.setVisibility(View.VISIBLE);

                firstView = errorInfo.view;
            } else {
                errorInfo.view.setVisibility(View.GONE);
            }
        }

        if (isProjectWarningRequired()) {
            ViewUtils.scrollToView(mBinding.projectGroup);

            return true;
        } else if (firstView != null) {
            ViewUtils.scrollToView(firstView);

            return true;
        }

        return false;
    }

    /**
     * The lifecycle of the edited survey on this screen, saved across recreation through
     * onSaveInstanceState.
     */
    private enum State {
        VIEWED,
        CREATED,
        MODIFIED,
        DELETED,
    }

    /**
     * Pairs one validation error with the label that shows it.
     */
    private record ErrorInfo(Survey.Error error, TextView view) {
    }
}
