/*
 * Maps an already inflated project row to typed fields: a LinearLayout root with an ImageView
 * chevron, TextViews description and name, and a Button select. Only bind is offered, so the
 * caller inflates the row and passes its root. bind looks up the four children and returns a
 * binding only when all are present.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class ProjectsListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button select;

  private ProjectsListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView chevron,
      @NonNull TextView description, @NonNull TextView name, @NonNull Button select) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.description = description;
    this.name = name;
    this.select = select;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Checked in the order chevron, description, name, select. If description and select are both
    // absent, only description is named.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.select;
      Button select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      // The cast requires the row root to be a LinearLayout, or it throws ClassCastException.
      return new ProjectsListItemBinding((LinearLayout) rootView, chevron, description, name,
          select);
    }
    // getResourceName resolves the failing id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
