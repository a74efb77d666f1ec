/*
 * Wraps an already inflated row layout whose root is a LinearLayout, giving typed access to its
 * name, alternative name, reference, status, info image and SpeciesThumbnail children. Only bind
 * is offered, so whoever creates the row view inflates it first and then calls bind. A missing
 * child makes bind throw a NullPointerException naming its id.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

public final class SpeciesListItemBinding {
    private final LinearLayout rootView;
    public final TextView altName;
    public final ImageView info;
    public final TextView name;
    public final TextView reference;
    public final TextView status;
    public final SpeciesThumbnail thumbnail;

    private SpeciesListItemBinding(LinearLayout rootView, TextView altName, ImageView info, TextView name, TextView reference, TextView status, SpeciesThumbnail thumbnail) {
        this.rootView = rootView;
        this.altName = altName;
        this.info = info;
        this.name = name;
        this.reference = reference;
        this.status = status;
        this.thumbnail = thumbnail;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static SpeciesListItemBinding bind(View rootView) {
        // Holds the id of the current lookup, so after a null result it names the missing view.
        int id;
        TextView altName = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.alt_name);
        if (altName != null) {
            ImageView info = (ImageView) ViewBindings.findChildViewById(rootView, id = R.id.info);
            if (info != null) {
                TextView name = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.name);
                if (name != null) {
                    TextView reference = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.reference);
                    if (reference != null) {
                        TextView status = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.status);
                        if (status != null) {
                            SpeciesThumbnail thumbnail = (SpeciesThumbnail) ViewBindings.findChildViewById(rootView, id = R.id.thumbnail);
                            if (thumbnail != null) {
                                // The root is cast, not looked up; a root that is not a
                                // LinearLayout throws ClassCastException here, after all six
                                // children were found.
                                return new SpeciesListItemBinding((LinearLayout)rootView, altName, info, name, reference, status, thumbnail);
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; the thrown message contains the resource name of that
        // one id, never a list of all missing ones.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
