/*
 * Wraps the mission filter layout so callers get typed references to its buttons, checkboxes,
 * option lists, status swatches and loader without repeated id lookups. Both inflate methods end
 * in bind, and callers can also hand an already inflated root to bind directly. bind looks up
 * every required view in turn. It either builds the binding from all of them or throws, naming the
 * first id it could not find, so a constructed binding never holds a null field. The object keeps
 * no state beyond these final references, and getRoot returns the RelativeLayout that contains
 * them all.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CheckBox;

/**
 * Only the private constructor assigns the fields, and only bind calls it, so an instance exists
 * only after all 27 child lookups have succeeded.
 */
public final class MissionFilterActivityBinding {
  /**
   * The layout's top view. It is private and reached through getRoot, while the child views are
   * public final fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each of the three add buttons shares its prefix with a Group and List layout pair below
   * (missionTypes, targetSpecies, topics). Every one of these views is looked up separately, and
   * each must be present.
   */
  @NonNull
  public final Button addMissionType;

  @NonNull
  public final Button addTargetSpecies;

  @NonNull
  public final Button addTopic;

  @NonNull
  public final ScrollView container;

  /**
   * This CheckBox and every other CheckBox field here is the app's own class from ui.common.view,
   * not android.widget.CheckBox, so the layout must use that class under these ids.
   */
  @NonNull
  public final CheckBox favoriteCheckbox;

  @NonNull
  public final ImageView favoriteImage;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final LinearLayout missionTypesGroup;

  @NonNull
  public final LinearLayout missionTypesList;

  /**
   * The three report options each come as a checkbox plus its own LinearLayout container. The two
   * halves of a pair are found independently, so the layout must keep both ids.
   */
  @NonNull
  public final CheckBox reportMissingCheckbox;

  @NonNull
  public final LinearLayout reportMissingContainer;

  @NonNull
  public final CheckBox reportNotUploadedCheckbox;

  @NonNull
  public final LinearLayout reportNotUploadedContainer;

  @NonNull
  public final CheckBox reportUploadedCheckbox;

  @NonNull
  public final LinearLayout reportUploadedContainer;

  /**
   * Each status color has a checkbox and a companion view of the same color name. The companion is
   * typed as plain View, so any widget class under that id satisfies the lookup.
   */
  @NonNull
  public final CheckBox statusDarkGreenCheckbox;

  @NonNull
  public final View statusDarkGreenView;

  @NonNull
  public final CheckBox statusGreenCheckbox;

  @NonNull
  public final View statusGreenView;

  @NonNull
  public final CheckBox statusOrangeCheckbox;

  @NonNull
  public final View statusOrangeView;

  @NonNull
  public final CheckBox statusYellowCheckbox;

  @NonNull
  public final View statusYellowView;

  @NonNull
  public final LinearLayout targetSpeciesGroup;

  @NonNull
  public final LinearLayout targetSpeciesList;

  @NonNull
  public final LinearLayout topicsGroup;

  @NonNull
  public final LinearLayout topicsList;

