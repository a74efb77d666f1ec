/*
 * Binds an already inflated synchronize_observation_list_item row whose root is a LinearLayout.
 * With no inflate method, callers inflate the row themselves and hand it to bind. bind resolves
 * nine children in the order alt_name, checked, error, name, original_species, status, survey,
 * thumbnail, time, using the app's CheckBox and SpeciesThumbnail types for checked and thumbnail.
 * A binding is built only when all nine exist; otherwise bind throws a NullPointerException naming
 * the first id that was not found.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CheckBox;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

public final class SynchronizeObservationListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final CheckBox checked;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView originalSpecies;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView survey;

  @NonNull
  public final SpeciesThumbnail thumbnail;

  @NonNull
  public final TextView time;

  /**
   * The parameter order mirrors bind's lookup order. Six of the parameters are TextViews, so a
   * misordered call still compiles but binds the wrong text views.
   */
  private SynchronizeObservationListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView altName, @NonNull CheckBox checked, @NonNull TextView error,
      @NonNull TextView name, @NonNull TextView originalSpecies, @NonNull ImageView status,
      @NonNull TextView survey, @NonNull SpeciesThumbnail thumbnail, @NonNull TextView time) {
    this.rootView = rootView;
    this.altName = altName;
    this.checked = checked;
    this.error = error;
    this.name = name;
    this.originalSpecies = originalSpecies;
    this.status = status;
    this.survey = survey;
    this.thumbnail = thumbnail;
    this.time = time;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchronizeObservationListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.checked;
      CheckBox checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The id is original_species while the field is originalSpecies; error messages use the id
      // form.
      id = R.id.original_species;
      TextView originalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (originalSpecies == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.survey;
      TextView survey = ViewBindings.findChildViewById(rootView, id);
      if (survey == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      // A child with id thumbnail that is not a SpeciesThumbnail throws a ClassCastException at
      // this assignment, because of the unchecked generic cast, rather than being reported as
      // missing.
      SpeciesThumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new SynchronizeObservationListItemBinding((LinearLayout) rootView, altName, checked,
          error, name, originalSpecies, status, survey, thumbnail, time);
    }
    // If alt_name is the only missing view, the message ends in id/alt_name, and none of the eight
    // later ids are checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
