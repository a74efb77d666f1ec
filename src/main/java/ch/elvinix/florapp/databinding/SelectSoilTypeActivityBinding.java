/*
 * Holds the views of the select_soil_type_activity layout, a LinearLayout root with empty, filter
 * and list children. Both inflate overloads end in bind. bind finds each child by id in a fixed
 * order and either returns a fully populated holder or throws, naming the first missing id.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;

public final class SelectSoilTypeActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final ListView list;

  /**
   * Only bind calls this, after checking every argument.
   */
  private SelectSoilTypeActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull FilterView filter, @NonNull ListView list) {
    this.rootView = rootView;
    this.empty = empty;
    this.filter = filter;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectSoilTypeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectSoilTypeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout parameters while leaving the parent untouched; the
    // attach request is applied separately below.
    View root = inflater.inflate(R.layout.select_soil_type_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectSoilTypeActivityBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block, skipping the constructor and leaving id on
    // the view that was absent.
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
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

      // The root must be a LinearLayout; another type throws ClassCastException.
      return new SelectSoilTypeActivityBinding((LinearLayout) rootView, empty, filter, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
