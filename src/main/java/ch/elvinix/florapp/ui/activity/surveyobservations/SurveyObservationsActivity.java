/*
 * Shows the observations of one survey as a list that can be filtered by text, sorted in a
 * persisted order and edited in place for dominance, with a collapsible panel of the top habitat
 * matches. mAllObservations holds everything loaded from the domain service, and
 * mFilteredObservations is the ordered subset handed to the adapter. Filtering, sorting and
 * reloading all rebuild that subset, then updateViews syncs visibility, subtitle, menu and the
 * habitat panel. Result launchers chain the add flow (species selection, then observation
 * creation) and reload the list afterwards. Across recreation, the displayed order is saved as an
 * id-to-position map and reapplied.
 */
package ch.elvinix.florapp.ui.activity.surveyobservations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.data.Preferences;
import ch.elvinix.florapp.databinding.SurveyObservationsActivityBinding;
import ch.elvinix.florapp.domain.DomainService;
import ch.elvinix.florapp.domain.HabitatAnalyzer;
import ch.elvinix.florapp.domain.model.HabitatType;
import ch.elvinix.florapp.domain.model.Observation;
import ch.elvinix.florapp.domain.model.ObservationId;
import ch.elvinix.florapp.domain.model.SortOrder;
import ch.elvinix.florapp.domain.model.Survey;
import ch.elvinix.florapp.domain.model.SurveyId;
import ch.elvinix.florapp.domain.model.SurveyType;
import ch.elvinix.florapp.filter.ObservationFilter;
import ch.elvinix.florapp.ui.activity.habitatanalysis.HabitatAnalysisActivity;
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity;
import ch.elvinix.florapp.ui.activity.surveyobservation.SurveyObservationActivity;
import ch.elvinix.florapp.ui.common.activity.BaseActivity;
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher;
import ch.elvinix.florapp.ui.common.view.ViewUtils;
import ch.elvinix.florapp.ui.dialog.EditDoubleDialog;
import ch.elvinix.florapp.ui.dialog.SelectDominanceDialog;
import ch.elvinix.florapp.ui.dialog.SurveyObservationsSettingsDialog;
import ch.elvinix.florapp.util.Compat;
import ch.elvinix.florapp.util.SimpleTextWatcher;
import ch.elvinix.florapp.util.SpannableBuilder;
import ch.elvinix.florapp.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class SurveyObservationsActivity extends BaseActivity {
    private ActionBar mActionBar;
    private SurveyObservationsAdapter mAdapter;
    /**
     * Every observation of the survey, refreshed from the domain service on each load; the empty
     * state, the sort menu and the habitat analysis look at this list, not the filtered one.
     */
    private List<Observation> mAllObservations;
    private SurveyObservationsActivityBinding mBinding;
    /**
     * Displayed list in display order, raw-typed but holding Observation objects; preserveList,
     * flashObservation and getObservation read positions from it, so it must match what the
     * adapter shows.
     */
    private List mFilteredObservations;
    /**
     * Observation whose dominance dialog is open; the dialog result handlers write into it and
     * skip the update while it is null.
     */
    private Observation mSelectedObservation;
    private Survey mSurvey;
    private final ObservationFilter mFilter = new ObservationFilter();
    /**
     * Overwritten from preferences in onCreate before the first sort.
     */
    private SortOrder mSortOrder = SortOrder.BY_TIME;
    private boolean mHabitatAnalysisExpanded = false;
    /**
     * Set when onCreate reapplied a saved order; the next filter text change is then ignored once
     * and the flag cleared, so that change does not replace the restored list with a freshly
     * filtered or sorted one.
     */
    private boolean mRestored = false;

    /**
     * Result of creating an observation: the list is reloaded in full and resorted so the new
     * entry is included, then it is highlighted and scrolled to. If getObservation finds nothing,
     * the flash is skipped.
     */
    private final ActivityResultLauncher createObservationAction = registerForActivityResult(result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            loadObservations(null);
            flashObservation(getObservation(SurveyObservationActivity.getObservationId(result.getData())));
        }
    });

    /**
     * Applies the percentage typed in the numeric dialog to the selected observation and saves it.
     * The list is not resorted, so if it was sorted by dominance, displaySortOrder may now report
     * it as not sorted.
     */
    private final DialogResultLauncher editDominanceAction = registerForDialogResult(result -> {
        if (result.getCode() == RESULT_OK && result.getData() != null && mSelectedObservation != null) {
            mSelectedObservation.setAbsoluteDominance(EditDoubleDialog.value(result.getData()));
            DomainService domainService = DependencyProvider.domainService(this);
            domainService.saveObservation(mSelectedObservation);
            updateViews();
            flashObservation(mSelectedObservation);
        }
    });

    /**
     * Persists the new display settings and hands them to the adapter; setting the adapter on the
     * list again makes it drop and rebuild its existing rows.
     */
    private final DialogResultLauncher editListSettings = registerForDialogResult(result -> {
        if (result.getCode() == RESULT_OK && result.getData() != null) {
            SurveyObservationsSettings settings = SurveyObservationsSettingsDialog.settings(result.getData());
            Preferences.instance(this).setSurveyObservationsSettings(settings);
            mAdapter.setSettings(settings);
            mBinding.list.setAdapter(mAdapter);
        }
    });

    /**
     * Result of the detail screen. Both branches reload through preserveList, which keeps only the
     * ids shown now, in their current order: an edited observation stays in place, and a removed
     * one drops out because its id no longer comes back from the domain service.
     */
    private final ActivityResultLauncher showObservationAction = registerForActivityResult(result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            loadObservations(preserveList());
            flashObservation(getObservation(SurveyObservationActivity.getObservationId(result.getData())));
        } else if (result.getResultCode() == RESULT_FIRST_USER) {
            // observation was removed
            loadObservations(preserveList());
        }
    });

    /**
     * Same flow as editDominanceAction, but for a dominance class chosen in the list dialog.
     */
    private final DialogResultLauncher selectDominanceAction = registerForDialogResult(result -> {
        if (result.getCode() == RESULT_OK && result.getData() != null && mSelectedObservation != null) {
            mSelectedObservation.setDominance(SelectDominanceDialog.dominance(result.getData()));
            DomainService domainService = DependencyProvider.domainService(this);
            domainService.saveObservation(mSelectedObservation);
            updateViews();
            flashObservation(mSelectedObservation);
        }
    });

    /**
     * Second step of the add flow: the new observation is prefilled with the survey's id, project,
     * location, type, description and habitat fields plus the picked species, and the creation
     * screen is launched; its result goes to createObservationAction.
     */
    private final ActivityResultLauncher selectSpeciesAction = registerForActivityResult(result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            SurveyObservationActivity.SurveyObservationData data = new SurveyObservationActivity.SurveyObservationData();
            data.surveyId = mSurvey.getId();
            data.species = SelectSpeciesActivity.species(result.getData());
            data.originalSpecies = SelectSpeciesActivity.originalSpecies(result.getData());
            data.project = mSurvey.getProject();
            data.location = mSurvey.getLocation();
            data.type = mSurvey.getType();
            data.localityDescription = mSurvey.getDescription();
            data.habitatType = mSurvey.getHabitatType();
            data.substrate = mSurvey.getSubstrate();
            data.landscapeStructure = mSurvey.getLandscapeStructure();
            data.treeDiameterAtBreastHeight = mSurvey.getTreeDiameterAtBreastHeight();
            Intent intent = SurveyObservationActivity.getIntent(this, data);
            createObservationAction.launch(intent);
        }
    });

    /**
     * The survey id is stored under the same key that onCreate reads back.
     */
    public static Intent getIntent(Context context, SurveyId surveyId) {
        Intent intent = new Intent(context, SurveyObservationsActivity.class);
        intent.putExtra("surveyId", surveyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dominance callback returns Unit because the adapter takes a Kotlin function.
        mAdapter = new SurveyObservationsAdapter();
        mAdapter.setSettings(Preferences.instance(this).getSurveyObservationsSettings());
        mAdapter.setOnDominanceClick(observation -> {
            onDominanceClick(observation);
            return Unit.INSTANCE;
        });
        mBinding = SurveyObservationsActivityBinding.inflate(getLayoutInflater());
        mBinding.list.setAdapter(mAdapter);
        mBinding.list.setOnItemClickListener(this::onObservationClick);
        mBinding.add.setOnClickListener(this::onAddButtonClick);
        mBinding.expandCollapse.setOnClickListener(v -> onExpandCollapseHabitatAnalysisClick());
        mBinding.more.setOnClickListener(v -> onHabitatAnalysisClick());
        mBinding.filter.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SurveyObservationsActivity.this.onFilterTextChanged(s);
            }
        });
        setContentView(mBinding.getRoot());

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Must be read before any loadObservations call below, since that call sorts with
        // mSortOrder.
        mSortOrder = Preferences.instance(this).getSurveyObservationsSortOrder();

        DomainService domainService = DependencyProvider.domainService(this);
        SurveyId surveyId = Compat.getSerializableValue(getIntent(), "surveyId", SurveyId.class);
        mSurvey = domainService.survey(surveyId);
        // Loaded here as well because loadObservations only refetches when the survey has an id;
        // otherwise it works with this list.
        mAllObservations = domainService.observations(surveyId);
        // On recreation the saved id-to-position map rebuilds the exact previous list instead of
        // resorting it.
        if (savedInstanceState != null) {
            HashMap ids = Compat.getSerializableOrNull(savedInstanceState, "observations", HashMap.class);
            if (ids != null) {
                loadObservations(ids);
                mRestored = true;
            }
            mHabitatAnalysisExpanded = savedInstanceState.getBoolean("habitatAnalysisExpanded");
        }
        // Applies the saved panel state to the views; both branches also set the flag.
        if (mHabitatAnalysisExpanded) {
            expandHabitatAnalysis();
        } else {
            collapseHabitatAnalysis();
        }
        // Still null when no saved map was found, as on a first start: show every observation in
        // the stored sort order.
        if (mFilteredObservations == null) {
            loadObservations(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id-to-position map captures both which observations were shown and their order. The
        // flag is stored as a boxed Boolean, which getBoolean reads back.
        outState.putSerializable("observations", preserveList());
        outState.putSerializable("habitatAnalysisExpanded", mHabitatAnalysisExpanded);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.survey_observations, menu);
        // Sort entries are offered only when there is something to sort and no filter text,
        // because a filtered list keeps the filter's match order. updateViews invalidates the
        // menu, so this is recomputed after each change.
        boolean sortEnabled = !mAllObservations.isEmpty() && StringUtils.isBlank(mBinding.filter.getText());
        menu.findItem(R.id.sort_by_name).setVisible(sortEnabled);
        menu.findItem(R.id.sort_by_time).setVisible(sortEnabled);
        menu.findItem(R.id.sort_by_certainty).setVisible(sortEnabled);
        menu.findItem(R.id.sort_by_dominance).setVisible(sortEnabled);
        menu.findItem(R.id.sort_by_stratum).setVisible(sortEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (menuItemId == R.id.sort_by_name) {
            setSortOrder(SortOrder.BY_NAME);
            return true;
        } else if (menuItemId == R.id.sort_by_time) {
            setSortOrder(SortOrder.BY_TIME);
            return true;
        } else if (menuItemId == R.id.sort_by_certainty) {
            setSortOrder(SortOrder.BY_CERTAINTY);
            return true;
        } else if (menuItemId == R.id.sort_by_dominance) {
            setSortOrder(SortOrder.BY_DOMINANCE);
            return true;
        } else if (menuItemId == R.id.sort_by_stratum) {
            setSortOrder(SortOrder.BY_STRATUM);
            return true;
        } else if (menuItemId == R.id.settings) {
            SurveyObservationsSettings settings = Preferences.instance(this).getSurveyObservationsSettings();
            editListSettings.launch(new SurveyObservationsSettingsDialog(settings));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows without an id are ignored; the result of the detail screen goes to
     * showObservationAction.
     */
    private void onObservationClick(AdapterView parent, View view, int position, long id) {
        Observation observation = mAdapter.getItem(position);
        if (observation != null && observation.getId() != null) {
            Intent intent = SurveyObservationActivity.getIntent(this, observation.getId(), false);
            showObservationAction.launch(intent);
        }
    }

    /**
     * First step of the add flow; the picked species arrives in selectSpeciesAction.
     */
    private void onAddButtonClick(View v) {
        Intent intent = SelectSpeciesActivity.intent(this, SelectSpeciesActivity.UsageContext.SURVEY, null);
        selectSpeciesAction.launch(intent);
    }

    /**
     * Remembers the row for the result handlers, then picks the editor: a class list when the
     * observation can show dominance classes, otherwise a percentage dialog bounded by the model's
     * dominance range converted to ints. If neither applies, nothing opens.
     */
    private void onDominanceClick(Observation observation) {
        mSelectedObservation = observation;
        if (observation.getCanViewDominance()) {
            selectDominanceAction.launch(new SelectDominanceDialog(observation.getSurveyType()));
        } else if (observation.getCanViewDominanceAbsolute()) {
            editDominanceAction.launch(
                new EditDoubleDialog.Builder()
                    .title(R.string.survey_observations_dominance)
                    .unit(R.string.percent)
                    .range(Observation.Companion.getDominanceRange().getStart().intValue(),
                        Observation.Companion.getDominanceRange().getEndInclusive().intValue())
                    .value(observation.getAbsoluteDominance())
                    .create()
            );
        }
    }

    private void onExpandCollapseHabitatAnalysisClick() {
        if (!mHabitatAnalysisExpanded) {
            expandHabitatAnalysis();
        } else {
            collapseHabitatAnalysis();
        }
    }

    private void onHabitatAnalysisClick() {
        // Nothing happens for a survey without an id.
        if (mSurvey.getId() != null) {
            Intent intent = HabitatAnalysisActivity.intent(this, mSurvey.getId(), false);
            startActivity(intent);
        }
    }

    /**
     * A blank filter shows a copy of all observations in the current sort order. Any other text
     * keeps the filter's result order, which is why the subtitle then reads as sorted by match.
     * Either way the list scrolls back to the top.
     */
    private void onFilterTextChanged(CharSequence text) {
        if (!mRestored) {
            String filterText = text.toString();
            if (StringUtils.isBlank(filterText)) {
                mFilteredObservations = new ArrayList(mAllObservations);
                sortObservations(mSortOrder);
            } else {
                List filteredObservations = mFilter.filter(mAllObservations, filterText, observation -> observation);
                mFilteredObservations = filteredObservations;
                mAdapter.updateItems(filteredObservations);
            }
            mBinding.list.setSelectionAfterHeaderView();
            updateViews();
        } else {
            mRestored = false;
        }
    }

    /**
     * Refetches the survey's observations, then rebuilds the displayed list. With a map, only
     * observations whose id is a key are kept, ordered by their saved positions, and ones missing
     * from the map, such as newly created ones, are left out. Example: map {B:0, A:1} with fetched
     * [A, B, C] gives [B, A]. Without a map, all observations are shown in the current sort order.
     */
    private void loadObservations(HashMap ids) {
        if (mSurvey.getId() != null) {
            DomainService domainService = DependencyProvider.domainService(this);
            mAllObservations = domainService.observations(mSurvey.getId());
        }
        if (ids != null) {
            mFilteredObservations = new ArrayList(ids.size());
            for (Observation observation : mAllObservations) {
                if (ids.containsKey(observation.getId())) {
                    mFilteredObservations.add(observation);
                }
            }
            Collections.sort(mFilteredObservations, (o1, o2) -> {
                Observation observation1 = (Observation) o1;
                Observation observation2 = (Observation) o2;
                Integer position1 = (Integer) ids.get(observation1.getId());
                Integer position2 = (Integer) ids.get(observation2.getId());
                // Positions are small non-negative list indices, so the subtraction cannot
                // overflow; the default of 0 is never reached, since only mapped ids were kept.
                return ObjectUtils.defaultIfNull(position1, 0).intValue() - ObjectUtils.defaultIfNull(position2, 0).intValue();
            });
            mAdapter.updateItems(mFilteredObservations);
        } else {
            mFilteredObservations = new ArrayList(mAllObservations);
            sortObservations(mSortOrder);
        }
        updateViews();
    }

    /**
     * Maps each displayed observation's id to its index, e.g. [A, B, C] gives {A:0, B:1, C:2};
     * mFilteredObservations must already be set.
     */
    private HashMap preserveList() {
        HashMap ids = new HashMap();
        for (int i = 0; i < mFilteredObservations.size(); i++) {
            Observation observation = (Observation) mFilteredObservations.get(i);
            ids.put(observation.getId(), i);
        }
        return ids;
    }

    /**
     * Picks one of three states. With no observations at all, only the empty view shows and the
     * filter is hidden. With observations but no matches, the no-match view shows; otherwise the
     * list shows. The subtitle follows the same split: none when empty, the sort status when
     * unfiltered, match order when filtered.
     */
    private void updateViews() {
        if (mAllObservations.isEmpty()) {
            mBinding.filter.setVisibility(View.GONE);
            mBinding.list.setVisibility(View.GONE);
            mBinding.empty.setVisibility(View.VISIBLE);
            mBinding.noMatch.setVisibility(View.GONE);
        } else {
            mBinding.filter.setVisibility(View.VISIBLE);
            mBinding.empty.setVisibility(View.GONE);
            if (mFilteredObservations.isEmpty()) {
                mBinding.list.setVisibility(View.GONE);
                mBinding.noMatch.setVisibility(View.VISIBLE);
            } else {
                mBinding.list.setVisibility(View.VISIBLE);
                mBinding.noMatch.setVisibility(View.GONE);
            }
        }
        invalidateOptionsMenu();
        if (mAllObservations.isEmpty()) {
            mActionBar.setSubtitle(null);
        } else if (StringUtils.isBlank(mBinding.filter.getText())) {
            displaySortOrder();
        } else {
            mActionBar.setSubtitle(R.string.observations_sorted_by_match);
        }
        updateHabitatAnalysis();
    }

    /**
     * Analyzes all observations, not just the filtered ones, so the panel does not change with the
     * filter text. It is hidden when the survey has no type, when there are no observations, or
     * when the analyzer finds no habitat.
     */
    private void updateHabitatAnalysis() {
        SurveyType surveyType = mSurvey.getType();
        if (surveyType != null && !mAllObservations.isEmpty()) {
            HabitatAnalyzer analyzer = new HabitatAnalyzer();
            List habitats = analyzer.analyze(surveyType, mAllObservations);
            if (!habitats.isEmpty()) {
                mBinding.habitatAnalysis.setVisibility(View.VISIBLE);
                mBinding.habitats.setText(getHabitatsText(habitats));
                return;
            }
        }
        mBinding.habitatAnalysis.setVisibility(View.GONE);
    }

    /**
     * Renders at most the first three habitats, in the order the analyzer returned them, one per
     * line: the display id in bold, then the name (or the alternative name if the name is empty),
     * then the score in the accent color. The counter is increased after each entry is appended,
     * so the loop stops right after the third.
     */
    private Spanned getHabitatsText(List habitats) {
        SpannableBuilder builder = new SpannableBuilder();
        int scoreColor = ContextCompat.getColor(this, R.color.accent);
        int count = 0;
        for (Object o : habitats) {
            HabitatAnalyzer.ScoredHabitatType scoredHabitat = (HabitatAnalyzer.ScoredHabitatType) o;
            if (count > 0) {
                builder.append("\n");
            }
            HabitatType habitat = scoredHabitat.getHabitatType();
            builder.append(habitat.getDisplayId(), new SpannableBuilder.Bold());
            builder.append(" ");
            builder.append(StringUtils.defaultIfEmpty(habitat.getName(), habitat.getAltName()));
            builder.append(" ");
            builder.append("(" + getString(R.string.survey_observations_score) + ": " + scoredHabitat.getScore() + ")", new SpannableBuilder.Color(scoreColor));
            if (++count == 3) {
                break;
            }
        }
        return builder.getSpannable();
    }

    /**
     * The arrow is turned half a turn while expanded; the flag set here is what
     * onSaveInstanceState stores.
     */
    private void expandHabitatAnalysis() {
        mBinding.habitats.setVisibility(View.VISIBLE);
        mBinding.more.setVisibility(View.VISIBLE);
        mBinding.expandCollapse.setRotation(180.0F);
        mHabitatAnalysisExpanded = true;
    }

    private void collapseHabitatAnalysis() {
        mBinding.habitats.setVisibility(View.GONE);
        mBinding.more.setVisibility(View.GONE);
        mBinding.expandCollapse.setRotation(0.0F);
        mHabitatAnalysisExpanded = false;
    }

    /**
     * Highlights the row and scrolls to its index in the displayed list; null, as from a failed
     * lookup, does nothing.
     */
    private void flashObservation(Observation observation) {
        if (observation != null) {
            mAdapter.flashItem(observation);
            ViewUtils.scrollToItem(mBinding.list, mFilteredObservations.indexOf(observation));
        }
    }

    /**
     * Linear search by id in the displayed list, so an observation hidden by the filter is not
     * found and null is returned; id must be non-null.
     */
    private Observation getObservation(ObservationId id) {
        Iterator observationIterator = mFilteredObservations.iterator();
        while (observationIterator.hasNext()) {
            Observation observation = (Observation) observationIterator.next();
            if (id.equals(observation.getId())) {
                return observation;
            }
        }
        return null;
    }

    /**
     * Persists the choice so onCreate picks it up next time, then sorts, refreshes the views and
     * scrolls to the top.
     */
    private void setSortOrder(SortOrder sortOrder) {
        mSortOrder = sortOrder;
        Preferences.instance(this).setSurveyObservationsSortOrder(sortOrder);
        sortObservations(sortOrder);
        updateViews();
        mBinding.list.setSelectionAfterHeaderView();
    }

    /**
     * Does not sort; it checks whether the displayed list really is in the chosen order, using the
     * same comparators as sortObservations. The list can drift out of order when an edited
     * observation keeps its place: for example, after sorting by dominance, a value changed
     * through a dialog makes the subtitle read not sorted. Both methods must pick the comparator
     * the same way, including the absolute one for COVER_PERCENT_ABSOLUTE surveys.
     */
    private void displaySortOrder() {
        Comparator comparator = null;
        int statusResId = 0;
        if (mSortOrder == SortOrder.BY_NAME) {
            comparator = (Comparator<Observation>) Observation::compareByName;
            statusResId = R.string.observations_sorted_by_name;
        } else if (mSortOrder == SortOrder.BY_TIME) {
            comparator = (Comparator<Observation>) Observation::compareByTime;
            statusResId = R.string.observations_sorted_by_time;
        } else if (mSortOrder == SortOrder.BY_CERTAINTY) {
            comparator = (Comparator<Observation>) Observation::compareByCertainty;
            statusResId = R.string.observations_sorted_by_certainty;
        } else if (mSortOrder == SortOrder.BY_DOMINANCE) {
            if (mSurvey.getType() == SurveyType.COVER_PERCENT_ABSOLUTE) {
                comparator = (Comparator<Observation>) Observation::compareByAbsoluteDominance;
            } else {
                comparator = (Comparator<Observation>) Observation::compareByDominance;
            }
            statusResId = R.string.observations_sorted_by_dominance;
        } else if (mSortOrder == SortOrder.BY_STRATUM) {
            comparator = (Comparator<Observation>) Observation::compareByStratum;
            statusResId = R.string.observations_sorted_by_stratum;
        }
        if (Util.isListSorted(mFilteredObservations, comparator)) {
            mActionBar.setSubtitle(statusResId);
        } else {
            mActionBar.setSubtitle(R.string.observations_not_sorted);
        }
    }

    /**
     * Sorts the displayed list in place, then pushes it to the adapter. Collections.sort is
     * stable, so ties keep their previous order. Dominance order compares absolute dominance for
     * COVER_PERCENT_ABSOLUTE surveys and plain dominance otherwise.
     */
    private void sortObservations(SortOrder sortOrder) {
        if (sortOrder == SortOrder.BY_NAME) {
            Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByName);
        } else if (sortOrder == SortOrder.BY_TIME) {
            Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByTime);
        } else if (sortOrder == SortOrder.BY_CERTAINTY) {
            Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByCertainty);
        } else if (sortOrder == SortOrder.BY_DOMINANCE) {
            if (mSurvey.getType() == SurveyType.COVER_PERCENT_ABSOLUTE) {
                Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByAbsoluteDominance);
            } else {
                Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByDominance);
            }
        } else if (sortOrder == SortOrder.BY_STRATUM) {
            Collections.sort(mFilteredObservations, (Comparator<Observation>) Observation::compareByStratum);
        }
        mAdapter.updateItems(mFilteredObservations);
    }
}
