/*
 * Binds the support_activity layout, a ScrollView root holding two Buttons, mail and manual. The
 * one-argument inflate delegates with a null parent and no attaching; both inflate paths end in
 * bind, which throws a NullPointerException naming the first of the two ids it cannot find.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class SupportActivityBinding {
    private final ScrollView rootView;
    public final Button mail;
    public final Button manual;

    private SupportActivityBinding(ScrollView rootView, Button mail, Button manual) {
        this.rootView = rootView;
        this.mail = mail;
        this.manual = manual;
    }

    public ScrollView getRoot() {
        return this.rootView;
    }

    public static SupportActivityBinding inflate(LayoutInflater inflater) {
        return SupportActivityBinding.inflate(inflater, null, false);
    }

    public static SupportActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the layout root, not parent, is returned and bound.
        View root = inflater.inflate(R.layout.support_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return SupportActivityBinding.bind(root);
    }

    public static SupportActivityBinding bind(View rootView) {
        int id;
        Button mail = (Button) ViewBindings.findChildViewById(rootView, id = R.id.mail);
        if (mail != null) {
            Button manual = (Button) ViewBindings.findChildViewById(rootView, id = R.id.manual);
            if (manual != null) {
                // Only reached when both buttons were found; the root cast requires a ScrollView
                // root.
                return new SupportActivityBinding((ScrollView)rootView, mail, manual);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
