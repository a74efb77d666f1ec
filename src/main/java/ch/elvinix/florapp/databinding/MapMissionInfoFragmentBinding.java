/*
 * Binds the map_mission_info_fragment layout and exposes its eight named children: close and
 * favorite image buttons, a details button, and text views for name, status, type, target species
 * and extra. The single inflate method creates the tree and calls bind, which resolves each id in
 * order and returns the object only if all are present. The root is cast to RelativeLayout once
 * every child has been found.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class MapMissionInfoFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button details;

  @NonNull
  public final TextView extra;

  @NonNull
  public final ImageButton favorite;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView targetSpecies;

  @NonNull
  public final TextView type;

  private MapMissionInfoFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton close, @NonNull Button details, @NonNull TextView extra,
      @NonNull ImageButton favorite, @NonNull TextView name, @NonNull TextView status,
      @NonNull TextView targetSpecies, @NonNull TextView type) {
    this.rootView = rootView;
    this.close = close;
    this.details = details;
    this.extra = extra;
    this.favorite = favorite;
    this.name = name;
    this.status = status;
    this.targetSpecies = targetSpecies;
    this.type = type;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater always gets false for attachment, so it returns the inflated root instead of the
   * parent; the optional addView call then attaches it. A true attachToParent needs a non-null
   * parent, or addView throws a NullPointerException.
   */
  @NonNull
  public static MapMissionInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_mission_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The declared local types make close and favorite ImageButton lookups. A plain Button or any
   * other non-ImageButton class under those ids makes the assignment throw ClassCastException.
   */
  @NonNull
  public static MapMissionInfoFragmentBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.details;
      Button details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.extra;
      TextView extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageButton favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.target_species;
      TextView targetSpecies = ViewBindings.findChildViewById(rootView, id);
      if (targetSpecies == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      return new MapMissionInfoFragmentBinding((RelativeLayout) rootView, close, details, extra, favorite,
          name, status, targetSpecies, type);
    }
    // For example, if only target_species is absent, the six earlier lookups succeed, id holds
    // R.id.target_species at the break, and type is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
