/*
 * Holds typed references to the views of the map_toolbar_fragment layout, so callers can reach
 * each widget without their own id lookups. inflate builds the view tree from that layout and
 * hands its root to bind. bind resolves each required id under the root and only then calls the
 * private constructor, so an instance exists only when all of those views were found. A binding
 * keeps no other state: its fields are final and set once, and getRoot returns the same root that
 * bind received.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;
import ch.elvinix.florapp.ui.common.view.RelativeLayoutEx;

/**
 * Fields keep pointing at the views found during bind, even if the tree is changed afterwards; a
 * view swapped out later is not picked up here.
 */
public final class MapToolbarFragmentBinding {
  /**
   * bind casts its argument to RelativeLayout before storing it here, so the layout's top element
   * must be a RelativeLayout or a subclass.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each view field is non-null by construction, because bind throws before the constructor runs
   * if any lookup fails, so callers need no null checks.
   */
  @NonNull
  public final ImageButtonEx add;

  @NonNull
  public final ImageButtonEx center;

  @NonNull
  public final TextView copyrightLabel;

  @NonNull
  public final ImageButtonEx filter;

  @NonNull
  public final RelativeLayout filterGroup;

  @NonNull
  public final ImageView grid;

  @NonNull
  public final RadioGroup gridCollection;

  @NonNull
  public final RelativeLayoutEx gridGroup;

  @NonNull
  public final TextView gridLabel;

  @NonNull
  public final ScrollView gridMenu;

  @NonNull
  public final ImageView gridSelected;

  @NonNull
  public final ImageView layers;

  @NonNull
  public final LinearLayout layersCollection;

  @NonNull
  public final RelativeLayoutEx layersGroup;

  @NonNull
  public final ScrollView layersMenu;

  @NonNull
  public final ImageView layersSelected;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView missionFilter;

  @NonNull
  public final TextView neophytesFilter;

  @NonNull
  public final TextView neophytesFilterLabel;

  @NonNull
  public final TextView observationFilter;

  @NonNull
  public final TextView observationFilterLabel;

  @NonNull
  public final ImageButtonEx removeFilter;

  @NonNull
  public final ImageView startTracklog;

  @NonNull
  public final ImageView stopTracklog;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final RelativeLayoutEx tracklogGroup;

