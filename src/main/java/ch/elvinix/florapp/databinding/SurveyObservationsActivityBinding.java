/*
 * Gives typed access to the survey_observations_activity layout: a RelativeLayout root with a
 * floating add button, a ListView, empty and no-match texts, a FilterView, an expand/collapse
 * button, a habitat-analysis RelativeLayout with its habitats text, a more button and a title.
 * Callers obtain it through inflate, which inflates the layout and hands the root to bind, or
 * through bind on an existing view. bind checks ten children one after another and throws a
 * NullPointerException naming the first id that is absent, so a returned binding always has every
 * field set.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class SurveyObservationsActivityBinding {
    private final RelativeLayout rootView;
    public final FloatingActionButton add;
    public final TextView empty;
    public final ImageButton expandCollapse;
    public final FilterView filter;
    public final RelativeLayout habitatAnalysis;
    public final TextView habitats;
    public final ListView list;
    public final Button more;
    public final TextView noMatch;
    public final TextView title;

    private SurveyObservationsActivityBinding(RelativeLayout rootView, FloatingActionButton add, TextView empty, ImageButton expandCollapse, FilterView filter, RelativeLayout habitatAnalysis, TextView habitats, ListView list, Button more, TextView noMatch, TextView title) {
        this.rootView = rootView;
        this.add = add;
        this.empty = empty;
        this.expandCollapse = expandCollapse;
        this.filter = filter;
        this.habitatAnalysis = habitatAnalysis;
        this.habitats = habitats;
        this.list = list;
        this.more = more;
        this.noMatch = noMatch;
        this.title = title;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SurveyObservationsActivityBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so the root gets no LayoutParams from a container and is not
        // attached anywhere.
        return SurveyObservationsActivityBinding.inflate(inflater, null, false);
    }

    public static SurveyObservationsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so the call returns the layout root; attaching happens
        // below only on request.
        View root = inflater.inflate(R.layout.survey_observations_activity, parent, false);
        // parent must not be null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return SurveyObservationsActivityBinding.bind(root);
    }

    public static SurveyObservationsActivityBinding bind(View rootView) {
        // Assigned inside each lookup expression; when the chain breaks, it keeps the id whose
        // lookup returned null.
        int id;
        FloatingActionButton add = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id = R.id.add);
        if (add != null) {
            TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.empty);
            if (empty != null) {
                ImageButton expandCollapse = (ImageButton) ViewBindings.findChildViewById(rootView, id = R.id.expand_collapse);
                if (expandCollapse != null) {
                    FilterView filter = (FilterView) ViewBindings.findChildViewById(rootView, id = R.id.filter);
                    if (filter != null) {
                        // The lookups are independent searches from rootView; their nesting only
                        // enforces order and early exit, not a parent-child relation between the
                        // views.
                        RelativeLayout habitatAnalysis = (RelativeLayout) ViewBindings.findChildViewById(rootView, id = R.id.habitat_analysis);
                        if (habitatAnalysis != null) {
                            TextView habitats = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.habitats);
                            if (habitats != null) {
                                ListView list = (ListView) ViewBindings.findChildViewById(rootView, id = R.id.list);
                                if (list != null) {
                                    Button more = (Button) ViewBindings.findChildViewById(rootView, id = R.id.more);
                                    if (more != null) {
                                        TextView noMatch = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.no_match);
                                        if (noMatch != null) {
                                            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.title);
                                            if (title != null) {
                                                // The root itself is cast to RelativeLayout rather
                                                // than looked up; a different root type throws
                                                // ClassCastException.
                                                return new SurveyObservationsActivityBinding((RelativeLayout)rootView, add, empty, expandCollapse, filter, habitatAnalysis, habitats, list, more, noMatch, title);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the failing id to its name; getResourceName throws Resources.NotFoundException
        // for an id the resources do not know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
