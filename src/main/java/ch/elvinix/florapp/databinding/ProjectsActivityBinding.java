/*
 * Wraps the projects_activity layout, a LinearLayout root with a TextView hierarchy and a ListView
 * list. Both inflate overloads end in bind, which resolves hierarchy and then list and throws a
 * NullPointerException naming the first id it cannot find.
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

public final class ProjectsActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hierarchy;

  @NonNull
  public final ListView list;

  private ProjectsActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView hierarchy,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.hierarchy = hierarchy;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and attached by addView afterwards, so the binding wraps
    // this layout's LinearLayout rather than parent.
    View root = inflater.inflate(R.layout.projects_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectsActivityBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the constructor call and falls through to the exception below, with id holding
    // the lookup that failed.
    missingId: {
      id = R.id.hierarchy;
      TextView hierarchy = ViewBindings.findChildViewById(rootView, id);
      if (hierarchy == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new ProjectsActivityBinding((LinearLayout) rootView, hierarchy, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
