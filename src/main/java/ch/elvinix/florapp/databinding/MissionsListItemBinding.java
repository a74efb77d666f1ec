/*
 * Holds typed references to the fourteen child views of one missions list row, plus the row's
 * LinearLayout root. Only bind is provided, so the caller inflates the row and passes it in. bind
 * resolves each view by ID in a fixed order, then either returns the holder or throws, naming the
 * first missing ID.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class MissionsListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and is assigned once in the constructor from what bind found, so
   * none of them is null once a binding exists.
   */
  @NonNull
  public final TextView area;

  @NonNull
  public final ImageView completed;

  @NonNull
  public final ImageView completedLongAgo;

  @NonNull
  public final TextView extra;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final TextView missionAndStation;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView overlayStatus;

  @NonNull
  public final LinearLayout propertiesContainer;

  @NonNull
  public final ImageView reportNotCompleted;

  @NonNull
  public final ImageView reportNotUploaded;

  @NonNull
  public final TextView speciesAltName;

  @NonNull
  public final TextView speciesName;

  @NonNull
  public final TextView type;

  /**
   * Private, so bind is the only way to get an instance; the constructor stores the given views
   * without checking them.
   */
  private MissionsListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView area,
      @NonNull ImageView completed, @NonNull ImageView completedLongAgo, @NonNull TextView extra,
      @NonNull ImageView favorite, @NonNull TextView missionAndStation, @NonNull TextView name,
      @NonNull ImageView overlayStatus, @NonNull LinearLayout propertiesContainer,
      @NonNull ImageView reportNotCompleted, @NonNull ImageView reportNotUploaded,
      @NonNull TextView speciesAltName, @NonNull TextView speciesName, @NonNull TextView type) {
    this.rootView = rootView;
    this.area = area;
    this.completed = completed;
    this.completedLongAgo = completedLongAgo;
    this.extra = extra;
    this.favorite = favorite;
    this.missionAndStation = missionAndStation;
    this.name = name;
    this.overlayStatus = overlayStatus;
    this.propertiesContainer = propertiesContainer;
    this.reportNotCompleted = reportNotCompleted;
    this.reportNotUploaded = reportNotUploaded;
    this.speciesAltName = speciesAltName;
    this.speciesName = speciesName;
    this.type = type;
  }

  /**
   * Returns the same view that was passed to bind, typed as LinearLayout.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Searches beneath rootView for each ID in turn, in alphabetical order from area to type, and
   * the first null ends the search.
   */
  @NonNull
  public static MissionsListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value is still visible to the error path
    // after a break.
    int id;
    missingId: {
      id = R.id.area;
      TextView area = ViewBindings.findChildViewById(rootView, id);
      if (area == null) {
        break missingId;
      }

      id = R.id.completed;
      ImageView completed = ViewBindings.findChildViewById(rootView, id);
      if (completed == null) {
        break missingId;
      }

      id = R.id.completed_long_ago;
      ImageView completedLongAgo = ViewBindings.findChildViewById(rootView, id);
      if (completedLongAgo == null) {
        break missingId;
      }

      id = R.id.extra;
      TextView extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.mission_and_station;
      TextView missionAndStation = ViewBindings.findChildViewById(rootView, id);
      if (missionAndStation == null) {
        break missingId;
      }

      // This name is a view field and has nothing to do with the resource-name lookup on the error
      // path.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.overlay_status;
      ImageView overlayStatus = ViewBindings.findChildViewById(rootView, id);
      if (overlayStatus == null) {
        break missingId;
      }

      id = R.id.properties_container;
      LinearLayout propertiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (propertiesContainer == null) {
        break missingId;
      }

      id = R.id.report_not_completed;
      ImageView reportNotCompleted = ViewBindings.findChildViewById(rootView, id);
      if (reportNotCompleted == null) {
        break missingId;
      }

      id = R.id.report_not_uploaded;
      ImageView reportNotUploaded = ViewBindings.findChildViewById(rootView, id);
      if (reportNotUploaded == null) {
        break missingId;
      }

      id = R.id.species_alt_name;
      TextView speciesAltName = ViewBindings.findChildViewById(rootView, id);
      if (speciesAltName == null) {
        break missingId;
      }

      id = R.id.species_name;
      TextView speciesName = ViewBindings.findChildViewById(rootView, id);
      if (speciesName == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found. A root that is not a LinearLayout
      // therefore fails with a ClassCastException rather than the missing-view error.
      return new MissionsListItemBinding((LinearLayout) rootView, area, completed, completedLongAgo,
          extra, favorite, missionAndStation, name, overlayStatus, propertiesContainer,
          reportNotCompleted, reportNotUploaded, speciesAltName, speciesName, type);
    }
    // getResourceName turns the numeric ID into its full resource name. For example, a missing
    // type view leaves id at R.id.type, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
