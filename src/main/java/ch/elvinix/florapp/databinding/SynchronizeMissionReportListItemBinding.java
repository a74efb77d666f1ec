/*
 * Binds an already inflated synchronize_mission_report_list_item row with a LinearLayout root.
 * There is no inflate method, so callers create the row and pass its root to bind. bind resolves
 * eight children (six TextViews, the app's CheckBox and an ImageView) in id order. It builds the
 * binding only when every child is present, and otherwise throws a NullPointerException naming the
 * first missing id.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CheckBox;

public final class SynchronizeMissionReportListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView area;

  /**
   * The field type is the app's CheckBox from ui.common.view, which is imported here in place of
   * android.widget.CheckBox.
   */
  @NonNull
  public final CheckBox checked;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView species;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView type;

  /**
   * Arguments follow bind's lookup order. Six of them are TextViews, so swapping for example name
   * and species would compile and put text in the wrong place.
   */
  private SynchronizeMissionReportListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView area, @NonNull CheckBox checked, @NonNull TextView error,
      @NonNull TextView name, @NonNull TextView species, @NonNull ImageView status,
      @NonNull TextView time, @NonNull TextView type) {
    this.rootView = rootView;
    this.area = area;
    this.checked = checked;
    this.error = error;
    this.name = name;
    this.species = species;
    this.status = status;
    this.time = time;
    this.type = type;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchronizeMissionReportListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.area;
      TextView area = ViewBindings.findChildViewById(rootView, id);
      if (area == null) {
        break missingId;
      }

      id = R.id.checked;
      CheckBox checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.species;
      TextView species = ViewBindings.findChildViewById(rootView, id);
      if (species == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The cast to LinearLayout is reached only after all eight lookups succeed; a row whose root
      // is another type throws a ClassCastException.
      return new SynchronizeMissionReportListItemBinding((LinearLayout) rootView, area, checked,
          error, name, species, status, time, type);
    }
    // A row lacking status and time reports only status, since time is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
