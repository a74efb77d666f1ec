/*
 * Shows the saved surveys as a list, sorted by name or by time according to a stored preference,
 * and shows an empty view when there are none. Adding, opening and synchronizing a survey each
 * start another activity through a result launcher. When that activity returns a survey id,
 * updateList reloads every summary from the domain service, re-sorts and redisplays them, then
 * flashes and scrolls to that survey. sortList must run before showList, because showList passes
 * mSurveys to the adapter and picks the subtitle from mSortOrder, which sortList sets.
 */
package ch.elvinix.florapp.ui.activity.surveys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.data.Preferences;
import ch.elvinix.florapp.databinding.SurveysActivityBinding;
import ch.elvinix.florapp.domain.model.SortOrder;
import ch.elvinix.florapp.domain.model.SurveyId;
import ch.elvinix.florapp.domain.model.SurveySummary;
import ch.elvinix.florapp.infrastructure.location.LocationProvider;
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity;
import ch.elvinix.florapp.ui.activity.survey.SurveyActivity;
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeActivity;
import ch.elvinix.florapp.ui.common.activity.BaseActivity;
import ch.elvinix.florapp.ui.common.view.ViewUtils;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class SurveysActivity extends BaseActivity {

    @NonNull
    public static Intent getIntent(Context context) {
        return new Intent(context, SurveysActivity.class);
    }

    private SurveysAdapter mAdapter;
    private SurveysActivityBinding mBinding;
    private ActionBar mActionBar;
    private LocationProvider mLocationProvider;
    private List mSurveys;
    private SortOrder mSortOrder;

    /**
     * Only RESULT_OK with data refreshes the list; a cancelled creation leaves it as it was.
     */
    private final ActivityResultLauncher createSurveyAction = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
                    updateList(SurveyActivity.surveyId(result.getData()));
            }
    );

    /**
     * The result code is ignored: whatever the enable-location screen returns, location updates
     * start and the creation screen opens, which then reports back through createSurveyAction.
     */
    private final ActivityResultLauncher enableGpsAction = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                mLocationProvider.start();

                Intent intent = SurveyActivity.getCreateIntent(this);
                createSurveyAction.launch(intent);
            }
    );

    /**
     * Unlike the other launchers, any result other than RESULT_CANCELED refreshes the list, as
     * long as data is attached.
     */
    private final ActivityResultLauncher showSurveyAction = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() != Activity.RESULT_CANCELED && result.getData() != null)
                    updateList(SurveyActivity.surveyId(result.getData()));
            }
    );

    private final ActivityResultLauncher synchronizeSurveyAction = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
                    updateList(SynchronizeActivity.surveyId(result.getData()));
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new SurveysAdapter();
        // The adapter's callback must return a Unit, hence the explicit Unit.INSTANCE.
        mAdapter.setOnSynchronize(summary -> {
            onSynchronize(summary);
            return Unit.INSTANCE;
        });

        mBinding = SurveysActivityBinding.inflate(getLayoutInflater());
        mBinding.list.setAdapter(mAdapter);
        mBinding.list.setOnItemClickListener(this::onListItemClick);
        mBinding.add.setOnClickListener(this::onAddButtonClick);
        setContentView(mBinding.getRoot());

        // The theme must supply an action bar, since mActionBar is used without a null check here
        // and in showList.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The provider is created here but only started after the enable-location screen returns.
        mLocationProvider = new LocationProvider(this, getLifecycle());
        mSortOrder = Preferences.instance(this).getSurveysSortOrder();
        // A null id loads and shows the list without highlighting any row.
        updateList(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.surveys, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (id == R.id.sort_by_name) {
            // Sort, redisplay, then persist the choice so the next onCreate restores it through
            // getSurveysSortOrder.
            SortOrder order = SortOrder.BY_NAME;
            sortList(order);
            showList();
            Preferences.instance(this).setSurveysSortOrder(order);
            return true;
        } else if (id == R.id.sort_by_time) {
            SortOrder order = SortOrder.BY_TIME;
            sortList(order);
            showList();
            Preferences.instance(this).setSurveysSortOrder(order);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private void onListItemClick(AdapterView parent, View itemView, int position, long id) {
        // getItem returns null for an out-of-range position, so a stale position opens nothing.
        SurveySummary survey = mAdapter.getItem(position);

        if (survey != null) {
            Intent intent = SurveyActivity.getIntent(this, survey.getId());
            showSurveyAction.launch(intent);
        }
    }

    private void onAddButtonClick(View view) {
        Intent intent = EnableLocationActivity.intent(this);
        enableGpsAction.launch(intent);
    }

    private void onSynchronize(@NonNull SurveySummary survey) {
        Intent intent = SynchronizeActivity.intent(this, survey.getId());
        synchronizeSurveyAction.launch(intent);
    }

    @SuppressWarnings("unchecked")
    private void updateList(@Nullable SurveyId surveyId) {
        // Each refresh replaces mSurveys with a newly fetched list rather than patching the old
        // one.
        mSurveys = DependencyProvider.domainService(this).surveySummaries();
        sortList(mSortOrder);
        showList();

        // Linear search for the returned id. When it is found, the index is also the adapter
        // position, because showList just handed this same sorted list to the adapter. In a
        // non-empty list with no match, position ends at mSurveys.size(), for example 3 for three
        // summaries, so getItem returns null and nothing flashes.
        if (surveyId != null) {
            int position = 0;
            while (position < mSurveys.size()) {
                SurveySummary survey = (SurveySummary) mSurveys.get(position);
                if (survey.getId().equals(surveyId)) {
                    break;
                } else {
                    position++;
                }
            }

            SurveySummary survey = mAdapter.getItem(position);
            if (survey != null) {
                mAdapter.flashItem(survey);
                ViewUtils.scrollToItem(mBinding.list, position);
            }
        }
    }

    /**
     * In the empty case only the views and subtitle change; updateItems is not called.
     */
    private void showList() {
        if (mSurveys.isEmpty()) {
            mBinding.list.setVisibility(View.GONE);
            mBinding.empty.setVisibility(View.VISIBLE);
            mActionBar.setSubtitle(null);
        } else {
            mBinding.empty.setVisibility(View.GONE);
            mBinding.list.setVisibility(View.VISIBLE);
            mAdapter.updateItems(mSurveys);
            // Any order other than BY_NAME gets the by-time subtitle, matching the else branch in
            // sortList.
            if (mSortOrder == SortOrder.BY_NAME) {
                mActionBar.setSubtitle(getString(R.string.surveys_sorted_by_name));
            } else {
                mActionBar.setSubtitle(getString(R.string.surveys_sorted_by_time));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void sortList(@NonNull SortOrder order) {
        mSortOrder = order;
        if (order == SortOrder.BY_NAME) {
            Collections.sort(mSurveys, SurveySummary::compareByName);
        } else {
            Collections.sort(mSurveys, SurveySummary::compareByTime);
        }
        mBinding.list.setSelectionAfterHeaderView();
    }

}
