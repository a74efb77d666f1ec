/*
 * Binds the select_species_activity layout: a RelativeLayout root with nine required children.
 * Among them are a filter, a list, a loader, a ScrollView for the empty state with an
 * extended_empty_options container, and a WrapLayout of species groups with its label and hint.
 * inflate builds the tree and calls bind. bind finds the nine views by id in field order and
 * builds the holder only if every one is present, so no field is ever null.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;
import ch.elvinix.florapp.ui.common.view.WrapLayout;

public final class SelectSpeciesActivityBinding {
  /**
   * Root of the bound tree, exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * Typed as a ScrollView, not a TextView, so it has no text of its own to set.
   */
  @NonNull
  public final ScrollView empty;

  @NonNull
  public final LinearLayout extendedEmptyOptions;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final WrapLayout speciesGroups;

  @NonNull
  public final TextView speciesGroupsHint;

  @NonNull
  public final TextView speciesGroupsLabel;

  /**
   * Private; bind is the only caller and passes views it has already checked.
   */
  private SelectSpeciesActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout content, @NonNull ScrollView empty,
      @NonNull LinearLayout extendedEmptyOptions, @NonNull FilterView filter,
      @NonNull ListView list, @NonNull ProgressBar loader, @NonNull WrapLayout speciesGroups,
      @NonNull TextView speciesGroupsHint, @NonNull TextView speciesGroupsLabel) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.extendedEmptyOptions = extendedEmptyOptions;
    this.filter = filter;
    this.list = list;
    this.loader = loader;
    this.speciesGroups = speciesGroups;
    this.speciesGroupsHint = speciesGroupsHint;
    this.speciesGroupsLabel = speciesGroupsLabel;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectSpeciesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: null parent, attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectSpeciesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the parent, if any, only provides layout parameters, and
    // addView below attaches when asked, failing on a null parent.
    View root = inflater.inflate(R.layout.select_species_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectSpeciesActivityBinding bind(@NonNull View rootView) {
    int id;
    // With nine lookups, id always holds the one in progress, so a break at any of them leaves the
    // right id for the message.
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      ScrollView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.extended_empty_options;
      LinearLayout extendedEmptyOptions = ViewBindings.findChildViewById(rootView, id);
      if (extendedEmptyOptions == null) {
        break missingId;
      }

      id = R.id.filter;
      FilterView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.species_groups;
      WrapLayout speciesGroups = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroups == null) {
        break missingId;
      }

      id = R.id.species_groups_hint;
      TextView speciesGroupsHint = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroupsHint == null) {
        break missingId;
      }

      id = R.id.species_groups_label;
      TextView speciesGroupsLabel = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroupsLabel == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new SelectSpeciesActivityBinding((RelativeLayout) rootView, content, empty,
          extendedEmptyOptions, filter, list, loader, speciesGroups, speciesGroupsHint,
          speciesGroupsLabel);
    }
    // Example: if content through loader are found but species_groups is absent, id is
    // R.id.species_groups and its resource name goes into the message; the hint and label are
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
