/*
 * Holds typed references to the views of one mission report entry: date fields, completion and
 * size texts, station state, surface, the menu icon, two report status icons, and the edit and
 * upload buttons. inflate creates the layout and passes its root to bind. Callers can also bind a
 * view they inflated elsewhere. bind resolves all eleven children in a fixed order and either
 * returns a fully populated binding or throws a NullPointerException naming the first missing id.
 * Apart from the final references the object keeps no state, and getRoot returns the
 * RelativeLayout at the top.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

/**
 * Instances come only from bind via the private constructor, so every field below is non-null for
 * any binding a caller receives.
 */
public final class MissionReportItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  /**
   * The date text and its surrounding LinearLayout are separate fields; both ids must exist even
   * if a caller only touches one.
   */
  @NonNull
  public final LinearLayout dateGroup;

  @NonNull
  public final TextView degreeOfCompletion;

  @NonNull
  public final Button editReport;

  @NonNull
  public final TextView estimatedSize;

  /**
   * The menu is an ImageView rather than a Button; the lookup accepts only a view that can be
   * assigned to ImageView.
   */
  @NonNull
  public final ImageView menu;

  /**
   * The two report status indicators are ImageViews, found independently; a layout with only one
   * of them fails to bind.
   */
  @NonNull
  public final ImageView reportMissing;

  @NonNull
  public final ImageView reportNotUploaded;

  @NonNull
  public final TextView stationState;

  @NonNull
  public final TextView surface;

  @NonNull
  public final Button uploadReport;

  /**
   * Stores the resolved views without checking them again, because bind only calls this after
   * every lookup succeeded.
   */
  private MissionReportItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull LinearLayout dateGroup, @NonNull TextView degreeOfCompletion,
      @NonNull Button editReport, @NonNull TextView estimatedSize, @NonNull ImageView menu,
      @NonNull ImageView reportMissing, @NonNull ImageView reportNotUploaded,
      @NonNull TextView stationState, @NonNull TextView surface, @NonNull Button uploadReport) {
    this.rootView = rootView;
    this.date = date;
    this.dateGroup = dateGroup;
    this.degreeOfCompletion = degreeOfCompletion;
    this.editReport = editReport;
    this.estimatedSize = estimatedSize;
    this.menu = menu;
    this.reportMissing = reportMissing;
    this.reportNotUploaded = reportNotUploaded;
    this.stationState = stationState;
    this.surface = surface;
    this.uploadReport = uploadReport;
  }

  /**
   * Returns the root passed to bind, already cast to RelativeLayout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, since the root is added to it directly.
   */
  @NonNull
  public static MissionReportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the entry's own root rather than the parent.
    // That keeps bind searching and casting the right view, while parent still supplies the
    // LayoutParams.
    View root = inflater.inflate(R.layout.mission_report_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView and returns the binding. It throws
   * NullPointerException on the first child that is absent and does not change the views.
   */
  @NonNull
  public static MissionReportItemBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the error path can read which id was being looked up when
    // a break happened.
    int id;
    // Every null check breaks out of this block and skips the return, landing at the exception
    // code with id still holding the failed lookup.
    missingId: {
      // Lookups run in constructor parameter order, so this order decides which id is reported.
      // For example, if both edit_report and surface are absent, only edit_report is named,
      // because it is checked first.
      id = R.id.date;
      // The lookup's generic result is cast on assignment. A view under this id that is not a
      // TextView throws ClassCastException here rather than reporting a missing id.
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_group;
      LinearLayout dateGroup = ViewBindings.findChildViewById(rootView, id);
      if (dateGroup == null) {
        break missingId;
      }

      id = R.id.degree_of_completion;
      TextView degreeOfCompletion = ViewBindings.findChildViewById(rootView, id);
      if (degreeOfCompletion == null) {
        break missingId;
      }

      id = R.id.edit_report;
      Button editReport = ViewBindings.findChildViewById(rootView, id);
      if (editReport == null) {
        break missingId;
      }

      id = R.id.estimated_size;
      TextView estimatedSize = ViewBindings.findChildViewById(rootView, id);
      if (estimatedSize == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.report_missing;
      ImageView reportMissing = ViewBindings.findChildViewById(rootView, id);
      if (reportMissing == null) {
        break missingId;
      }

      id = R.id.report_not_uploaded;
      ImageView reportNotUploaded = ViewBindings.findChildViewById(rootView, id);
      if (reportNotUploaded == null) {
        break missingId;
      }

      id = R.id.station_state;
      TextView stationState = ViewBindings.findChildViewById(rootView, id);
      if (stationState == null) {
        break missingId;
      }

      id = R.id.surface;
      TextView surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.upload_report;
      Button uploadReport = ViewBindings.findChildViewById(rootView, id);
      if (uploadReport == null) {
        break missingId;
      }

      // Requires the root to be a RelativeLayout; another root type throws ClassCastException even
      // after all children were found.
      return new MissionReportItemBinding((RelativeLayout) rootView, date, dateGroup,
          degreeOfCompletion, editReport, estimatedSize, menu, reportMissing, reportNotUploaded,
          stationState, surface, uploadReport);
    }
    // Resolves the failed id to its package:type/entry resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads "Missing required view with ID: " followed by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
