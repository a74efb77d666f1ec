/*
 * Edits or shows one observation inside a survey. The screen opens either with a
 * SurveyObservationData bundle, which builds a new unsaved Observation, or with an observation id,
 * which loads a stored one. onCreate loads the observation, reorders the layout once for
 * non-survey types and then draws every row. Each row opens a dialog or picker activity, and its
 * result launcher writes the chosen value into the shared mObservation through an update method
 * that redraws the whole form. The save/cancel bar and the back-press callback both follow the
 * observation's dirty flag. Saving may first ask about the active survey, then stores through
 * DomainService and hands the observation id back to the caller.
 */
package ch.elvinix.florapp.ui.activity.surveyobservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import ch.elvinix.florapp.Flavor;
import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.data.occurrences.OccurrencesProvider;
import ch.elvinix.florapp.databinding.SurveyObservationActivityBinding;
import ch.elvinix.florapp.domain.DomainService;
import ch.elvinix.florapp.domain.model.Abundance;
import ch.elvinix.florapp.domain.model.AbundanceType;
import ch.elvinix.florapp.domain.model.AbundanceUnit;
import ch.elvinix.florapp.domain.model.Aggregation;
import ch.elvinix.florapp.domain.model.Certainty;
import ch.elvinix.florapp.domain.model.Dominance;
import ch.elvinix.florapp.domain.model.HabitatType;
import ch.elvinix.florapp.domain.model.LandscapeStructure;
import ch.elvinix.florapp.domain.model.LocationInfo;
import ch.elvinix.florapp.domain.model.MicroHabitat;
import ch.elvinix.florapp.domain.model.Observation;
import ch.elvinix.florapp.domain.model.ObservationId;
import ch.elvinix.florapp.domain.model.OccurrenceSectorId;
import ch.elvinix.florapp.domain.model.Origin;
import ch.elvinix.florapp.domain.model.Phenology;
import ch.elvinix.florapp.domain.model.PhenologyType;
import ch.elvinix.florapp.domain.model.Picture;
import ch.elvinix.florapp.domain.model.PopulationSize;
import ch.elvinix.florapp.domain.model.Project;
import ch.elvinix.florapp.domain.model.SpecialLocation;
import ch.elvinix.florapp.domain.model.Species;
import ch.elvinix.florapp.domain.model.Specimen;
import ch.elvinix.florapp.domain.model.Stratum;
import ch.elvinix.florapp.domain.model.Substrate;
import ch.elvinix.florapp.domain.model.Survey;
import ch.elvinix.florapp.domain.model.SurveyId;
import ch.elvinix.florapp.domain.model.SurveyType;
import ch.elvinix.florapp.domain.model.Vitality;
import ch.elvinix.florapp.infrastructure.tracking.EventTracker;
import ch.elvinix.florapp.ui.activity.identification.IdentificationActivity;
import ch.elvinix.florapp.ui.activity.landscapestructures.SelectLandscapeStructureActivity;
import ch.elvinix.florapp.ui.activity.microhabitats.SelectMicroHabitatActivity;
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity;
import ch.elvinix.florapp.ui.activity.survey.SurveyActivity;
import ch.elvinix.florapp.ui.common.DisplayLogic;
import ch.elvinix.florapp.ui.common.activity.BaseActivity;
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher;
import ch.elvinix.florapp.ui.common.view.ViewUtils;
import ch.elvinix.florapp.ui.dialog.CancelObservationDialog;
import ch.elvinix.florapp.ui.dialog.ConfirmActiveSurveyDialog;
import ch.elvinix.florapp.ui.dialog.DeleteObservationDialog;
import ch.elvinix.florapp.ui.dialog.EditDoubleDialog;
import ch.elvinix.florapp.ui.dialog.EditNumberDialog;
import ch.elvinix.florapp.ui.dialog.EditTextDialog;
import ch.elvinix.florapp.ui.dialog.MessageDialog;
import ch.elvinix.florapp.ui.dialog.SelectAbundanceDialog;
import ch.elvinix.florapp.ui.dialog.SelectAggregationDialog;
import ch.elvinix.florapp.ui.dialog.SelectCertaintyDialog;
import ch.elvinix.florapp.ui.dialog.SelectCommentDialog;
import ch.elvinix.florapp.ui.dialog.SelectDominanceDialog;
import ch.elvinix.florapp.ui.dialog.SelectOriginDialog;
import ch.elvinix.florapp.ui.dialog.SelectOriginalSpeciesDialog;
import ch.elvinix.florapp.ui.dialog.SelectPhenologyDialog;
import ch.elvinix.florapp.ui.dialog.SelectPopulationSizeDialog;
import ch.elvinix.florapp.ui.dialog.SelectSpecialLocationDialog;
import ch.elvinix.florapp.ui.dialog.SelectSpecimenDialog;
import ch.elvinix.florapp.ui.dialog.SelectStratumDialog;
import ch.elvinix.florapp.ui.dialog.SelectUnitDialog;
import ch.elvinix.florapp.ui.dialog.SelectVitalityDialog;
import ch.elvinix.florapp.util.Compat;
import ch.elvinix.florapp.util.Strings;
import ch.elvinix.florapp.util.Util;
import ch.elvinix.florapp.util.extension.ActivityKt;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Finishes with RESULT_OK after a save and RESULT_FIRST_USER after a delete. Both results carry
 * the observation id under "observationID", which getObservationId reads back.
 */
public class SurveyObservationActivity extends BaseActivity {
    /**
     * Taken from getSupportActionBar in onCreate and dereferenced straight away, so the activity's
     * theme must supply an action bar; displayTitle writes the title into it.
     */
    private ActionBar mActionBar;
    /**
     * Survey the observation belongs to. It stays null when an observation loaded by id has no
     * survey reference. onSaveClick passes it to mustCheckForActiveSurvey and displayHint reads
     * it.
     */
    private Survey mSurvey;
    /**
     * True only when the screen was opened by id with the standalone extra set; displayHint then
     * shows a hint to edit or view the survey.
     */
    private boolean mStandalone;
    /**
     * Set once the active-survey dialog is confirmed, so the repeated onSaveClick skips that
     * check; nothing resets it afterwards.
     */
    private boolean mForceSave;
    /**
     * Working copy that every update method changes and every display method reads;
     * updateFromSurvey replaces it wholesale after the survey screen returns.
     */
    private Observation mObservation;
    /**
     * Hash of the last message list shown, kept across recreation through the saved state. A value
     * of 0 means no list has been recorded yet, and in that case displayMessages never
     * auto-expands.
     */
    private int mMessagesHash;
    /**
     * Read once in onCreate, before the first draw, because displayOriginalSpecies uses it to
     * decide whether the copy button may appear.
     */
    private boolean mHasOriginalSpeciesNames;
    private SurveyObservationActivityBinding mBinding;