  /**
   * Performs no null checks of its own; it relies on bind having rejected any missing view before
   * calling it.
   */
  private MissionFilterActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addMissionType, @NonNull Button addTargetSpecies, @NonNull Button addTopic,
      @NonNull ScrollView container, @NonNull CheckBox favoriteCheckbox,
      @NonNull ImageView favoriteImage, @NonNull ProgressBar loader,
      @NonNull LinearLayout missionTypesGroup, @NonNull LinearLayout missionTypesList,
      @NonNull CheckBox reportMissingCheckbox, @NonNull LinearLayout reportMissingContainer,
      @NonNull CheckBox reportNotUploadedCheckbox,
      @NonNull LinearLayout reportNotUploadedContainer,
      @NonNull CheckBox reportUploadedCheckbox, @NonNull LinearLayout reportUploadedContainer,
      @NonNull CheckBox statusDarkGreenCheckbox, @NonNull View statusDarkGreenView,
      @NonNull CheckBox statusGreenCheckbox, @NonNull View statusGreenView,
      @NonNull CheckBox statusOrangeCheckbox, @NonNull View statusOrangeView,
      @NonNull CheckBox statusYellowCheckbox, @NonNull View statusYellowView,
      @NonNull LinearLayout targetSpeciesGroup, @NonNull LinearLayout targetSpeciesList,
      @NonNull LinearLayout topicsGroup, @NonNull LinearLayout topicsList) {
    this.rootView = rootView;
    this.addMissionType = addMissionType;
    this.addTargetSpecies = addTargetSpecies;
    this.addTopic = addTopic;
    this.container = container;
    this.favoriteCheckbox = favoriteCheckbox;
    this.favoriteImage = favoriteImage;
    this.loader = loader;
    this.missionTypesGroup = missionTypesGroup;
    this.missionTypesList = missionTypesList;
    this.reportMissingCheckbox = reportMissingCheckbox;
    this.reportMissingContainer = reportMissingContainer;
    this.reportNotUploadedCheckbox = reportNotUploadedCheckbox;
    this.reportNotUploadedContainer = reportNotUploadedContainer;
    this.reportUploadedCheckbox = reportUploadedCheckbox;
    this.reportUploadedContainer = reportUploadedContainer;
    this.statusDarkGreenCheckbox = statusDarkGreenCheckbox;
    this.statusDarkGreenView = statusDarkGreenView;
    this.statusGreenCheckbox = statusGreenCheckbox;
    this.statusGreenView = statusGreenView;
    this.statusOrangeCheckbox = statusOrangeCheckbox;
    this.statusOrangeView = statusOrangeView;
    this.statusYellowCheckbox = statusYellowCheckbox;
    this.statusYellowView = statusYellowView;
    this.targetSpeciesGroup = targetSpeciesGroup;
    this.targetSpeciesList = targetSpeciesList;
    this.topicsGroup = topicsGroup;
    this.topicsList = topicsList;
  }

  /**
   * Returns the same object that was passed to bind, after its cast to RelativeLayout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the returned root is detached and has no parent
   * to build layout params from until the caller adds it somewhere.
   */
  @NonNull
  public static MissionFilterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it with
   * addView.
   */
  @NonNull
  public static MissionFilterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and attaching below keeps the returned view the layout's own root. With
    // true, LayoutInflater would return the parent, and bind would search and cast the wrong view.
    // The parent is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.mission_filter_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView and returns the binding, or throws
   * NullPointerException naming the first id not found. It does not alter the view tree.
   */
  @NonNull
  public static MissionFilterActivityBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the error path after it can still read the last id
    // tried.
    int id;
    // Any break leaves this block, skipping the constructor call and falling through to the
    // exception below with id still set to the failed lookup.
    missingId: {
      // Each step assigns id before its lookup. For example, if add_topic is absent, id holds
      // R.id.add_topic when the break runs, and the message names add_topic even though the two
      // earlier buttons were found.
      id = R.id.add_mission_type;
      // findChildViewById returns a generic type, so a view found under this id but of a different
      // class fails with ClassCastException at this assignment rather than taking the null path.
      Button addMissionType = ViewBindings.findChildViewById(rootView, id);
      if (addMissionType == null) {
        break missingId;
      }

      id = R.id.add_target_species;
      Button addTargetSpecies = ViewBindings.findChildViewById(rootView, id);
      if (addTargetSpecies == null) {
        break missingId;
      }

      id = R.id.add_topic;
      Button addTopic = ViewBindings.findChildViewById(rootView, id);
      if (addTopic == null) {
        break missingId;
      }

      id = R.id.container;
      ScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.favorite_checkbox;
      CheckBox favoriteCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (favoriteCheckbox == null) {
        break missingId;
      }

      id = R.id.favorite_image;
      ImageView favoriteImage = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImage == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.mission_types_group;
      LinearLayout missionTypesGroup = ViewBindings.findChildViewById(rootView, id);
      if (missionTypesGroup == null) {
        break missingId;
      }

      id = R.id.mission_types_list;
      LinearLayout missionTypesList = ViewBindings.findChildViewById(rootView, id);
      if (missionTypesList == null) {
        break missingId;
      }

      id = R.id.report_missing_checkbox;
      CheckBox reportMissingCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (reportMissingCheckbox == null) {
        break missingId;
      }

      id = R.id.report_missing_container;
      LinearLayout reportMissingContainer = ViewBindings.findChildViewById(rootView, id);
      if (reportMissingContainer == null) {
        break missingId;
      }

      id = R.id.report_not_uploaded_checkbox;
      CheckBox reportNotUploadedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (reportNotUploadedCheckbox == null) {
        break missingId;
      }

      id = R.id.report_not_uploaded_container;
      LinearLayout reportNotUploadedContainer = ViewBindings.findChildViewById(rootView, id);
      if (reportNotUploadedContainer == null) {
        break missingId;
      }

      id = R.id.report_uploaded_checkbox;
      CheckBox reportUploadedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (reportUploadedCheckbox == null) {
        break missingId;
      }

      id = R.id.report_uploaded_container;
      LinearLayout reportUploadedContainer = ViewBindings.findChildViewById(rootView, id);
      if (reportUploadedContainer == null) {
        break missingId;
      }

      id = R.id.status_dark_green_checkbox;
      CheckBox statusDarkGreenCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (statusDarkGreenCheckbox == null) {
        break missingId;
      }

      id = R.id.status_dark_green_view;
      View statusDarkGreenView = ViewBindings.findChildViewById(rootView, id);
      if (statusDarkGreenView == null) {
        break missingId;
      }

      id = R.id.status_green_checkbox;
      CheckBox statusGreenCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (statusGreenCheckbox == null) {
        break missingId;
      }

      id = R.id.status_green_view;
      View statusGreenView = ViewBindings.findChildViewById(rootView, id);
      if (statusGreenView == null) {
        break missingId;
      }

      id = R.id.status_orange_checkbox;
      CheckBox statusOrangeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (statusOrangeCheckbox == null) {
        break missingId;
      }

      id = R.id.status_orange_view;
      View statusOrangeView = ViewBindings.findChildViewById(rootView, id);
      if (statusOrangeView == null) {
        break missingId;
      }

      id = R.id.status_yellow_checkbox;
      CheckBox statusYellowCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (statusYellowCheckbox == null) {
        break missingId;
      }

      id = R.id.status_yellow_view;
      View statusYellowView = ViewBindings.findChildViewById(rootView, id);
      if (statusYellowView == null) {
        break missingId;
      }

      id = R.id.target_species_group;
      LinearLayout targetSpeciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (targetSpeciesGroup == null) {
        break missingId;
      }

      id = R.id.target_species_list;
      LinearLayout targetSpeciesList = ViewBindings.findChildViewById(rootView, id);
      if (targetSpeciesList == null) {
        break missingId;
      }

      id = R.id.topics_group;
      LinearLayout topicsGroup = ViewBindings.findChildViewById(rootView, id);
      if (topicsGroup == null) {
        break missingId;
      }

      id = R.id.topics_list;
      LinearLayout topicsList = ViewBindings.findChildViewById(rootView, id);
      if (topicsList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout. Any other root type throws
      // ClassCastException here even after every child was found.
      return new MissionFilterActivityBinding((RelativeLayout) rootView, addMissionType,
          addTargetSpecies, addTopic, container, favoriteCheckbox, favoriteImage, loader,
          missionTypesGroup, missionTypesList, reportMissingCheckbox, reportMissingContainer,
          reportNotUploadedCheckbox, reportNotUploadedContainer, reportUploadedCheckbox,
          reportUploadedContainer, statusDarkGreenCheckbox, statusDarkGreenView, statusGreenCheckbox,
          statusGreenView, statusOrangeCheckbox, statusOrangeView, statusYellowCheckbox,
          statusYellowView, targetSpeciesGroup, targetSpeciesList, topicsGroup, topicsList);
    }
    // getResourceName gives the full package:type/entry name of the id, which is more readable in
    // the message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads "Missing required view with ID: " followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
