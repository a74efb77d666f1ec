/*
 * Gives typed references to the views of the original_species_activity layout, whose root must be
 * a ScrollView. The inflate methods create the layout and send its root to bind, and bind also
 * accepts a root inflated elsewhere. bind resolves ten children by ID beneath the root and calls
 * the private constructor only when every one is found, so no public field is ever null. When a
 * child is absent, bind throws a NullPointerException naming the first missing ID in lookup order.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;

public final class OriginalSpeciesActivityBinding {
  /**
   * Private and returned by getRoot; it is the root passed to bind, narrowed to ScrollView rather
   * than a layout group.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButtonEx copyOriginalSpecies;

  @NonNull
  public final Button createObservation;

  @NonNull
  public final TextView originalSpecies;

  @NonNull
  public final TextView originalSpeciesError;

  @NonNull
  public final LinearLayout originalSpeciesGroup;

  @NonNull
  public final Button selectSpecies;

  @NonNull
  public final TextView speciesAltName;

  @NonNull
  public final LinearLayout speciesGroup;

  @NonNull
  public final ImageButtonEx speciesInfo;

  @NonNull
  public final TextView speciesName;

  /**
   * Only bind calls this, after all ten views were found, so it assigns the references without
   * validation.
   */
  private OriginalSpeciesActivityBinding(@NonNull ScrollView rootView,
      @NonNull ImageButtonEx copyOriginalSpecies, @NonNull Button createObservation,
      @NonNull TextView originalSpecies, @NonNull TextView originalSpeciesError,
      @NonNull LinearLayout originalSpeciesGroup, @NonNull Button selectSpecies,
      @NonNull TextView speciesAltName, @NonNull LinearLayout speciesGroup,
      @NonNull ImageButtonEx speciesInfo, @NonNull TextView speciesName) {
    this.rootView = rootView;
    this.copyOriginalSpecies = copyOriginalSpecies;
    this.createObservation = createObservation;
    this.originalSpecies = originalSpecies;
    this.originalSpeciesError = originalSpeciesError;
    this.originalSpeciesGroup = originalSpeciesGroup;
    this.selectSpecies = selectSpecies;
    this.speciesAltName = speciesAltName;
    this.speciesGroup = speciesGroup;
    this.speciesInfo = speciesInfo;
    this.speciesName = speciesName;
  }

  /**
   * Returns the scrolling root, the single view that holds every bound child.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OriginalSpeciesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so no layout parameters from a parent are
    // applied to the new root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OriginalSpeciesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the new ScrollView rather than the
    // parent, which is what bind must receive; the parent, if given, still shapes the root's
    // layout parameters.
    View root = inflater.inflate(R.layout.original_species_activity, parent, false);
    // Attaching is done manually after inflation, so passing true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OriginalSpeciesActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out here with id still set to that view's ID; the return inside
    // the block is reached only when no lookup broke out.
    missingId: {
      // The sequence sets which ID is reported: if both copy_original_species and species_name
      // were missing, only copy_original_species would appear in the message.
      id = R.id.copy_original_species;
      ImageButtonEx copyOriginalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (copyOriginalSpecies == null) {
        break missingId;
      }

      id = R.id.create_observation;
      Button createObservation = ViewBindings.findChildViewById(rootView, id);
      if (createObservation == null) {
        break missingId;
      }

      id = R.id.original_species;
      TextView originalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (originalSpecies == null) {
        break missingId;
      }

      id = R.id.original_species_error;
      TextView originalSpeciesError = ViewBindings.findChildViewById(rootView, id);
      if (originalSpeciesError == null) {
        break missingId;
      }

      id = R.id.original_species_group;
      LinearLayout originalSpeciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (originalSpeciesGroup == null) {
        break missingId;
      }

      id = R.id.select_species;
      Button selectSpecies = ViewBindings.findChildViewById(rootView, id);
      if (selectSpecies == null) {
        break missingId;
      }

      id = R.id.species_alt_name;
      TextView speciesAltName = ViewBindings.findChildViewById(rootView, id);
      if (speciesAltName == null) {
        break missingId;
      }

      id = R.id.species_group;
      LinearLayout speciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroup == null) {
        break missingId;
      }

      id = R.id.species_info;
      ImageButtonEx speciesInfo = ViewBindings.findChildViewById(rootView, id);
      if (speciesInfo == null) {
        break missingId;
      }

      id = R.id.species_name;
      TextView speciesName = ViewBindings.findChildViewById(rootView, id);
      if (speciesName == null) {
        break missingId;
      }

      // The root cast comes after all child lookups, so a root that is not a ScrollView throws
      // ClassCastException here rather than the missing-view error.
      return new OriginalSpeciesActivityBinding((ScrollView) rootView, copyOriginalSpecies,
          createObservation, originalSpecies, originalSpeciesError, originalSpeciesGroup,
          selectSpecies, speciesAltName, speciesGroup, speciesInfo, speciesName);
    }
    // Translates the integer ID into its package:type/name resource name, for example
    // ch.elvinix.florapp:id/select_species, to make the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns an object with some fields unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