  /**
   * Private, so bind is the only place instances come from; it stores its arguments and does no
   * checks of its own.
   */
  private MapToolbarFragmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageButtonEx add,
      @NonNull ImageButtonEx center, @NonNull TextView copyrightLabel,
      @NonNull ImageButtonEx filter, @NonNull RelativeLayout filterGroup, @NonNull ImageView grid,
      @NonNull RadioGroup gridCollection, @NonNull RelativeLayoutEx gridGroup,
      @NonNull TextView gridLabel, @NonNull ScrollView gridMenu, @NonNull ImageView gridSelected,
      @NonNull ImageView layers, @NonNull LinearLayout layersCollection,
      @NonNull RelativeLayoutEx layersGroup, @NonNull ScrollView layersMenu,
      @NonNull ImageView layersSelected, @NonNull ProgressBar loading,
      @NonNull TextView missionFilter, @NonNull TextView neophytesFilter,
      @NonNull TextView neophytesFilterLabel, @NonNull TextView observationFilter,
      @NonNull TextView observationFilterLabel, @NonNull ImageButtonEx removeFilter,
      @NonNull ImageView startTracklog, @NonNull ImageView stopTracklog,
      @NonNull LinearLayout toolbar, @NonNull RelativeLayoutEx tracklogGroup) {
    this.rootView = rootView;
    this.add = add;
    this.center = center;
    this.copyrightLabel = copyrightLabel;
    this.filter = filter;
    this.filterGroup = filterGroup;
    this.grid = grid;
    this.gridCollection = gridCollection;
    this.gridGroup = gridGroup;
    this.gridLabel = gridLabel;
    this.gridMenu = gridMenu;
    this.gridSelected = gridSelected;
    this.layers = layers;
    this.layersCollection = layersCollection;
    this.layersGroup = layersGroup;
    this.layersMenu = layersMenu;
    this.layersSelected = layersSelected;
    this.loading = loading;
    this.missionFilter = missionFilter;
    this.neophytesFilter = neophytesFilter;
    this.neophytesFilterLabel = neophytesFilterLabel;
    this.observationFilter = observationFilter;
    this.observationFilterLabel = observationFilterLabel;
    this.removeFilter = removeFilter;
    this.startTracklog = startTracklog;
    this.stopTracklog = stopTracklog;
    this.toolbar = toolbar;
    this.tracklogGroup = tracklogGroup;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root given to bind, not a copy; after inflate with attachToParent true, this
    // view is already a child of parent.
    return rootView;
  }

  /**
   * Inflates with attachToParent forced to false, so the call returns the layout's own root rather
   * than the parent, while a non-null parent still supplies layout params for the root. When
   * attachToParent is true, the root is then added by hand, which needs a non-null parent.
   */
  @NonNull
  public static MapToolbarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_toolbar_fragment, parent, false);
    if (attachToParent) {
      // addView appends the root as the last child of parent, keeping the layout params produced
      // during inflation.
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing id throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Resolves each required view by id in the order below and stops at the first one that is
   * absent. The labelled block lets a failed lookup break straight out to the error path, with id
   * still holding the failing id and the constructor call skipped.
   */
  @NonNull
  public static MapToolbarFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it names the view that was not
      // found; keep this pairing when adding or reordering lookups.
      id = R.id.add;
      // findChildViewById is generic, so this assignment casts its result to ImageButtonEx; a view
      // with this id but another class throws ClassCastException rather than being reported as
      // missing.
      ImageButtonEx add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.center;
      ImageButtonEx center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.copyright_label;
      TextView copyrightLabel = ViewBindings.findChildViewById(rootView, id);
      if (copyrightLabel == null) {
        break missingId;
      }

      id = R.id.filter;
      ImageButtonEx filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.filter_group;
      RelativeLayout filterGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterGroup == null) {
        break missingId;
      }

      // The lookups do not depend on each other; their order only decides which id is reported
      // when several are missing. For example, with both grid and layers absent, grid is reported
      // because it is checked first.
      id = R.id.grid;
      ImageView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.grid_collection;
      RadioGroup gridCollection = ViewBindings.findChildViewById(rootView, id);
      if (gridCollection == null) {
        break missingId;
      }

      id = R.id.grid_group;
      RelativeLayoutEx gridGroup = ViewBindings.findChildViewById(rootView, id);
      if (gridGroup == null) {
        break missingId;
      }

      id = R.id.grid_label;
      TextView gridLabel = ViewBindings.findChildViewById(rootView, id);
      if (gridLabel == null) {
        break missingId;
      }

      id = R.id.grid_menu;
      ScrollView gridMenu = ViewBindings.findChildViewById(rootView, id);
      if (gridMenu == null) {
        break missingId;
      }

      id = R.id.grid_selected;
      ImageView gridSelected = ViewBindings.findChildViewById(rootView, id);
      if (gridSelected == null) {
        break missingId;
      }

      id = R.id.layers;
      ImageView layers = ViewBindings.findChildViewById(rootView, id);
      if (layers == null) {
        break missingId;
      }

      id = R.id.layers_collection;
      LinearLayout layersCollection = ViewBindings.findChildViewById(rootView, id);
      if (layersCollection == null) {
        break missingId;
      }

      id = R.id.layers_group;
      RelativeLayoutEx layersGroup = ViewBindings.findChildViewById(rootView, id);
      if (layersGroup == null) {
        break missingId;
      }

      id = R.id.layers_menu;
      ScrollView layersMenu = ViewBindings.findChildViewById(rootView, id);
      if (layersMenu == null) {
        break missingId;
      }

      id = R.id.layers_selected;
      ImageView layersSelected = ViewBindings.findChildViewById(rootView, id);
      if (layersSelected == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.mission_filter;
      TextView missionFilter = ViewBindings.findChildViewById(rootView, id);
      if (missionFilter == null) {
        break missingId;
      }

      id = R.id.neophytes_filter;
      TextView neophytesFilter = ViewBindings.findChildViewById(rootView, id);
      if (neophytesFilter == null) {
        break missingId;
      }

      id = R.id.neophytes_filter_label;
      TextView neophytesFilterLabel = ViewBindings.findChildViewById(rootView, id);
      if (neophytesFilterLabel == null) {
        break missingId;
      }

      id = R.id.observation_filter;
      TextView observationFilter = ViewBindings.findChildViewById(rootView, id);
      if (observationFilter == null) {
        break missingId;
      }

      id = R.id.observation_filter_label;
      TextView observationFilterLabel = ViewBindings.findChildViewById(rootView, id);
      if (observationFilterLabel == null) {
        break missingId;
      }

      id = R.id.remove_filter;
      ImageButtonEx removeFilter = ViewBindings.findChildViewById(rootView, id);
      if (removeFilter == null) {
        break missingId;
      }

      id = R.id.start_tracklog;
      ImageView startTracklog = ViewBindings.findChildViewById(rootView, id);
      if (startTracklog == null) {
        break missingId;
      }

      id = R.id.stop_tracklog;
      ImageView stopTracklog = ViewBindings.findChildViewById(rootView, id);
      if (stopTracklog == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tracklog_group;
      RelativeLayoutEx tracklogGroup = ViewBindings.findChildViewById(rootView, id);
      if (tracklogGroup == null) {
        break missingId;
      }

      // Reached only when no break happened; the RelativeLayout cast can still throw
      // ClassCastException here after all child lookups have succeeded.
      return new MapToolbarFragmentBinding((RelativeLayout) rootView, add, center, copyrightLabel,
          filter, filterGroup, grid, gridCollection, gridGroup, gridLabel, gridMenu, gridSelected,
          layers, layersCollection, layersGroup, layersMenu, layersSelected, loading, missionFilter,
          neophytesFilter, neophytesFilterLabel, observationFilter, observationFilterLabel,
          removeFilter, startTracklog, stopTracklog, toolbar, tracklogGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind never yields a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
