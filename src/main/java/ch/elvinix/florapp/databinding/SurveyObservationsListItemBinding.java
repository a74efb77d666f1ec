/*
 * Binds an already inflated observation row with a LinearLayout root. The row holds name,
 * alternative name, reference, status and original-species texts, a SpeciesThumbnail and a layer
 * text. It also has label and value TextView pairs for aggregation and vitality, plus a dominance
 * Button with its value text. There is no inflate here, so the caller inflates the row and calls
 * bind on it. bind resolves thirteen children in a fixed order and throws a NullPointerException
 * naming the first missing id; the ids alt_name, name, reference, status and thumbnail are the
 * same names SpeciesListItemBinding looks up.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

public final class SurveyObservationsListItemBinding {
    /**
     * Returned by getRoot; it is the row view passed to bind, cast to LinearLayout.
     */
    private final LinearLayout rootView;
    public final TextView aggregation;
    public final TextView aggregationValue;
    public final TextView altName;
    /**
     * Unlike the neighbouring label fields, dominance is typed as a Button, so the layout must
     * declare a Button or subclass for this id or bind fails with ClassCastException.
     */
    public final Button dominance;
    public final TextView dominanceValue;
    public final TextView layer;
    public final TextView name;
    public final TextView originalSpecies;
    public final TextView reference;
    public final TextView status;
    public final SpeciesThumbnail thumbnail;
    public final TextView vitality;
    public final TextView vitalityValue;

    /**
     * Private so instances come only from bind, after every lookup succeeded.
     */
    private SurveyObservationsListItemBinding(LinearLayout rootView, TextView aggregation, TextView aggregationValue, TextView altName, Button dominance, TextView dominanceValue, TextView layer, TextView name, TextView originalSpecies, TextView reference, TextView status, SpeciesThumbnail thumbnail, TextView vitality, TextView vitalityValue) {
        this.rootView = rootView;
        this.aggregation = aggregation;
        this.aggregationValue = aggregationValue;
        this.altName = altName;
        this.dominance = dominance;
        this.dominanceValue = dominanceValue;
        this.layer = layer;
        this.name = name;
        this.originalSpecies = originalSpecies;
        this.reference = reference;
        this.status = status;
        this.thumbnail = thumbnail;
        this.vitality = vitality;
        this.vitalityValue = vitalityValue;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static SurveyObservationsListItemBinding bind(View rootView) {
        // Reassigned in each lookup; when a lookup yields null it still names that view for the
        // exception built at the end.
        int id;
        // Lookups run in alphabetical field order and are nested, so a missing aggregation view
        // stops the chain before any other id is searched.
        TextView aggregation = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.aggregation);
        if (aggregation != null) {
            TextView aggregationValue = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.aggregation_value);
            if (aggregationValue != null) {
                TextView altName = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.alt_name);
                if (altName != null) {
                    Button dominance = (Button) ViewBindings.findChildViewById(rootView, id = R.id.dominance);
                    if (dominance != null) {
                        TextView dominanceValue = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.dominance_value);
                        if (dominanceValue != null) {
                            TextView layer = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.layer);
                            if (layer != null) {
                                TextView name = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.name);
                                if (name != null) {
                                    TextView originalSpecies = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.original_species);
                                    if (originalSpecies != null) {
                                        TextView reference = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.reference);
                                        if (reference != null) {
                                            TextView status = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.status);
                                            if (status != null) {
                                                SpeciesThumbnail thumbnail = (SpeciesThumbnail) ViewBindings.findChildViewById(rootView, id = R.id.thumbnail);
                                                if (thumbnail != null) {
                                                    TextView vitality = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.vitality);
                                                    if (vitality != null) {
                                                        TextView vitalityValue = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.vitality_value);
                                                        if (vitalityValue != null) {
                                                            // Reached only when all thirteen lookups returned
                                                            // non-null values.
                                                            return new SurveyObservationsListItemBinding((LinearLayout)rootView, aggregation, aggregationValue, altName, dominance, dominanceValue, layer, name, originalSpecies, reference, status, thumbnail, vitality, vitalityValue);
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
                }
            }
        }
        // For example, if only vitality_value is absent, id holds R.id.vitality_value here and the
        // message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
