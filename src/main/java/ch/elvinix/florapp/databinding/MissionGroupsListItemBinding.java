/*
 * Gives typed access to the five views of one mission group row: the favorite, missing report and
 * pending report icons, and the name and mission count texts. Callers supply an already inflated
 * row view to bind, which checks that each child is present before constructing the binding. A
 * missing child stops construction with an exception naming it, so every field of a returned
 * binding is non-null.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

/**
 * Built only through bind, so each public field is guaranteed non-null once an instance exists.
 */
public final class MissionGroupsListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final ImageView missingReports;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView numberOfMissions;

  @NonNull
  public final ImageView pendingReports;

  private MissionGroupsListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView favorite,
      @NonNull ImageView missingReports, @NonNull TextView name,
      @NonNull TextView numberOfMissions, @NonNull ImageView pendingReports) {
    this.rootView = rootView;
    this.favorite = favorite;
    this.missingReports = missingReports;
    this.name = name;
    this.numberOfMissions = numberOfMissions;
    this.pendingReports = pendingReports;
  }

  @NonNull
  public static MissionGroupsListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break exits this block and skips the constructor. Because id is assigned before each
    // lookup, the error path names the first absent view. For example, if favorite is present but
    // missing_reports is not, the message names missing_reports.
    missingId: {
      id = R.id.favorite;
      // The generic lookup result is cast on assignment, so a view under this id of the wrong
      // class throws ClassCastException here instead of taking the null path.
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.missing_reports;
      ImageView missingReports = ViewBindings.findChildViewById(rootView, id);
      if (missingReports == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.number_of_missions;
      TextView numberOfMissions = ViewBindings.findChildViewById(rootView, id);
      if (numberOfMissions == null) {
        break missingId;
      }

      id = R.id.pending_reports;
      ImageView pendingReports = ViewBindings.findChildViewById(rootView, id);
      if (pendingReports == null) {
        break missingId;
      }

      // The row root must be a LinearLayout; any other type throws ClassCastException even after
      // all five children were found.
      return new MissionGroupsListItemBinding((LinearLayout) rootView, favorite, missingReports,
          name, numberOfMissions, pendingReports);
    }
    // Turns the failed id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
