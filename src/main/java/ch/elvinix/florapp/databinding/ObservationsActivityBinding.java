/*
 * Gives typed references to the views of the observations_activity layout, whose root must be a
 * RelativeLayout. The inflate methods create the layout and pass its root to bind; bind can also
 * take a root inflated elsewhere. bind resolves ten children by ID under the root and builds the
 * object only when all are present, so every public field is non-null; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ObservationsActivityBinding {
  /**
   * Private and returned by getRoot; it is the root passed to bind, narrowed to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton add;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final LinearLayout groupFilter;

  @NonNull
  public final ImageView groupFilterClose;

  @NonNull
  public final TextView groupFilterName;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final TextView noMatch;

  /**
   * Held as a plain View, so any view class with this ID satisfies the lookup and only base View
   * methods are available without a cast.
   */
  @NonNull
  public final View separator;

  /**
   * Called only from bind once all ten lookups have succeeded, so it stores the references without
   * checks.
   */
  private ObservationsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton add, @NonNull TextView empty, @NonNull FilterView filter,
      @NonNull LinearLayout groupFilter, @NonNull ImageView groupFilterClose,
      @NonNull TextView groupFilterName, @NonNull ListView list, @NonNull ProgressBar loader,
      @NonNull TextView noMatch, @NonNull View separator) {
    this.rootView = rootView;
    this.add = add;
    this.empty = empty;
    this.filter = filter;
    this.groupFilter = groupFilter;
    this.groupFilterClose = groupFilterClose;
    this.groupFilterName = groupFilterName;
    this.list = list;
    this.loader = loader;
    this.noMatch = noMatch;
    this.separator = separator;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObservationsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new root gets no layout parameters built from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObservationsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself rather than the
    // parent; attaching happens below, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.observations_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObservationsActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves the block with id set to the ID just looked up, which the code after the
    // block reports; the return inside is reached only when no break occurred.
    missingId: {
      id = R.id.add;
      FloatingActionButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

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

      id = R.id.group_filter;
      LinearLayout groupFilter = ViewBindings.findChildViewById(rootView, id);
      if (groupFilter == null) {
        break missingId;
      }

      id = R.id.group_filter_close;
      ImageView groupFilterClose = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterClose == null) {
        break missingId;
      }

      id = R.id.group_filter_name;
      TextView groupFilterName = ViewBindings.findChildViewById(rootView, id);
      if (groupFilterName == null) {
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

      id = R.id.no_match;
      TextView noMatch = ViewBindings.findChildViewById(rootView, id);
      if (noMatch == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast happens after all children are found, so a root that is not a RelativeLayout ends
      // in ClassCastException rather than the missing-view message.
      return new ObservationsActivityBinding((RelativeLayout) rootView, add, empty, filter,
          groupFilter, groupFilterClose, groupFilterName, list, loader, noMatch, separator);
    }
    // Converts the numeric ID into its package:type/name resource name for a readable message, for
    // example ch.elvinix.florapp:id/no_match.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
