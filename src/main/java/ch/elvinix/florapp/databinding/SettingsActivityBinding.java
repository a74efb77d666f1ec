/*
 * Holds typed references to the views of the settings_activity layout, whose root is a ScrollView.
 * A caller gets an instance from inflate, which builds the layout and hands its root to bind, or
 * calls bind directly on a view inflated elsewhere. bind looks up each required child by id in a
 * fixed order and fails with a NullPointerException naming the first id it cannot find. All view
 * fields are final, so the binding stays tied to the view tree it was built from, and getRoot
 * returns the view to hand to setContentView or to a parent.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CheckBox;

public final class SettingsActivityBinding {
    /**
     * Kept private and exposed through getRoot; it is the same object as container, since bind
     * casts the root itself for both.
     */
    private final ScrollView rootView;
    public final Button backup;
    public final LinearLayout backupRestore;
    /**
     * Not looked up as a child: bind fills it with the root view cast to ScrollView, so it refers
     * to the same ScrollView as getRoot().
     */
    public final ScrollView container;
    public final CheckBox decimeterPrecision;
    public final Button defaultProjects;
    public final Button deleteAccount;
    public final Button deleteObservations;
    public final Button downloadOccurrences;
    public final CheckBox enableExtendedLichens;
    public final Button login;
    public final Button logout;
    public final TextView occurrences;
    public final Button resetSync;
    public final Button restore;
    public final CheckBox rms2d;
    public final Button updateOccurrences;
    public final TextView user;
    public final TextView version;
    public final CheckBox wgs84;

    /**
     * Private so that instances only come from bind, which passes a non-null value for every
     * argument.
     */
    private SettingsActivityBinding(ScrollView rootView, Button backup, LinearLayout backupRestore, ScrollView container, CheckBox decimeterPrecision, Button defaultProjects, Button deleteAccount, Button deleteObservations, Button downloadOccurrences, CheckBox enableExtendedLichens, Button login, Button logout, TextView occurrences, Button resetSync, Button restore, CheckBox rms2d, Button updateOccurrences, TextView user, TextView version, CheckBox wgs84) {
        this.rootView = rootView;
        this.backup = backup;
        this.backupRestore = backupRestore;
        this.container = container;
        this.decimeterPrecision = decimeterPrecision;
        this.defaultProjects = defaultProjects;
        this.deleteAccount = deleteAccount;
        this.deleteObservations = deleteObservations;
        this.downloadOccurrences = downloadOccurrences;
        this.enableExtendedLichens = enableExtendedLichens;
        this.login = login;
        this.logout = logout;
        this.occurrences = occurrences;
        this.resetSync = resetSync;
        this.restore = restore;
        this.rms2d = rms2d;
        this.updateOccurrences = updateOccurrences;
        this.user = user;
        this.version = version;
        this.wgs84 = wgs84;
    }

    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, so the root gets no LayoutParams from a container and is not
     * attached; this suits a caller that adds the root itself.
     */
    public static SettingsActivityBinding inflate(LayoutInflater inflater) {
        return SettingsActivityBinding.inflate(inflater, null, false);
    }

    public static SettingsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the returned View is the layout root rather
        // than the parent, which is what bind needs; parent is still passed so the root's layout
        // attributes become LayoutParams for that parent.
        View root = inflater.inflate(R.layout.settings_activity, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return SettingsActivityBinding.bind(root);
    }

    public static SettingsActivityBinding bind(View rootView) {
        // id is reassigned before every lookup, so when a lookup returns null it still holds that
        // view's id, which the error message at the end reports.
        int id;
        // Each lookup is nested under the previous non-null check, so lookups stop at the first
        // missing view; the casts throw ClassCastException if the layout declares a different view
        // type for an id.
        Button backup = (Button) ViewBindings.findChildViewById(rootView, id = R.id.backup);
        if (backup != null) {
            LinearLayout backupRestore = (LinearLayout) ViewBindings.findChildViewById(rootView, id = R.id.backup_restore);
            if (backupRestore != null) {
                // This cast, like the one at the constructor call, throws ClassCastException if
                // the layout root is not a ScrollView.
                ScrollView container = (ScrollView)rootView;
                CheckBox decimeterPrecision = (CheckBox) ViewBindings.findChildViewById(rootView, id = R.id.decimeter_precision);
                if (decimeterPrecision != null) {
                    Button defaultProjects = (Button) ViewBindings.findChildViewById(rootView, id = R.id.default_projects);
                    if (defaultProjects != null) {
                        Button deleteAccount = (Button) ViewBindings.findChildViewById(rootView, id = R.id.delete_account);
                        if (deleteAccount != null) {
                            Button deleteObservations = (Button) ViewBindings.findChildViewById(rootView, id = R.id.delete_observations);
                            if (deleteObservations != null) {
                                Button downloadOccurrences = (Button) ViewBindings.findChildViewById(rootView, id = R.id.download_occurrences);
                                if (downloadOccurrences != null) {
                                    CheckBox enableExtendedLichens = (CheckBox) ViewBindings.findChildViewById(rootView, id = R.id.enable_extended_lichens);
                                    if (enableExtendedLichens != null) {
                                        Button login = (Button) ViewBindings.findChildViewById(rootView, id = R.id.login);
                                        if (login != null) {
                                            Button logout = (Button) ViewBindings.findChildViewById(rootView, id = R.id.logout);
                                            if (logout != null) {
                                                TextView occurrences = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.occurrences);
                                                if (occurrences != null) {
                                                    Button resetSync = (Button) ViewBindings.findChildViewById(rootView, id = R.id.reset_sync);
                                                    if (resetSync != null) {
                                                        Button restore = (Button) ViewBindings.findChildViewById(rootView, id = R.id.restore);
                                                        if (restore != null) {
                                                            CheckBox rms2d = (CheckBox) ViewBindings.findChildViewById(rootView, id = R.id.rms2d);
                                                            if (rms2d != null) {
                                                                Button updateOccurrences = (Button) ViewBindings.findChildViewById(rootView, id = R.id.update_occurrences);
                                                                if (updateOccurrences != null) {
                                                                    TextView user = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.user);
                                                                    if (user != null) {
                                                                        TextView version = (TextView) ViewBindings.findChildViewById(rootView, id = R.id.version);
                                                                        if (version != null) {
                                                                            CheckBox wgs84 = (CheckBox) ViewBindings.findChildViewById(rootView, id = R.id.wgs84);
                                                                            if (wgs84 != null) {
                                                                                // Reached only when all eighteen child lookups
                                                                                // succeeded.
                                                                                return new SettingsActivityBinding((ScrollView)rootView, backup, backupRestore, container, decimeterPrecision, defaultProjects, deleteAccount, deleteObservations, downloadOccurrences, enableExtendedLichens, login, logout, occurrences, resetSync, restore, rms2d, updateOccurrences, user, version, wgs84);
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
                        }
                    }
                }
            }
        }
        // Turns the failed id into its resource name, of the form package:id/wgs84 when the last
        // lookup fails; getResourceName throws Resources.NotFoundException if the id is unknown to
        // the resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partially bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
