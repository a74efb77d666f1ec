/*
 * Binds the views of the substrate_fragment layout: two TextViews, two LinearLayout groups and two
 * HeaderView labels under a LinearLayout root. inflate builds the layout and passes its root to
 * bind, which resolves the six children in declaration order and stops with a NullPointerException
 * at the first one absent. Only the three-argument inflate exists, so callers always supply a
 * parent (or null) and an attach flag.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.HeaderView;

public final class SubstrateFragmentBinding {
    private final LinearLayout rootView;
    public final TextView substrate1;
    public final TextView substrate2;
    public final LinearLayout substrateGroup1;
    public final LinearLayout substrateGroup2;
    public final HeaderView substrateLabel;
    public final HeaderView substrateLabel1;

    private SubstrateFragmentBinding(LinearLayout rootView, TextView substrate1, TextView substrate2, LinearLayout substrateGroup1, LinearLayout substrateGroup2, HeaderView substrateLabel, HeaderView substrateLabel1) {
        this.rootView = rootView;
        this.substrate1 = substrate1;
        this.substrate2 = substrate2;
        this.substrateGroup1 = substrateGroup1;
        this.substrateGroup2 = substrateGroup2;
        this.substrateLabel = substrateLabel;
        this.substrateLabel1 = substrateLabel1;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * The root is inflated detached and added by hand only when attachToParent is true; passing
     * parent still lets the root's layout attributes be read as LayoutParams for that parent, and
     * a true flag with a null parent fails in addView.
     */
    public static SubstrateFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.substrate_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return SubstrateFragmentBinding.bind(root);
    }

    public static SubstrateFragmentBinding bind(View rootView) {
        // Updated before each lookup so that, on failure, it carries the first id that was not
        // found.
        int id;
        TextView substrate1 = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.substrate1);
        if (substrate1 != null) {
            TextView substrate2 = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.substrate2);
            if (substrate2 != null) {
                LinearLayout substrateGroup1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id = R.id.substrate_group1);
                if (substrateGroup1 != null) {
                    LinearLayout substrateGroup2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id = R.id.substrate_group2);
                    if (substrateGroup2 != null) {
                        HeaderView substrateLabel = (HeaderView) ViewBindings.findChildViewById(rootView, id = R.id.substrate_label);
                        if (substrateLabel != null) {
                            HeaderView substrateLabel1 = (HeaderView) ViewBindings.findChildViewById(rootView, id = R.id.substrate_label1);
                            if (substrateLabel1 != null) {
                                // Reached only when all six lookups returned non-null; the root
                                // cast fails with ClassCastException if the layout root is not a
                                // LinearLayout.
                                return new SubstrateFragmentBinding((LinearLayout)rootView, substrate1, substrate2, substrateGroup1, substrateGroup2, substrateLabel, substrateLabel1);
                            }
                        }
                    }
                }
            }
        }
        // Converts the failing id into a readable resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
