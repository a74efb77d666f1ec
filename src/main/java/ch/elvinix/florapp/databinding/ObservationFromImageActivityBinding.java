/*
 * Gives typed, ready-to-use references to the views of the observation_from_image_activity layout,
 * so callers read fields instead of repeating ID lookups. A caller either inflates the layout
 * through an inflate method, which hands the new root to bind, or passes an already inflated root
 * straight to bind. bind looks up all thirty-one child views by resource ID beneath the root and
 * calls the private constructor only after every lookup has succeeded, so each public field is
 * assigned once and is never null. If any child is absent, no object is built and a
 * NullPointerException names the first ID that was missing. The root itself must be a
 * RelativeLayout, because bind casts it to that type.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.HeaderView;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;
import ch.elvinix.florapp.ui.common.view.PicturesView;
import ch.elvinix.florapp.ui.common.view.ProgressTextView;

public final class ObservationFromImageActivityBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view object bind received,
   * narrowed to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accuracyWarning;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button createObservation;

  @NonNull
  public final ImageButtonEx fix;

  @NonNull
  public final Button identify;

  @NonNull
  public final Button identifySpecies;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView location;

  /**
   * Declared as a plain View, so only base View methods are available on it without a cast, and
   * any view class carrying this ID passes the lookup in bind.
   */
  @NonNull
  public final View locationDummy;

  @NonNull
  public final RelativeLayout locationGroup;

  @NonNull
  public final HeaderView locationHeader;

  @NonNull
  public final TextView locationHint;

  @NonNull
  public final Button locationHintButton;

  @NonNull
  public final AppCompatCheckBox locationHintCheckbox;

  @NonNull
  public final AppCompatImageButton locationHintClose;

  @NonNull
  public final RelativeLayout locationHintGroup;

  @NonNull
  public final TextView locationHintMessage;

  @NonNull
  public final PicturesView pictures;

  @NonNull
  public final LinearLayout picturesGroup;

  /**
   * Its resource ID is R.id.scrollContainer, in camel case unlike the underscore IDs around it, so
   * the layout must keep that exact spelling for bind to find it.
   */
  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final ImageButtonEx showMap;

  @NonNull
  public final TextView speciesAltName;

  @NonNull
  public final RelativeLayout speciesGroup;

  @NonNull
  public final HeaderView speciesHeader;

  @NonNull
  public final ImageButtonEx speciesInfo;

  @NonNull
  public final TextView speciesName;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView timeError;

  @NonNull
  public final LinearLayout timeGroup;

  @NonNull
  public final ImageButtonEx track;

  @NonNull
  public final ProgressTextView tracking;

  /**
   * Only bind calls this, after all lookups have returned non-null views, so the constructor does
   * no checking of its own and just stores each reference.
   */
  private ObservationFromImageActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accuracyWarning, @NonNull LinearLayout container,
      @NonNull Button createObservation, @NonNull ImageButtonEx fix, @NonNull Button identify,
      @NonNull Button identifySpecies, @NonNull ProgressBar loading, @NonNull TextView location,
      @NonNull View locationDummy, @NonNull RelativeLayout locationGroup,
      @NonNull HeaderView locationHeader, @NonNull TextView locationHint,
      @NonNull Button locationHintButton, @NonNull AppCompatCheckBox locationHintCheckbox,
      @NonNull AppCompatImageButton locationHintClose, @NonNull RelativeLayout locationHintGroup,
      @NonNull TextView locationHintMessage, @NonNull PicturesView pictures,
      @NonNull LinearLayout picturesGroup, @NonNull ScrollView scrollContainer,
      @NonNull ImageButtonEx showMap, @NonNull TextView speciesAltName,
      @NonNull RelativeLayout speciesGroup, @NonNull HeaderView speciesHeader,
      @NonNull ImageButtonEx speciesInfo, @NonNull TextView speciesName, @NonNull TextView time,
      @NonNull TextView timeError, @NonNull LinearLayout timeGroup, @NonNull ImageButtonEx track,
      @NonNull ProgressTextView tracking) {
    this.rootView = rootView;
    this.accuracyWarning = accuracyWarning;
    this.container = container;
    this.createObservation = createObservation;
    this.fix = fix;
    this.identify = identify;
    this.identifySpecies = identifySpecies;
    this.loading = loading;
    this.location = location;
    this.locationDummy = locationDummy;
    this.locationGroup = locationGroup;
    this.locationHeader = locationHeader;
    this.locationHint = locationHint;
    this.locationHintButton = locationHintButton;
    this.locationHintCheckbox = locationHintCheckbox;
    this.locationHintClose = locationHintClose;
    this.locationHintGroup = locationHintGroup;
    this.locationHintMessage = locationHintMessage;
    this.pictures = pictures;
    this.picturesGroup = picturesGroup;
    this.scrollContainer = scrollContainer;
    this.showMap = showMap;
    this.speciesAltName = speciesAltName;
    this.speciesGroup = speciesGroup;
    this.speciesHeader = speciesHeader;
    this.speciesInfo = speciesInfo;
    this.speciesName = speciesName;
    this.time = time;
    this.timeError = timeError;
    this.timeGroup = timeGroup;
    this.track = track;
    this.tracking = tracking;
  }

  /**
   * Returns the container holding every bound child; the fields stay valid only while these
   * children remain under this root.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the inflater has no parent from which to build
   * layout parameters for the new root.
   */
  @NonNull
  public static ObservationFromImageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObservationFromImageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with false the inflater returns the new layout root,
    // which bind needs, whereas true would return the parent; a non-null parent is still used to
    // build the root's layout parameters.
    View root = inflater.inflate(R.layout.observation_from_image_activity, parent, false);
    // Attaching is done by hand after inflation, so a caller passing true must also pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The freshly inflated tree goes through the same lookups as an externally supplied root, so a
    // layout lacking a view fails here too.
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere; the lookups search beneath this root, so the IDs
   * must belong to its children.
   */
  @NonNull
  public static ObservationFromImageActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break out of this labelled block skips the return and lands on the error code, with id
    // still holding the ID whose lookup just failed; for example, if location_dummy is absent, id
    // equals R.id.location_dummy after the eight earlier lookups succeeded.
    missingId: {
      // The lookup order fixes which ID is reported: if several views are missing, only the first
      // in this sequence appears in the exception.
      id = R.id.accuracy_warning;
      // The result is assigned to a typed local, so a view of a different class under this ID
      // fails with a ClassCastException at the assignment rather than reaching the null check.
      TextView accuracyWarning = ViewBindings.findChildViewById(rootView, id);
      if (accuracyWarning == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.create_observation;
      Button createObservation = ViewBindings.findChildViewById(rootView, id);
      if (createObservation == null) {
        break missingId;
      }

      id = R.id.fix;
      ImageButtonEx fix = ViewBindings.findChildViewById(rootView, id);
      if (fix == null) {
        break missingId;
      }

      id = R.id.identify;
      Button identify = ViewBindings.findChildViewById(rootView, id);
      if (identify == null) {
        break missingId;
      }

      id = R.id.identify_species;
      Button identifySpecies = ViewBindings.findChildViewById(rootView, id);
      if (identifySpecies == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_dummy;
      View locationDummy = ViewBindings.findChildViewById(rootView, id);
      if (locationDummy == null) {
        break missingId;
      }

      id = R.id.location_group;
      RelativeLayout locationGroup = ViewBindings.findChildViewById(rootView, id);
      if (locationGroup == null) {
        break missingId;
      }

      id = R.id.location_header;
      HeaderView locationHeader = ViewBindings.findChildViewById(rootView, id);
      if (locationHeader == null) {
        break missingId;
      }

      id = R.id.location_hint;
      TextView locationHint = ViewBindings.findChildViewById(rootView, id);
      if (locationHint == null) {
        break missingId;
      }

      id = R.id.location_hint_button;
      Button locationHintButton = ViewBindings.findChildViewById(rootView, id);
      if (locationHintButton == null) {
        break missingId;
      }

      id = R.id.location_hint_checkbox;
      AppCompatCheckBox locationHintCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (locationHintCheckbox == null) {
        break missingId;
      }

      id = R.id.location_hint_close;
      AppCompatImageButton locationHintClose = ViewBindings.findChildViewById(rootView, id);
      if (locationHintClose == null) {
        break missingId;
      }

      id = R.id.location_hint_group;
      RelativeLayout locationHintGroup = ViewBindings.findChildViewById(rootView, id);
      if (locationHintGroup == null) {
        break missingId;
      }

      id = R.id.location_hint_message;
      TextView locationHintMessage = ViewBindings.findChildViewById(rootView, id);
      if (locationHintMessage == null) {
        break missingId;
      }

      id = R.id.pictures;
      PicturesView pictures = ViewBindings.findChildViewById(rootView, id);
      if (pictures == null) {
        break missingId;
      }

      id = R.id.pictures_group;
      LinearLayout picturesGroup = ViewBindings.findChildViewById(rootView, id);
      if (picturesGroup == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.show_map;
      ImageButtonEx showMap = ViewBindings.findChildViewById(rootView, id);
      if (showMap == null) {
        break missingId;
      }

      id = R.id.species_alt_name;
      TextView speciesAltName = ViewBindings.findChildViewById(rootView, id);
      if (speciesAltName == null) {
        break missingId;
      }

      id = R.id.species_group;
      RelativeLayout speciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroup == null) {
        break missingId;
      }

      id = R.id.species_header;
      HeaderView speciesHeader = ViewBindings.findChildViewById(rootView, id);
      if (speciesHeader == null) {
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

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.time_error;
      TextView timeError = ViewBindings.findChildViewById(rootView, id);
      if (timeError == null) {
        break missingId;
      }

      id = R.id.time_group;
      LinearLayout timeGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeGroup == null) {
        break missingId;
      }

      id = R.id.track;
      ImageButtonEx track = ViewBindings.findChildViewById(rootView, id);
      if (track == null) {
        break missingId;
      }

      id = R.id.tracking;
      ProgressTextView tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a RelativeLayout
      // throws ClassCastException here instead of the missing-view error.
      return new ObservationFromImageActivityBinding((RelativeLayout) rootView, accuracyWarning,
          container, createObservation, fix, identify, identifySpecies, loading, location,
          locationDummy, locationGroup, locationHeader, locationHint, locationHintButton,
          locationHintCheckbox, locationHintClose, locationHintGroup, locationHintMessage, pictures,
          picturesGroup, scrollContainer, showMap, speciesAltName, speciesGroup, speciesHeader,
          speciesInfo, speciesName, time, timeError, timeGroup, track, tracking);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form, such as
    // ch.elvinix.florapp:id/location_dummy, so the message shows the layout name rather than a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever holds a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