    /**
     * Intent for a new observation: the whole data bundle goes into the "data" extra, which
     * loadObservation checks first, so no id extra is needed.
     */
    @NonNull
    public static Intent getIntent(@NonNull Context context,
                                   @NonNull SurveyObservationData data) {
        Intent intent = new Intent(context, SurveyObservationActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Intent for an existing observation: the id goes under "observationID" together with the
     * standalone flag. loadObservation uses these only when no "data" extra is present.
     */
    @NonNull
    public static Intent getIntent(@NonNull Context context,
                                   @NonNull ObservationId id,
                                   boolean standalone) {
        Intent intent = new Intent(context, SurveyObservationActivity.class);
        intent.putExtra("observationID", id);
        intent.putExtra("standalone", standalone);
        return intent;
    }

    /**
     * Reads the id from a result intent; setResultData writes it under the same key. Annotated
     * nullable because the extra may be absent.
     */
    @Nullable
    public static ObservationId getObservationId(@NonNull Intent intent) {
        return Compat.getSerializableValue(intent, "observationID", ObservationId.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = SurveyObservationActivityBinding.inflate(getLayoutInflater());

        // Listeners are wired before the observation is drawn. A CompoundButton fires its change
        // listener only when the checked state actually changes, so displayOnMoss and
        // displayOnWood can trigger onMossCheckedChanged or onWoodCheckedChanged, which write the
        // same value back.
        mBinding.viewSurvey.setOnClickListener((view) -> onViewSurveyClick());
        mBinding.editSurvey.setOnClickListener((view) -> onEditSurveyClick());
        mBinding.speciesGroup.setOnClickListener((view) -> onSpeciesClick());
        mBinding.speciesInfo.setOnClickListener((view) -> onSpeciesInfoClick());
        mBinding.originalSpeciesGroup.setOnClickListener((view) -> onOriginalSpeciesClick());
        mBinding.identify.setOnClickListener((view) -> onIdentifyClick());
        mBinding.copyOriginalSpecies.setOnClickListener((view) -> onCopyOriginalSpeciesClick());
        mBinding.stratumGroup.setOnClickListener((view) -> onStratumClick());
        mBinding.dominanceGroup.setOnClickListener((view) -> onDominanceClick());
        mBinding.aggregationGroup.setOnClickListener((view) -> onAggregationClick());
        mBinding.vitalityGroup.setOnClickListener((view) -> onVitalityClick());
        mBinding.certaintyGroup.setOnClickListener((view) -> onCertaintyClick());
        mBinding.specimenGroup.setOnClickListener((view) -> onSpecimenClick());
        mBinding.specimenLabelGroup.setOnClickListener((view) -> onSpecimenLabelClick());
        // The pictures view gets its repository and callbacks here; onAddPicture and
        // onRemovePicture keep mObservation's picture list in step with what the view shows.
        mBinding.pictures.setPicturesRepository(DependencyProvider.picturesRepository(this));
        mBinding.pictures.setOnAddPictureListener(this::onAddPicture);
        mBinding.pictures.setOnRemovePictureListener(this::onRemovePicture);
        mBinding.microHabitatGroup.setOnClickListener((view) -> onMicroHabitatClick());
        mBinding.landscapeStructureGroup.setOnClickListener((view) -> onLandscapeStructureClick());
        mBinding.dbhGroup.setOnClickListener((view) -> onTreeDiameterAtBreastHeightClick());
        mBinding.specialLocationGroup.setOnClickListener((view) -> onSpecialLocationClick());
        mBinding.populationSizeGroup.setOnClickListener((view) -> onPopulationSizeClick());
        mBinding.onMoss.setOnCheckedChangeListener((button, checked) -> onMossCheckedChanged(checked));
        mBinding.onWood.setOnCheckedChangeListener((button, checked) -> onWoodCheckedChanged(checked));
        mBinding.originGroup.setOnClickListener((view) -> onOriginClick());
        mBinding.phenologyGroup.setOnClickListener((view) -> onPhenologyClick());
        mBinding.commentGroup.setOnClickListener((view) -> onCommentClick());
        mBinding.selectComment.setOnClickListener((view) -> onSelectCommentClick());
        mBinding.unitGroup.setOnClickListener((view) -> onUnitClick());
        mBinding.abundanceGroup.setOnClickListener((view) -> onAbundanceClick());
        mBinding.abundanceCommentGroup.setOnClickListener((view) -> onAbundanceCommentClick());
        mBinding.save.setOnClickListener((view) -> onSaveClick());
        mBinding.cancel.setOnClickListener((view) -> onCancelClick());
        setContentView(mBinding.getRoot());

        mActionBar = getSupportActionBar();
        // Shows the up arrow; onOptionsItemSelected sends it through the back dispatcher.
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mHasOriginalSpeciesNames = DependencyProvider.domainService(this).hasOriginalSpecies();

        // On recreation the stored hash is restored, so displayMessages expands the view only if
        // the messages differ from those seen before.
        if (savedInstanceState != null) {
            mMessagesHash = savedInstanceState.getInt("messagesHash");
        } else {
            if (Compat.getSerializableOrNull(getIntent(), "observationID", ObservationId.class) != null) {
                // When opening an existing observation for the first time, display a collapsed messages view
                mBinding.messages.collapse(false);
            }
        }

        // Order matters here. loadObservation sets mObservation and mSurvey, prepareLayout reads
        // the survey type, and displayObservation reads both, so running them in another order
        // would read null fields.
        loadObservation();
        prepareLayout();
        displayObservation();

        // Records the hash of what the messages view now holds, overriding the value
        // displayMessages stored; later redraws compare against this baseline.
        mMessagesHash = mBinding.messages.getMessages().hashCode();

        // Enabled callback that catches every back press, including those from the cancel button
        // and the up arrow, because both dispatch back through here.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(mObservation.getDirty()) {
                    confirmCancelQuestionAction.launch(new CancelObservationDialog());
                } else {
                    // Disabling itself before re-dispatching lets the next callback or the default
                    // handling finish the activity; left enabled, the re-dispatch would land in
                    // this method again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the message hash goes into the saved state; onCreate rebuilds mObservation from the
        // intent extras every time.
        outState.putInt("messagesHash", mMessagesHash);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey_observation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Going through the dispatcher gives the up arrow the same unsaved-changes prompt as the
        // back key.
        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();

            return true;
        } else if (itemId == R.id.delete) {
            // Deletion happens only once the confirm dialog returns RESULT_OK, in
            // confirmDeleteObservationAction.
            confirmDeleteObservationAction.launch(new DeleteObservationDialog());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the view hint and the edit hint open the same survey screen.
     */
    private void onViewSurveyClick() {
        onEditSurveyClick();
    }

    /**
     * Does nothing for an observation without a survey reference. The result comes back to
     * editSurveyAction, which reloads the observation.
     */
    private void onEditSurveyClick() {
        if (mObservation.getSurvey() != null) {
            Intent intent = SurveyActivity.getIntent(this, mObservation.getSurvey().getId());
            editSurveyAction.launch(intent);
        }
    }

    private void onSpeciesClick() {
        // The chosen species returns to selectSpeciesAction, possibly together with an original
        // species name.
        Intent intent = SelectSpeciesActivity.intent(this, SelectSpeciesActivity.UsageContext.SURVEY, null);
        selectSpeciesAction.launch(intent);
    }

    /**
     * The info button is visible only when an info URL exists and there is no thumbnail (see
     * displaySpecies); the null check guards any other path.
     */
    private void onSpeciesInfoClick() {
        String url = mObservation.getSpecies().getInfoUrl();

        if (url != null) {
            ActivityKt.openUrlInBrowser(this, url);
        }
    }

    private void onOriginalSpeciesClick() {
        // The result goes to editOriginalSpeciesAction. A non-null value there also moves this row
        // directly under the species row.
        editOriginalSpeciesAction.launch(new EditTextDialog(R.string.observation_original_species, mObservation.getOriginalSpecies(), false));
    }

    private void onIdentifyClick() {
        // Hands the current species id, time, location and pictures to the identification screen;
        // identifySpeciesAction replaces the species only if a different one comes back.
        Intent intent = IdentificationActivity.intent(this, mObservation.getSpecies().getId(), mObservation.getTime(), mObservation.getLocation(),
                mObservation.getPictures());
        identifySpeciesAction.launch(intent);

        EventTracker.INSTANCE.event("start_identification", "survey_observation");
    }

    private void onCopyOriginalSpeciesClick() {
        selectOriginalSpeciesAction.launch(new SelectOriginalSpeciesDialog());
    }

    private void onStratumClick() {
        selectStratumAction.launch(new SelectStratumDialog());
    }

    private void onDominanceClick() {
        // Two exclusive modes taken from the observation: a coded dominance picked from a list for
        // the survey type, or an absolute percentage typed in. If neither is viewable, the click
        // does nothing.
        if (mObservation.getCanViewDominance()) {
            selectDominanceAction.launch(new SelectDominanceDialog(mObservation.getSurveyType()));
        } else if (mObservation.getCanViewDominanceAbsolute()) {
            // The double range from Observation is narrowed with intValue, which truncates; for
            // instance, an upper bound of 99.9 would become 99 in the dialog.
            editDominanceAction.launch(new EditDoubleDialog.Builder()
                    .title(R.string.observation_dominance)
                    .unit(R.string.percent)
                    .range(Observation.Companion.getDominanceRange().getStart().intValue(), Observation.Companion.getDominanceRange().getEndInclusive().intValue())
                    .value(mObservation.getAbsoluteDominance())
                    .create());
        }
    }

    private void onAggregationClick() {
        selectAggregationAction.launch(new SelectAggregationDialog());
    }

    private void onVitalityClick() {
        // The vitality options are built for the observation's survey type.
        selectVitalityAction.launch(new SelectVitalityDialog(mObservation.getSurveyType()));
    }

    private void onCertaintyClick() {
        // Only the certainties the observation makes available are offered.
        List<Certainty> certainties = mObservation.getAvailableCertainties();
        selectCertaintyAction.launch(new SelectCertaintyDialog(certainties));
    }

    private void onSpecimenClick() {
        // Whether any picture exists is passed to the dialog, so the specimen choices offered can
        // take pictures into account.
        boolean hasPictures = !mObservation.getPictures().isEmpty();
        selectSpecimenAction.launch(new SelectSpecimenDialog(hasPictures));
    }

    private void onSpecimenLabelClick() {
        editSpecimenLabelAction.launch(new EditTextDialog(R.string.observation_specimen_label, mObservation.getSpecimenLabel(), false));
    }

    private void onMicroHabitatClick() {
        Intent intent = SelectMicroHabitatActivity.intent(this);
        selectMicroHabitatAction.launch(intent);
    }

    private void onLandscapeStructureClick() {
        Intent intent = SelectLandscapeStructureActivity.intent(this);
        selectLandscapeStructureAction.launch(intent);
    }

    private void onTreeDiameterAtBreastHeightClick() {
        // The dbh range from Observation is passed through as-is; the chosen Integer comes back in
        // editDbhAction.
        editDbhAction.launch(new EditNumberDialog.Builder()
                .title(R.string.observation_dbh)
                .unit(R.string.observation_dbh_unit)
                .range(Observation.Companion.getDbhRange().getStart(), Observation.Companion.getDbhRange().getEndInclusive())
                .value(mObservation.getTreeDiameterAtBreastHeight())
                .create());
    }

    private void onSpecialLocationClick() {
        selectSpecialLocationAction.launch(new SelectSpecialLocationDialog());
    }

    private void onPopulationSizeClick() {
        selectPopulationSizeAction.launch(new SelectPopulationSizeDialog());
    }

    /**
     * Checkbox changes write straight to the observation and refresh only the save/cancel bar,
     * with no full redraw.
     */
    private void onMossCheckedChanged(boolean checked) {
        mObservation.setOnMoss(checked);
        displaySaveCancel();
    }

    private void onWoodCheckedChanged(boolean checked) {
        mObservation.setOnWood(checked);
        displaySaveCancel();
    }

    private void onOriginClick() {
        selectOriginAction.launch(new SelectOriginDialog());
    }

    private void onPhenologyClick() {
        // Phenology options come from the species group, so after a species change the dialog
        // offers that group's phenology type.
        PhenologyType type = mObservation.getSpecies().getSpeciesGroup().getPhenologyType();
        selectPhenologyAction.launch(new SelectPhenologyDialog(type));
    }

    private void onCommentClick() {
        editCommentAction.launch(new EditTextDialog(R.string.observation_comment, mObservation.getComment(), true));
    }

    private void onSelectCommentClick() {
        selectCommentAction.launch(new SelectCommentDialog());
    }

    private void onUnitClick() {
        selectUnitAction.launch(new SelectUnitDialog());
    }

    private void onAbundanceClick() {
        // Abundance options likewise depend on the current species group's abundance type.
        AbundanceType type = mObservation.getSpecies().getSpeciesGroup().getAbundanceType();
        selectAbundanceAction.launch(new SelectAbundanceDialog(type));
    }

    private void onAbundanceCommentClick() {
        editAbundanceCommentAction.launch(new EditTextDialog(R.string.observation_abundance_comment, mObservation.getAbundanceComment(), true));
    }

    private void onSaveClick() {
        // Unit and abundance must be both set or both empty, but this is checked only while the
        // unit row is on screen. For example, with abundance set and unit null, the unit error
        // shows, the view scrolls to it and the method returns without saving.
        if (mBinding.unitGroup.isShown()) {
            // Both errors are hidden first, so a pair fixed since the last attempt no longer shows
            // an error.
            mBinding.unitError.setVisibility(View.GONE);
            mBinding.abundanceError.setVisibility(View.GONE);

            if (mObservation.getAbundanceUnit() == null && mObservation.getAbundance() != null) {
                mBinding.unitError.setVisibility(View.VISIBLE);
            }

            if (mObservation.getAbundance() == null && mObservation.getAbundanceUnit() != null) {
                mBinding.abundanceError.setVisibility(View.VISIBLE);
            }

            // Saving stops whenever this reports true; it is given only the two error views set
            // just above.
            if (ViewUtils.scrollToFirstVisibleView(mBinding.unitError, mBinding.abundanceError)) {
                return;
            }
        }

        DomainService domainService = DependencyProvider.domainService(this);

        // The active-survey check runs only on the first attempt; once the dialog confirms,
        // mForceSave lets the repeated call save directly.
        if (!mForceSave && domainService.mustCheckForActiveSurvey(mSurvey, mObservation)) {
            confirmActiveSurveyAction.launch(new ConfirmActiveSurveyDialog());
        } else {
            domainService.saveObservation(mObservation);

            // The result is set after saveObservation, so setResultData reads whatever id the
            // observation holds once it is saved.
            setResultData(Activity.RESULT_OK);
            finish();
        }
    }

    private void onCancelClick() {
        // Same path as the back key, so unsaved edits bring up the cancel prompt.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Nullable
    private Picture onAddPicture(@NonNull File file) {
        // Scales the picked file. On failure it shows an error dialog and returns null, leaving
        // the observation untouched. On success only the specimen row and the save/cancel bar are
        // refreshed, not the whole form.
        Picture picture = DisplayLogic.getScaledPicture(this, file);

        if (picture == null) {
            new MessageDialog(R.string.error, R.string.observation_picture_error).show(this);
            return null;
        }

        mObservation.addPicture(picture);

        displaySpecimen();
        displaySaveCancel();

        return picture;
    }

    private void onRemovePicture(@NonNull Picture picture) {
        // Mirrors onAddPicture: removes the picture from the observation, then refreshes the
        // specimen row and the save/cancel bar.
        mObservation.removePicture(picture);

        displaySpecimen();
        displaySaveCancel();
    }

    private void prepareLayout() {
        //
        // Do quick and dirty re-ordering of the layout to display fields in the expected
        // order for non-surveys
        //

        if (!mObservation.getSurveyType().isSurvey()) {
            // Runs once from onCreate. Removing and re-adding each view appends it, so after the
            // loop these 18 groups sit at the end of their parent in array order, behind any
            // children not listed, such as stratum, dominance, aggregation, landscape structure
            // and dbh. Survey types keep the layout file's order.
            var fieldContainer = (ViewGroup) mBinding.speciesGroup.getParent();
            View[] fields = new View[] {
                    mBinding.speciesGroup,
                    mBinding.originalSpeciesGroup,
                    mBinding.certaintyGroup,
                    mBinding.specimenGroup,
                    mBinding.specimenLabelGroup,
                    mBinding.picturesGroup,
                    mBinding.originGroup,
                    mBinding.unitGroup,
                    mBinding.abundanceGroup,
                    mBinding.abundanceCommentGroup,
                    mBinding.phenologyGroup,
                    mBinding.vitalityGroup,
                    mBinding.microHabitatGroup,
                    mBinding.specialLocationGroup,
                    mBinding.populationSizeGroup,
                    mBinding.onMossGroup,
                    mBinding.onWoodGroup,
                    mBinding.commentGroup
            };

            for (View field : fields) {
                fieldContainer.removeView(field);
                fieldContainer.addView(field);
            }
        }
    }

    private void displayObservation() {
        // Full redraw in a fixed order. The original-species row is positioned first, and
        // displaySaveCancel runs last so the bar reflects the final dirty state.
        setOriginalSpeciesPosition();
        displayTitle();
        displayHint();
        displayMessages();
        displaySpecies();
        displayOriginalSpecies();
        displayStratum();
        displayDominance();
        displayAggregation();
        displayVitality();
        displayCertainty();
        displaySpecimen();
        displaySpecimenLabel();
        displayPictures();
        displayLandscapeStructure();
        displayTreeDiameterAtBreastHeight();
        displayMicroHabitat();
        displaySpecialLocation();
        displayPopulationSize();
        displayOnMoss();
        displayOnWood();
        displayOrigin();
        displayPhenology();
        displayComment();
        displayUnit();
        displayAbundance();
        displayAbundanceComment();
        displaySaveCancel();
    }

    private void setOriginalSpeciesPosition() {
        // Removing the row first keeps indexOfChild from counting it, and addView would refuse a
        // view that still has a parent. With no value, the row goes just before the comment row;
        // with a value, directly after the species row.
        mBinding.container.removeView(mBinding.originalSpeciesGroup);

        if (mObservation.getOriginalSpecies() == null) {
            int index = mBinding.container.indexOfChild(mBinding.commentGroup);
            mBinding.container.addView(mBinding.originalSpeciesGroup, index);
        } else {
            int index = mBinding.container.indexOfChild(mBinding.speciesGroup);
            mBinding.container.addView(mBinding.originalSpeciesGroup, index + 1);
        }
    }

    private void displayTitle() {
        // A new observation has no id yet; a stored one shows the edit or view title depending on
        // getCanEdit.
        if (mObservation.getId() == null) {
            mActionBar.setTitle(R.string.observation_create_title);
        } else if (mObservation.getCanEdit()) {
            mActionBar.setTitle(R.string.observation_edit_title);
        } else {
            mActionBar.setTitle(R.string.observation_view_title);
        }
    }

    private void displayHint() {
        // Only standalone screens show a survey hint, and which one depends on whether the survey
        // can be edited. Nothing here hides a hint once it has been shown.
        if (mStandalone) {
            if (mSurvey.canEdit()) {
                mBinding.editSurveyHint.setVisibility(View.VISIBLE);
            } else {
                mBinding.viewSurveyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void displayMessages() {
        // Collects up to two messages: the species hint, and an occurrence description for the
        // sector containing the location when occurrence validation is required and a location is
        // known.
        Species species = mObservation.getSpecies();
        LocationInfo location = mObservation.getLocation();

        List<String> messages = new ArrayList<>();

        if (species.getHasHint()) {
            messages.add(species.getHint());
        }

        if (mObservation.isOccurrenceValidationRequired() && location != null) {
            // Any failure in the occurrence lookup is logged and ignored, so the form still draws
            // with just the hint.
            try {
                OccurrencesProvider occurrencesProvider = DependencyProvider.occurrencesProvider(this);
                OccurrenceSectorId id = OccurrenceSectorId.fromLocation(location);

                if (id != null) {
                    String description = occurrencesProvider.occurrenceDescription(this, occurrencesProvider.occurrence(id, species));

                    if (description != null) {
                        messages.add(description);
                    }
                }
            } catch (Exception e) {
                Log.e(SurveyObservationActivity.class.getSimpleName(), "Cannot fetch occurrence descriptions", e);
            }
        }

        // A Java list hash depends on element order and content, and an empty list hashes to 1,
        // not 0. So after an empty list, a later non-empty one counts as changed and expands the
        // view.
        int messagesHash = messages.hashCode();

        if (messages.isEmpty()) {
            mBinding.messages.setVisibility(View.GONE);
        } else {
            mBinding.messages.setMessages(messages);
            mBinding.messages.setVisibility(View.VISIBLE);

            // Example: on a fresh open with only a hint, the stored hash is 0, so nothing expands.
            // If a later species change adds an occurrence description, the hash differs and the
            // view expands.
            if (mMessagesHash != 0 && messagesHash != mMessagesHash) {
                // Expand messages view whenever the displayed messages changed
                mBinding.messages.expand(true);
            }
        }

        mMessagesHash = messagesHash;
    }

    private void displaySpecies() {
        // The alt name row hides when blank. The reference shows only when isFlorApp is true and a
        // reference exists. The status text takes the emphasized color only under isInvasivApp for
        // an invasive neophyte.
        Species species = mObservation.getSpecies();
        boolean hasAltName = !StringUtils.isBlank(species.getAltName());
        boolean hasInfoUrl = species.getInfoUrl() != null;
        boolean hasInvasiveStatus = Flavor.INSTANCE.isInvasivApp() && species.getInvasiveNeophyte();
        Spanned name = DisplayLogic.coloredSpeciesName(getResources(), mObservation.getSpeciesName(), mObservation.getCertainty());
        int emphasizedColor = ContextCompat.getColor(this, R.color.emphasized);
        int secondaryColor = ContextCompat.getColor(this, R.color.secondary);

        mBinding.speciesGroup.setClickable(mObservation.getCanEdit());
        mBinding.speciesName.setText(name);
        mBinding.speciesAltName.setText(species.getAltName());
        mBinding.speciesAltName.setVisibility(hasAltName ? View.VISIBLE : View.GONE);
        mBinding.reference.setText(species.getReference() != null ? species.getReference().getName() : null);
        mBinding.reference.setVisibility(Flavor.INSTANCE.isFlorApp() && species.getReference() != null ? View.VISIBLE : View.GONE);
        mBinding.status.setText(species.getPresenceStatus() != null ? species.getPresenceStatus().getName() : null);
        mBinding.status.setVisibility(species.getPresenceStatus() != null ? View.VISIBLE : View.GONE);
        mBinding.status.setTextColor(hasInvasiveStatus ? emphasizedColor : secondaryColor);
        mBinding.thumbnail.setSpecies(species);
        mBinding.thumbnail.setSpecies(species);
        // Thumbnail and info button visibility are read after setSpecies. The info button appears
        // only as a fallback when the thumbnail has no image.
        mBinding.thumbnail.setVisibility(mBinding.thumbnail.getHasImage() ? View.VISIBLE : View.GONE);
        mBinding.speciesInfo.setVisibility(hasInfoUrl && !mBinding.thumbnail.getHasImage() ? View.VISIBLE : View.GONE);
        mBinding.identify.setVisibility(species.getHasIdentificationSupport() ? View.VISIBLE : View.GONE);
    }

    private void displayOriginalSpecies() {
        String originalSpecies = mObservation.getOriginalSpecies();

        mBinding.originalSpeciesGroup.setClickable(mObservation.getCanEdit());
        // Blank or null text shows an em dash. The copy button needs both known original species
        // names and edit rights.
        mBinding.originalSpecies.setText(StringUtils.isBlank(originalSpecies) ? "—" : originalSpecies);
        mBinding.copyOriginalSpecies.setVisibility(mHasOriginalSpeciesNames && mObservation.getCanEdit() ? View.VISIBLE : View.GONE);
    }

    private void displayStratum() {
        if (mObservation.getCanViewStratum()) {
            Stratum stratum = mObservation.getStratum();

            mBinding.stratumGroup.setVisibility(View.VISIBLE);
            mBinding.stratumGroup.setClickable(mObservation.getCanEdit());
            mBinding.stratum.setText(stratum == null ? "—" : Strings.stratum(this, stratum));
        } else {
            mBinding.stratumGroup.setVisibility(View.GONE);
        }
    }

    private void displayDominance() {
        // Coded dominance shows its code in bold before the text only when the survey type marks
        // the code as important. Absolute dominance shows the formatted number followed by a
        // percent sign. A missing value shows an em dash.
        if (mObservation.getCanViewDominance()) {
            Dominance dominance = mObservation.getDominance();
            CharSequence text = "—";

            if (dominance != null) {
                if (mObservation.getSurveyType().isDominanceCodeImportant()) {
                    text = formatCodeWithText(dominance.getCode(), Strings.dominance(this, dominance));
                } else {
                    text = Strings.dominance(this, dominance);
                }
            }

            mBinding.dominanceGroup.setVisibility(View.VISIBLE);
            mBinding.dominanceGroup.setClickable(mObservation.getCanEdit());
            mBinding.dominance.setText(text);
        } else if (mObservation.getCanViewDominanceAbsolute()) {
            CharSequence text = "—";

            if (mObservation.getAbsoluteDominance() != null) {
                text = Util.formatNumber(mObservation.getAbsoluteDominance()) + "%";
            }

            mBinding.dominanceGroup.setVisibility(View.VISIBLE);
            mBinding.dominanceGroup.setClickable(mObservation.getCanEdit());
            mBinding.dominance.setText(text);
        } else {
            mBinding.dominanceGroup.setVisibility(View.GONE);
        }
    }

    private void displayAggregation() {
        // Aggregation always shows its bold code before the text, unlike dominance and vitality,
        // where the survey type decides.
        if (mObservation.getCanViewAggregation()) {
            mBinding.aggregationGroup.setVisibility(View.VISIBLE);
            mBinding.aggregationGroup.setClickable(mObservation.getCanEdit());

            Aggregation aggregation = mObservation.getAggregation();

            if (aggregation == null) {
                mBinding.aggregation.setText("—");
            } else {
                mBinding.aggregation.setText(formatCodeWithText(aggregation.getCode(), Strings.aggregation(this, aggregation)));
            }
        } else {
            mBinding.aggregationGroup.setVisibility(View.GONE);
        }
    }

    private void displayVitality() {
        if (mObservation.getCanViewVitality()) {
            mBinding.vitalityGroup.setVisibility(View.VISIBLE);
            mBinding.vitalityGroup.setClickable(mObservation.getCanEdit());

            Vitality vitality = mObservation.getVitality();

            if (vitality == null) {
                mBinding.vitality.setText("—");
            } else if (mObservation.getSurveyType().isVitalityCodeImportant()) {
                mBinding.vitality.setText(formatCodeWithText(vitality.getCode(), Strings.vitality(this, vitality)));
            } else {
                mBinding.vitality.setText(Strings.vitality(this, vitality));
            }
        } else {
            mBinding.vitalityGroup.setVisibility(View.GONE);
        }
    }

    private void displayCertainty() {
        mBinding.certaintyGroup.setClickable(mObservation.getCanEdit());
        mBinding.certainty.setText(Strings.certainty(this, mObservation.getCertainty()));
    }

    private void displaySpecimen() {
        mBinding.specimenGroup.setClickable(mObservation.getCanEdit());
        mBinding.specimen.setText(Strings.specimen(this, mObservation.getSpecimen()));
    }

    private void displaySpecimenLabel() {
        // Blank labels show an em dash; the row is hidden entirely when the observation does not
        // allow a specimen label.
        if (mObservation.getCanViewSpecimenLabel()) {
            String specimenLabel = mObservation.getSpecimenLabel();

            mBinding.specimenLabel.setText(StringUtils.isBlank(specimenLabel) ? "—" : specimenLabel);
            mBinding.specimenLabelGroup.setVisibility(View.VISIBLE);
        } else {
            mBinding.specimenLabelGroup.setVisibility(View.GONE);
        }
    }

    private void displayPictures() {
        mBinding.pictures.setReadOnly(!mObservation.getCanEdit());
        mBinding.pictures.setPictures(mObservation.getPictures());
        // The "no pictures" placeholder shows only for a read-only observation that has no
        // pictures.
        mBinding.noPictures.setVisibility(mObservation.getCanEdit() || !mObservation.getPictures().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void displayLandscapeStructure() {
        if (mObservation.getCanViewLandscapeStructure()) {
            mBinding.landscapeStructureGroup.setVisibility(View.VISIBLE);

            LandscapeStructure landscapeStructure = mObservation.getLandscapeStructure();

            if (landscapeStructure == null) {
                mBinding.landscapeStructure.setText("—");
            } else {
                String code = landscapeStructure.getCode();
                // The code comes first, then a space and the name, and only the code's characters
                // are bold; for instance, code "A1" with name "Hedge" gives "A1 Hedge" with the
                // first two characters bold.
                SpannableString name = new SpannableString(code + " " + landscapeStructure.getName());

                name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
                mBinding.landscapeStructure.setText(name);
            }
        } else {
            mBinding.landscapeStructureGroup.setVisibility(View.GONE);
        }
    }

    private void displayTreeDiameterAtBreastHeight() {
        if (mObservation.getCanViewTreeDiameterAtBreastHeight()) {
            mBinding.dbhGroup.setVisibility(View.VISIBLE);

            Integer integer = mObservation.getTreeDiameterAtBreastHeight();

            if (integer == null) {
                mBinding.dbh.setText("—");
            } else {
                // A value of 42 is shown as "42", a narrow no-break space, then "cm";
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                mBinding.dbh.setText(String.format(Locale.ENGLISH, "%d%scm", integer, "\u202F"));
            }
        } else {
            mBinding.dbhGroup.setVisibility(View.GONE);
        }
    }

    private void displayMicroHabitat() {
        if (mObservation.getCanViewMicroHabitat()) {
            mBinding.microHabitatGroup.setVisibility(View.VISIBLE);

            MicroHabitat microHabitat = mObservation.getMicroHabitat();

            if (microHabitat == null) {
                mBinding.microHabitat.setText("—");
            } else {
                String code = microHabitat.getCode();
                // Same bold-code layout as the landscape structure row.
                SpannableString name = new SpannableString(code + " " + microHabitat.getName());

                name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
                mBinding.microHabitat.setText(name);
            }
        } else {
            mBinding.microHabitatGroup.setVisibility(View.GONE);
        }
    }

    private void displaySpecialLocation() {
        if (mObservation.getCanViewSpecialLocation()) {
            mBinding.specialLocationGroup.setVisibility(View.VISIBLE);

            SpecialLocation specialLocation = mObservation.getSpecialLocation();

            if (specialLocation == null) {
                mBinding.specialLocation.setText("—");
            } else {
                String code = specialLocation.getCode();
                SpannableString name = new SpannableString(code + " " + specialLocation.getName());

                name.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), 0);
                mBinding.specialLocation.setText(name);
            }
        } else {
            mBinding.specialLocationGroup.setVisibility(View.GONE);
        }
    }

    private void displayPopulationSize() {
        if (mObservation.getCanViewPopulationSize()) {
            PopulationSize populationSize = mObservation.getPopulationSize();

            mBinding.populationSize.setText(populationSize == null ? "—" : Strings.populationSize(this, populationSize));
            mBinding.populationSizeGroup.setVisibility(View.VISIBLE);
        } else {
            mBinding.populationSizeGroup.setVisibility(View.GONE);
        }
    }

    private void displayOnMoss() {
        if (mObservation.getCanViewOnMoss()) {
            // The checkbox mirrors the stored flag; see onCreate for the listener firing when this
            // changes the state.
            mBinding.onMoss.setChecked(mObservation.isOnMoss());
            mBinding.onMossGroup.setVisibility(View.VISIBLE);
        } else {
            mBinding.onMossGroup.setVisibility(View.GONE);
        }
    }

    private void displayOnWood() {
        if (mObservation.getCanViewOnWood()) {
            mBinding.onWood.setChecked(mObservation.isOnWood());
            mBinding.onWoodGroup.setVisibility(View.VISIBLE);
        } else {
            mBinding.onWoodGroup.setVisibility(View.GONE);
        }
    }

    private void displayOrigin() {
        // Origin has no empty placeholder here; Strings.origin receives whatever the observation
        // holds.
        if (mObservation.canViewOrigin()) {
            mBinding.originGroup.setVisibility(View.VISIBLE);
            mBinding.originGroup.setClickable(mObservation.getCanEdit());
            mBinding.origin.setText(Strings.origin(this, mObservation.getOrigin()));
        } else {
            mBinding.originGroup.setVisibility(View.GONE);
        }
    }

    private void displayPhenology() {
        if (mObservation.getCanViewPhenology()) {
            Phenology phenology = mObservation.getPhenology();

            mBinding.phenologyGroup.setVisibility(View.VISIBLE);
            mBinding.phenologyGroup.setClickable(mObservation.getCanEdit());
            mBinding.phenology.setText(phenology == null ? "—" : Strings.phenology(this, phenology));
        } else {
            mBinding.phenologyGroup.setVisibility(View.GONE);
        }
    }

    private void displayComment() {
        // The select-comment button needs edit rights and at least one predefined comment in the
        // domain service.
        boolean showSelectComment = mObservation.getCanEdit() && DependencyProvider.domainService(this).hasComments();

        mBinding.commentGroup.setClickable(mObservation.getCanEdit());
        mBinding.selectComment.setVisibility(showSelectComment ? View.VISIBLE : View.GONE);
        // defaultIfEmpty replaces only null or empty text, so a comment made of spaces is shown as
        // it is, unlike the isBlank checks on other text rows.
        mBinding.comment.setText(StringUtils.defaultIfEmpty(mObservation.getComment(), "—"));
    }

    private void displayUnit() {
        if (mObservation.getCanViewAbundanceUnit()) {
            AbundanceUnit unit = mObservation.getAbundanceUnit();

            mBinding.unitGroup.setVisibility(View.VISIBLE);
            mBinding.unitGroup.setClickable(mObservation.getCanEdit());
            // The unit row is the one onSaveClick tests with isShown before validating unit and
            // abundance together.
            mBinding.unit.setText(unit == null ? "—" : Strings.abundanceUnit(this, unit));
        } else {
            mBinding.unitGroup.setVisibility(View.GONE);
        }
    }

    private void displayAbundance() {
        if (mObservation.getCanViewAbundance()) {
            Abundance abundance = mObservation.getAbundance();

            mBinding.abundanceGroup.setVisibility(View.VISIBLE);
            mBinding.abundanceGroup.setClickable(mObservation.getCanEdit());
            mBinding.abundance.setText(abundance == null ? "—" : Strings.abundance(this, abundance));
        } else {
            mBinding.abundanceGroup.setVisibility(View.GONE);
        }
    }

    private void displayAbundanceComment() {
        if (mObservation.getCanViewAbundanceComment()) {
            String comment = mObservation.getAbundanceComment();

            mBinding.abundanceCommentGroup.setVisibility(View.VISIBLE);
            mBinding.abundanceCommentGroup.setClickable(mObservation.getCanEdit());
            // Only null shows the dash; an empty string leaves the row blank.
            mBinding.abundanceComment.setText(comment == null ? "—" : comment);
        } else {
            mBinding.abundanceCommentGroup.setVisibility(View.GONE);
        }
    }

    private void displaySaveCancel() {
        // Save and cancel are offered only while the observation reports unsaved changes; every
        // change path ends by calling this.
        mBinding.buttons.setVisibility(mObservation.getDirty() ? View.VISIBLE : View.GONE);
    }

    private void updateSpecies(@NonNull Species species) {
        // Each update method writes one field and then redraws the whole form, so rows whose
        // visibility or text depend on other fields are refreshed and the save/cancel bar follows
        // the dirty flag.
        mObservation.setSpecies(species);

        displayObservation();
    }

    private void updateOriginalSpecies(@Nullable String originalSpecies) {
        mObservation.setOriginalSpecies(originalSpecies);

        displayObservation();
    }

    private void updateStratum(@Nullable Stratum stratum) {
        mObservation.setStratum(stratum);

        displayObservation();
    }

    private void updateDominance(@Nullable Dominance dominance) {
        mObservation.setDominance(dominance);

        displayObservation();
    }

    /**
     * Overload for the absolute percentage; Java picks it for a Double argument and the other
     * overload for a Dominance.
     */
    private void updateDominance(@Nullable Double dominance) {
        mObservation.setAbsoluteDominance(dominance);

        displayObservation();
    }

    private void updateAggregation(@Nullable Aggregation aggregation) {
        mObservation.setAggregation(aggregation);

        displayObservation();
    }

    private void updateVitality(@Nullable Vitality vitality) {
        mObservation.setVitality(vitality);

        displayObservation();
    }

    private void updateCertainty(@Nullable Certainty certainty) {
        mObservation.setCertainty(certainty);

        displayObservation();
    }

    private void updateSpecimen(@Nullable Specimen specimen) {
        mObservation.setSpecimen(specimen);

        displayObservation();
    }

    private void updateSpecimenLabel(@Nullable String specimenLabel) {
        mObservation.setSpecimenLabel(specimenLabel);

        displayObservation();
    }

    private void updateLandscapeStructure(@Nullable LandscapeStructure landscapeStructure) {
        mObservation.setLandscapeStructure(landscapeStructure);

        displayObservation();
    }

    private void updateTreeDiameterAtBreastHeight(@Nullable Integer treeDiameterAtBreastHeight) {
        mObservation.setTreeDiameterAtBreastHeight(treeDiameterAtBreastHeight);

        displayObservation();
    }

    private void updateMicroHabitat(@Nullable MicroHabitat microHabitat) {
        mObservation.setMicroHabitat(microHabitat);

        displayObservation();
    }

    private void updateSpecialLocation(@Nullable SpecialLocation specialLocation) {
        mObservation.setSpecialLocation(specialLocation);

        displayObservation();
    }

    private void updatePopulationSize(@Nullable PopulationSize populationSize) {
        mObservation.setPopulationSize(populationSize);

        displayObservation();
    }

    private void updateOrigin(@Nullable Origin origin) {
        mObservation.setOrigin(origin);

        displayObservation();
    }

    private void updatePhenology(@Nullable Phenology phenology) {
        mObservation.setPhenology(phenology);

        displayObservation();
    }

    private void updateComment(@Nullable String comment) {
        mObservation.setComment(comment);

        displayObservation();
    }

    private void updateUnit(@Nullable AbundanceUnit unit) {
        mObservation.setAbundanceUnit(unit);

        displayObservation();
    }

    private void updateAbundance(@Nullable Abundance abundance) {
        mObservation.setAbundance(abundance);

        displayObservation();
    }

    private void updateAbundanceComment(@Nullable String abundanceComment) {
        mObservation.setAbundanceComment(abundanceComment);

        displayObservation();
    }

    public void updateFromSurvey() {
        // Reloads the stored observation after the survey screen returns and copies onto it the
        // fields editable here. Survey-level values such as location, project and survey type
        // therefore come from storage, while local edits survive. Does nothing for an unsaved
        // observation or when the lookup returns null.
        if (mObservation.getId() != null) {
            DomainService domainService = DependencyProvider.domainService(this);
            Observation observation = domainService.observation(mObservation.getId());

            if (observation != null) {
                // Carry the locally edited observation fields over to the reloaded observation
                observation.setSpecies(mObservation.getSpecies());
                observation.setOriginalSpecies(mObservation.getOriginalSpecies());
                observation.setStratum(mObservation.getStratum());
                observation.setDominance(mObservation.getDominance());
                observation.setAbsoluteDominance(mObservation.getAbsoluteDominance());
                observation.setAggregation(mObservation.getAggregation());
                observation.setVitality(mObservation.getVitality());
                observation.setCertainty(mObservation.getCertainty());
                observation.setSpecimen(mObservation.getSpecimen());
                observation.setSpecimenLabel(mObservation.getSpecimenLabel());
                observation.setPictures(mObservation.getPictures());
                observation.setOrigin(mObservation.getOrigin());
                observation.setPhenology(mObservation.getPhenology());
                observation.setComment(mObservation.getComment());
                observation.setAbundanceUnit(mObservation.getAbundanceUnit());
                observation.setAbundance(mObservation.getAbundance());
                observation.setAbundanceComment(mObservation.getAbundanceComment());
                observation.setLandscapeStructure(mObservation.getLandscapeStructure());
                observation.setTreeDiameterAtBreastHeight(mObservation.getTreeDiameterAtBreastHeight());
                observation.setMicroHabitat(mObservation.getMicroHabitat());
                observation.setSpecialLocation(mObservation.getSpecialLocation());
                observation.setPopulationSize(mObservation.getPopulationSize());
                observation.setOnMoss(mObservation.isOnMoss());
                observation.setOnWood(mObservation.isOnWood());

                // Replacing the reference means later updates and the save act on the reloaded
                // object.
                mObservation = observation;

                displayObservation();
            }
        }
    }

    private void loadObservation() {
        DomainService domainService = DependencyProvider.domainService(this);
        // The "data" extra takes precedence; the id path runs only without it.
        SurveyObservationData data = Compat.getSerializableOrNull(getIntent(), "data", SurveyObservationData.class);

        if (data == null) {
            ObservationId observationId = Compat.getSerializableValue(getIntent(), "observationID", ObservationId.class);
            mStandalone = getIntent().getBooleanExtra("standalone", false);
            mObservation = domainService.observation(observationId);

            // mSurvey stays null when the loaded observation has no survey reference.
            if (mObservation.getSurvey() != null) {
                mSurvey = domainService.survey(mObservation.getSurvey().getId());
            }
        } else {
            mSurvey = domainService.survey(data.surveyId);
            mObservation = new Observation(data.species);
            // The new observation takes its survey reference from mSurvey, so data.surveyId must
            // resolve to a stored survey.
            mObservation.setSurvey(mSurvey.getReference());
            mObservation.setOriginalSpecies(data.originalSpecies);
            mObservation.setProject(data.project);
            mObservation.setLocation(data.location);
            mObservation.setSurveyType(data.type);
            mObservation.setLocalityDescription(data.localityDescription);
            mObservation.setHabitatType(data.habitatType);
            mObservation.setSubstrate(data.substrate);
            mObservation.setLandscapeStructure(data.landscapeStructure);
            mObservation.setTreeDiameterAtBreastHeight(data.treeDiameterAtBreastHeight);
        }
    }

    private void deleteObservation() {
        // Only a stored observation can be deleted; for a new one the confirmation does nothing
        // and the screen stays open.
        if (mObservation.getId() != null) {
            DependencyProvider.domainService(this).deleteObservation(mObservation.getId());

            setResultData(Activity.RESULT_FIRST_USER);
            finish();
        }
    }

    @NonNull
    private CharSequence formatCodeWithText(@NonNull String code,
                                            @NonNull String text) {
        // Example: code "3" and text "abundant" give "3 abundant" with index 0 up to 1 in bold.
        SpannableStringBuilder builder = new SpannableStringBuilder(code + " " + text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, code.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    private void setResultData(int result) {
        // The result intent always carries the current id under "observationID", which
        // getObservationId reads back.
        Intent intent = new Intent();
        intent.putExtra("observationID", mObservation.getId());
        setResult(result, intent);
    }

    /**
     * Everything needed to start a new observation, passed as a single Serializable extra, so each
     * field's type must be serializable too. loadObservation copies every field into a fresh
     * Observation; the nullable ones may be left empty.
     */
    public static class SurveyObservationData implements Serializable {
        @NonNull public Species species;
        @Nullable public String originalSpecies;
        @NonNull public SurveyId surveyId;
        @NonNull public Project project;
        @NonNull public LocationInfo location;
        @NonNull public SurveyType type;
        @Nullable public String localityDescription;
        @Nullable public HabitatType habitatType;
        @Nullable public Substrate substrate;
        @Nullable public LandscapeStructure landscapeStructure;
        @Nullable public Integer treeDiameterAtBreastHeight;
    }

    /**
     * Launchers are field initializers, so they register during construction, before the activity
     * starts, as the result API requires. A RESULT_OK from the survey screen sets this screen's
     * result too, so the caller sees success even if this screen is then left without saving.
     */
    private final ActivityResultLauncher editSurveyAction = registerForActivityResult((result) -> {
        if (result.getResultCode() == RESULT_OK) {
            setResultData(RESULT_OK);
        }

        // Reload the observation, keeping the locally edited fields
        updateFromSurvey();
    });

    private final ActivityResultLauncher selectSpeciesAction = registerForActivityResult((result) -> {
        // Applies the species first, then the original name only when one came back; a null name
        // keeps the current original species. Each step redraws the form.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            String originalSpeciesName = SelectSpeciesActivity.originalSpecies(result.getData());

            updateSpecies(SelectSpeciesActivity.species(result.getData()));

            if (originalSpeciesName != null) {
                updateOriginalSpecies(originalSpeciesName);
            }
        }
    });

    private final ActivityResultLauncher identifySpeciesAction = registerForActivityResult((result) -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Species species = IdentificationActivity.species(result.getData());

            // Compared by id, as the identification screen hands back a copy. Nothing changes and
            // no event is tracked when the same species comes back.
            if (!Objects.equals(species.getId(), mObservation.getSpecies().getId())) {
                mObservation.setSpecies(species);
                // The original species is cleared here, whereas selectSpeciesAction keeps it.
                mObservation.setOriginalSpecies(null);

                displayObservation();

                EventTracker.INSTANCE.event("accept_identified_species", "survey_observation");
            }
        }
    });

    private final DialogResultLauncher editOriginalSpeciesAction = registerForDialogResult((result) -> {
        // A non-null value moves the row beneath the species row, so the view scrolls to where it
        // now sits.
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateOriginalSpecies(EditTextDialog.value(result.getData()));

            if (mObservation.getOriginalSpecies() != null) {
                ViewUtils.scrollToView(mBinding.originalSpeciesGroup);
            }
        }
    });

    private final DialogResultLauncher selectOriginalSpeciesAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateOriginalSpecies(SelectOriginalSpeciesDialog.originalSpecies(result.getData()));
        }
    });

    private final DialogResultLauncher selectStratumAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateStratum(SelectStratumDialog.stratum(result.getData()));
        }
    });

