/*
 * Binds select_habitat_type_activity. Its required views and lookup order match those bound for
 * select_habitat_activity: empty, filter, then list, under a LinearLayout root. inflate feeds the
 * new tree to bind, which constructs the binding only once all three are found and otherwise
 * throws a NullPointerException naming the first missing id.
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

public final class SelectHabitatTypeActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final ListView list;

  /**
   * The constructor is private, so every instance comes from bind, and each argument has been
   * null-checked before this call.
   */
  private SelectHabitatTypeActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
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
  public static SelectHabitatTypeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectHabitatTypeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; the addView below does, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.select_habitat_type_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectHabitatTypeActivityBinding bind(@NonNull View rootView) {
    int id;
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

      return new SelectHabitatTypeActivityBinding((LinearLayout) rootView, empty, filter, list);
    }
    // If empty is missing, filter and list are never looked up and the message ends in id/empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
