/*
 * Holds typed references to one report details row: a name, an alternative name, and three
 * parallel sets, each made of a LinearLayout group plus count, date and status text views. Only
 * bind is offered, so the caller supplies an already inflated row. bind resolves all fourteen
 * children by ID, then either returns the holder or throws, naming the first ID it could not find.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class NeophyteReportDetailsItemBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it receives to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final TextView controlCount;

  @NonNull
  public final TextView controlDate;

  /**
   * Each group layout is a separate field from the count, date and status views of the same set,
   * and all four are looked up independently by their own IDs.
   */
  @NonNull
  public final LinearLayout controlGroup;

  @NonNull
  public final TextView controlStatus;

  @NonNull
  public final TextView eradicationCount;

  @NonNull
  public final TextView eradicationDate;

  @NonNull
  public final LinearLayout eradicationGroup;

  @NonNull
  public final TextView eradicationStatus;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView observationsCount;

  @NonNull
  public final TextView observationsDate;

  @NonNull
  public final LinearLayout observationsGroup;

  @NonNull
  public final TextView observationsStatus;

  /**
   * Private, so bind is the only source of instances; the fields it fills are never null
   * afterwards.
   */
  private NeophyteReportDetailsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView altName, @NonNull TextView controlCount, @NonNull TextView controlDate,
      @NonNull LinearLayout controlGroup, @NonNull TextView controlStatus,
      @NonNull TextView eradicationCount, @NonNull TextView eradicationDate,
      @NonNull LinearLayout eradicationGroup, @NonNull TextView eradicationStatus,
      @NonNull TextView name, @NonNull TextView observationsCount,
      @NonNull TextView observationsDate, @NonNull LinearLayout observationsGroup,
      @NonNull TextView observationsStatus) {
    this.rootView = rootView;
    this.altName = altName;
    this.controlCount = controlCount;
    this.controlDate = controlDate;
    this.controlGroup = controlGroup;
    this.controlStatus = controlStatus;
    this.eradicationCount = eradicationCount;
    this.eradicationDate = eradicationDate;
    this.eradicationGroup = eradicationGroup;
    this.eradicationStatus = eradicationStatus;
    this.name = name;
    this.observationsCount = observationsCount;
    this.observationsDate = observationsDate;
    this.observationsGroup = observationsGroup;
    this.observationsStatus = observationsStatus;
  }

  /**
   * Gives back the view that was passed to bind.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run in alphabetical order of ID, from alt_name to observations_status, which places
   * name between the eradication and observations sets.
   */
  @NonNull
  public static NeophyteReportDetailsItemBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out here, skipping the remaining checks and the constructor, with
    // id naming the view just tried.
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.control_count;
      TextView controlCount = ViewBindings.findChildViewById(rootView, id);
      if (controlCount == null) {
        break missingId;
      }

      id = R.id.control_date;
      TextView controlDate = ViewBindings.findChildViewById(rootView, id);
      if (controlDate == null) {
        break missingId;
      }

      id = R.id.control_group;
      LinearLayout controlGroup = ViewBindings.findChildViewById(rootView, id);
      if (controlGroup == null) {
        break missingId;
      }

      id = R.id.control_status;
      TextView controlStatus = ViewBindings.findChildViewById(rootView, id);
      if (controlStatus == null) {
        break missingId;
      }

      id = R.id.eradication_count;
      TextView eradicationCount = ViewBindings.findChildViewById(rootView, id);
      if (eradicationCount == null) {
        break missingId;
      }

      id = R.id.eradication_date;
      TextView eradicationDate = ViewBindings.findChildViewById(rootView, id);
      if (eradicationDate == null) {
        break missingId;
      }

      id = R.id.eradication_group;
      LinearLayout eradicationGroup = ViewBindings.findChildViewById(rootView, id);
      if (eradicationGroup == null) {
        break missingId;
      }

      id = R.id.eradication_status;
      TextView eradicationStatus = ViewBindings.findChildViewById(rootView, id);
      if (eradicationStatus == null) {
        break missingId;
      }

      // R.id.name is also used by the missions list row, but this lookup only searches beneath
      // this row, so the two layouts do not clash.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.observations_count;
      TextView observationsCount = ViewBindings.findChildViewById(rootView, id);
      if (observationsCount == null) {
        break missingId;
      }

      id = R.id.observations_date;
      TextView observationsDate = ViewBindings.findChildViewById(rootView, id);
      if (observationsDate == null) {
        break missingId;
      }

      id = R.id.observations_group;
      LinearLayout observationsGroup = ViewBindings.findChildViewById(rootView, id);
      if (observationsGroup == null) {
        break missingId;
      }

      id = R.id.observations_status;
      TextView observationsStatus = ViewBindings.findChildViewById(rootView, id);
      if (observationsStatus == null) {
        break missingId;
      }

      // The root cast comes last, after all fourteen lookups, so a root that is not a LinearLayout
      // gets a ClassCastException instead of the missing-view message.
      return new NeophyteReportDetailsItemBinding((LinearLayout) rootView, altName, controlCount,
          controlDate, controlGroup, controlStatus, eradicationCount, eradicationDate,
          eradicationGroup, eradicationStatus, name, observationsCount, observationsDate,
          observationsGroup, observationsStatus);
    }
    // For example, a row lacking control_date passes alt_name and control_count, then breaks with
    // id at R.id.control_date, whose resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