    private final DialogResultLauncher selectDominanceAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateDominance(SelectDominanceDialog.dominance(result.getData()));
        }
    });

    private final DialogResultLauncher editDominanceAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            // The value from the double dialog goes to the Double overload of updateDominance.
            updateDominance(EditDoubleDialog.value(result.getData()));
        }
    });

    private final DialogResultLauncher selectAggregationAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateAggregation(SelectAggregationDialog.aggregation(result.getData()));
        }
    });

    private final DialogResultLauncher selectVitalityAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateVitality(SelectVitalityDialog.vitality(result.getData()));
        }
    });

    private final DialogResultLauncher selectCertaintyAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateCertainty(SelectCertaintyDialog.certainty(result.getData()));
        }
    });

    private final DialogResultLauncher selectSpecimenAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSpecimen(SelectSpecimenDialog.specimen(result.getData()));
        }
    });

    private final DialogResultLauncher editSpecimenLabelAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSpecimenLabel(EditTextDialog.value(result.getData()));
        }
    });

    private final ActivityResultLauncher selectLandscapeStructureAction = registerForActivityResult((result) -> {
        // Landscape structure and micro habitat come from picker activities, not dialogs, so they
        // use the activity result API.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateLandscapeStructure(SelectLandscapeStructureActivity.landscapeStructure(result.getData()));
        }
    });

    private final DialogResultLauncher editDbhAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateTreeDiameterAtBreastHeight(EditNumberDialog.value(result.getData()));
        }
    });

    private final ActivityResultLauncher selectMicroHabitatAction = registerForActivityResult((result) -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            updateMicroHabitat(SelectMicroHabitatActivity.microHabitat(result.getData()));
        }
    });

    private final DialogResultLauncher selectSpecialLocationAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateSpecialLocation(SelectSpecialLocationDialog.specialLocation(result.getData()));
        }
    });

    private final DialogResultLauncher selectPopulationSizeAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updatePopulationSize(SelectPopulationSizeDialog.populationSize(result.getData()));
        }
    });

    private final DialogResultLauncher selectOriginAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateOrigin(SelectOriginDialog.origin(result.getData()));
        }
    });

    private final DialogResultLauncher selectPhenologyAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updatePhenology(SelectPhenologyDialog.phenology(result.getData()));
        }
    });

    private final DialogResultLauncher editCommentAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateComment(EditTextDialog.value(result.getData()));
        }
    });

    private final DialogResultLauncher selectCommentAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateComment(SelectCommentDialog.comment(result.getData()));
        }
    });

    private final DialogResultLauncher selectUnitAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            // Clears the unit error right away so it does not linger until the next save attempt.
            mBinding.unitError.setVisibility(View.GONE);
            updateUnit(SelectUnitDialog.unit(result.getData()));
        }
    });

    private final DialogResultLauncher selectAbundanceAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            // Same immediate clearing for the abundance error.
            mBinding.abundanceError.setVisibility(View.GONE);
            updateAbundance(SelectAbundanceDialog.abundance(result.getData()));
        }
    });

    private final DialogResultLauncher editAbundanceCommentAction = registerForDialogResult((result) -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            updateAbundanceComment(EditTextDialog.value(result.getData()));
        }
    });

    private final DialogResultLauncher confirmActiveSurveyAction = registerForDialogResult((result) -> {
        // POST_RECORDING also marks the observation as post-recorded. Any confirmed action sets
        // mForceSave and re-runs onSaveClick, which now saves. A dismissed dialog leaves the
        // observation unsaved.
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            ConfirmActiveSurveyDialog.Action action = ConfirmActiveSurveyDialog.action(result.getData());

            if (action == ConfirmActiveSurveyDialog.Action.POST_RECORDING) {
                mObservation.setPostRecording(true);
            }

            mForceSave = true;

            onSaveClick();
        }
    });

    private final DialogResultLauncher confirmDeleteObservationAction = registerForDialogResult((result) -> {
        // Only the result code is checked; deleteObservation needs no data from the dialog.
        if (result.getCode() == RESULT_OK) {
            deleteObservation();
        }
    });

    private final DialogResultLauncher confirmCancelQuestionAction = registerForDialogResult((result) -> {
        // Leaves without saving. The result stays whatever was set earlier, or RESULT_CANCELED
        // when nothing was set.
        if (result.getCode() == RESULT_OK) {
            finish();
        }
    });
}
