/*
 * Maps an already inflated list row to typed fields: a LinearLayout root with TextViews alt_name
 * and name and an ImageView info. Only bind is offered, so callers inflate the row themselves and
 * pass its root in, for example when a list adapter creates a row.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class HabitatTypeListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final ImageView info;

  @NonNull
  public final TextView name;

  private HabitatTypeListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView altName,
      @NonNull ImageView info, @NonNull TextView name) {
    this.rootView = rootView;
    this.altName = altName;
    this.info = info;
    this.name = name;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HabitatTypeListItemBinding bind(@NonNull View rootView) {
    int id;
    // Children are looked up in the order alt_name, info, name. The first absent one is named in
    // the thrown exception, and the ids after it are not checked.
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new HabitatTypeListItemBinding((LinearLayout) rootView, altName, info, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
