/*
 * Gives typed access to the name TextView inside a LinearLayout row; bind is the only way in and
 * checks the one required child.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class SelectMissionTypeListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  private SelectMissionTypeListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @NonNull
  public static SelectMissionTypeListItemBinding bind(@NonNull View rootView) {
    TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
    // A missing name view is reported by its resource name; a root that is not a LinearLayout
    // fails later at the cast.
    if (name == null) {
      String missingId = rootView.getResources().getResourceName(R.id.name);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SelectMissionTypeListItemBinding((LinearLayout) rootView, name);
  }

}
