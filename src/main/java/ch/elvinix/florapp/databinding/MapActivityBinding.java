/*
 * Binds a view tree inflated from map_activity, whose eight children are six fragment containers,
 * a progress bar and a NeophyteOccurrenceView, and keeps typed final references to all of them.
 * The inflate methods lead into bind, which checks each id in declaration order and builds the
 * object only when every child exists. The first absent id ends the search and becomes the
 * exception message. The root is cast to RelativeLayout, so the layout's top element must be one.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.activity.map.NeophyteOccurrenceView;

public final class MapActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The fragment containers are bound as plain views; this class neither adds nor looks up
   * fragments in them, it only exposes the containers.
   */
  @NonNull
  public final FragmentContainerView knownLocationInfo;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final FragmentContainerView locationEditor;

  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final FragmentContainerView missionInfo;

  @NonNull
  public final NeophyteOccurrenceView occurrenceInfo;

  @NonNull
  public final FragmentContainerView occurrenceSectorInfo;

  @NonNull
  public final FragmentContainerView toolbar;

  private MapActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FragmentContainerView knownLocationInfo, @NonNull ProgressBar loader,
      @NonNull FragmentContainerView locationEditor, @NonNull FragmentContainerView map,
      @NonNull FragmentContainerView missionInfo, @NonNull NeophyteOccurrenceView occurrenceInfo,
      @NonNull FragmentContainerView occurrenceSectorInfo, @NonNull FragmentContainerView toolbar) {
    this.rootView = rootView;
    this.knownLocationInfo = knownLocationInfo;
    this.loader = loader;
    this.locationEditor = locationEditor;
    this.map = map;
    this.missionInfo = missionInfo;
    this.occurrenceInfo = occurrenceInfo;
    this.occurrenceSectorInfo = occurrenceSectorInfo;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout parameters. Attachment is done by addView,
   * so the inflated view, not the parent, reaches bind. Passing attachToParent true with a null
   * parent throws a NullPointerException.
   */
  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapActivityBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.known_location_info;
      FragmentContainerView knownLocationInfo = ViewBindings.findChildViewById(rootView, id);
      if (knownLocationInfo == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.location_editor;
      FragmentContainerView locationEditor = ViewBindings.findChildViewById(rootView, id);
      if (locationEditor == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mission_info;
      FragmentContainerView missionInfo = ViewBindings.findChildViewById(rootView, id);
      if (missionInfo == null) {
        break missingId;
      }

      id = R.id.occurrence_info;
      // This is a custom view class. If the layout declares a different class under
      // occurrence_info, the assignment fails with ClassCastException instead of the missing-view
      // message.
      NeophyteOccurrenceView occurrenceInfo = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceInfo == null) {
        break missingId;
      }

      id = R.id.occurrence_sector_info;
      FragmentContainerView occurrenceSectorInfo = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceSectorInfo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      FragmentContainerView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new MapActivityBinding((RelativeLayout) rootView, knownLocationInfo, loader,
          locationEditor, map, missionInfo, occurrenceInfo, occurrenceSectorInfo, toolbar);
    }
    // For example, if every child is present except location_editor, id still holds
    // R.id.location_editor here, so the message ends with that resource's full name. map and the
    // ids after it are never examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
