/*
 * Binds the surveys_activity layout, a RelativeLayout root with a floating add button, an empty
 * TextView and a ListView. inflate inflates the layout detached, adds it to parent only on request
 * and passes the root to bind, which resolves the three children in order and throws a
 * NullPointerException naming the first missing id.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class SurveysActivityBinding {
    private final RelativeLayout rootView;
    public final FloatingActionButton add;
    public final TextView empty;
    public final ListView list;

    private SurveysActivityBinding(RelativeLayout rootView, FloatingActionButton add, TextView empty, ListView list) {
        this.rootView = rootView;
        this.add = add;
        this.empty = empty;
        this.list = list;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SurveysActivityBinding inflate(LayoutInflater inflater) {
        // Uses a null parent and no attaching, for callers that add the root themselves.
        return SurveysActivityBinding.inflate(inflater, null, false);
    }

    public static SurveysActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.surveys_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return SurveysActivityBinding.bind(root);
    }

    public static SurveysActivityBinding bind(View rootView) {
        // Holds the id of the current lookup so the failure path can report it.
        int id;
        FloatingActionButton add = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id = R.id.add);
        if (add != null) {
            TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.empty);
            if (empty != null) {
                ListView list = (ListView) ViewBindings.findChildViewById(rootView, id = R.id.list);
                if (list != null) {
                    // The root is cast to RelativeLayout; this line is reached only once add,
                    // empty and list are all non-null.
                    return new SurveysActivityBinding((RelativeLayout)rootView, add, empty, list);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
