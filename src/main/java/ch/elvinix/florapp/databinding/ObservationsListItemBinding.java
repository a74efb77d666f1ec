/*
 * Gives typed references to the nine child views of one observations list row, whose root must be
 * a LinearLayout. Unlike the activity bindings there is no inflate method: the caller inflates the
 * row itself and passes its root to bind, which resolves every child by ID beneath it. An object
 * is built only when all nine children are found, so every field is non-null; the first absent ID
 * is reported through a NullPointerException instead.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

public final class ObservationsListItemBinding {
  /**
   * Private and exposed through getRoot; it is the row root that bind received, narrowed to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView originalSpecies;

  @NonNull
  public final TextView presenceStatus;

  @NonNull
  public final TextView reference;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView survey;

  @NonNull
  public final SpeciesThumbnail thumbnail;

  @NonNull
  public final TextView time;

  /**
   * Reached only from bind after every lookup returned a view, so no argument needs checking here.
   */
  private ObservationsListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView altName,
      @NonNull TextView name, @NonNull TextView originalSpecies, @NonNull TextView presenceStatus,
      @NonNull TextView reference, @NonNull ImageView status, @NonNull TextView survey,
      @NonNull SpeciesThumbnail thumbnail, @NonNull TextView time) {
    this.rootView = rootView;
    this.altName = altName;
    this.name = name;
    this.originalSpecies = originalSpecies;
    this.presenceStatus = presenceStatus;
    this.reference = reference;
    this.status = status;
    this.survey = survey;
    this.thumbnail = thumbnail;
    this.time = time;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root must already be inflated, since this class offers no way to create it; an unrelated
   * view without these children fails at the first lookup.
   */
  @NonNull
  public static ObservationsListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Breaking out of this block skips the construction and leaves id on the failing lookup; for
    // example, a row missing R.id.survey reports that ID after the six earlier lookups succeeded.
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.original_species;
      TextView originalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (originalSpecies == null) {
        break missingId;
      }

      id = R.id.presence_status;
      TextView presenceStatus = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatus == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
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
      SpeciesThumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new ObservationsListItemBinding((LinearLayout) rootView, altName, name, originalSpecies, presenceStatus, reference, status, survey, thumbnail, time);
    }
    // getResourceName yields the package:type/name form of the ID, such as
    // ch.elvinix.florapp:id/thumbnail, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
