/*
 * Wraps a view the caller has already inflated, offering bind but no inflate, and keeps typed
 * references to its category, hierarchy and project text views under a LinearLayout root. bind
 * throws a NullPointerException naming the first of those ids it cannot find.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class DefaultProjectItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView category;

  @NonNull
  public final TextView hierarchy;

  @NonNull
  public final TextView project;

  private DefaultProjectItemBinding(@NonNull LinearLayout rootView, @NonNull TextView category,
      @NonNull TextView hierarchy, @NonNull TextView project) {
    this.rootView = rootView;
    this.category = category;
    this.hierarchy = hierarchy;
    this.project = project;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * ViewBindings.findChildViewById searches rootView's descendants, not rootView itself, so the
   * three ids must belong to views below it.
   */
  @NonNull
  public static DefaultProjectItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.category;
      TextView category = ViewBindings.findChildViewById(rootView, id);
      if (category == null) {
        break missingId;
      }

      id = R.id.hierarchy;
      TextView hierarchy = ViewBindings.findChildViewById(rootView, id);
      if (hierarchy == null) {
        break missingId;
      }

      id = R.id.project;
      TextView project = ViewBindings.findChildViewById(rootView, id);
      if (project == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails this cast only after all three lookups have passed.
      return new DefaultProjectItemBinding((LinearLayout) rootView, category, hierarchy, project);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
