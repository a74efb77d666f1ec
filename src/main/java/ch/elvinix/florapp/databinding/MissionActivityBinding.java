/*
 * Gives typed access to the views of the mission_activity layout. Either inflate overload produces
 * the view tree and passes its root to bind. bind resolves each required id under that root, and
 * the private constructor receives only views that were all found. The root must be a
 * RelativeLayout because bind casts it, and no instance shares state with another: each binding
 * keeps just the final references taken at bind time.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CollapsibleGroup;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;

/**
 * A binding reflects the tree only as it was at bind time; views replaced later are not tracked.
 */
public final class MissionActivityBinding {
  /**
   * Set from the cast view in bind; getRoot hands out this same instance.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like the other view fields, never null: bind throws before construction when any lookup comes
   * back empty.
   */
  @NonNull
  public final TextView area;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button continueMission;

  @NonNull
  public final TextView extra;

  @NonNull
  public final ImageButtonEx favorite;

  @NonNull
  public final TextView history;

  @NonNull
  public final CollapsibleGroup historyGroup;

  @NonNull
  public final TextView information;

  @NonNull
  public final CollapsibleGroup informationGroup;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final TextView mission;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView progress;

  @NonNull
  public final TextView protocol;

  @NonNull
  public final CollapsibleGroup protocolGroup;

  @NonNull
  public final LinearLayout reportsContainer;

  @NonNull
  public final CollapsibleGroup reportsGroup;

  @NonNull
  public final ImageButtonEx showMap;

  @NonNull
  public final LinearLayout soilTypeGroup;

  @NonNull
  public final TextView speciesAltName;

  @NonNull
  public final TextView speciesList;

  @NonNull
  public final CollapsibleGroup speciesListGroup;

  @NonNull
  public final TextView speciesName;

  @NonNull
  public final Button startMission;

  @NonNull
  public final TextView station;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView warning;

  @NonNull
  public final LinearLayout warningGroup;

  /**
   * Reachable only through bind, so every argument has already been checked against null.
   */
  private MissionActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView area,
      @NonNull LinearLayout container, @NonNull Button continueMission, @NonNull TextView extra,
      @NonNull ImageButtonEx favorite, @NonNull TextView history,
      @NonNull CollapsibleGroup historyGroup, @NonNull TextView information,
      @NonNull CollapsibleGroup informationGroup, @NonNull ProgressBar loader,
      @NonNull TextView mission, @NonNull TextView name, @NonNull TextView progress,
      @NonNull TextView protocol, @NonNull CollapsibleGroup protocolGroup,
      @NonNull LinearLayout reportsContainer, @NonNull CollapsibleGroup reportsGroup,
      @NonNull ImageButtonEx showMap, @NonNull LinearLayout soilTypeGroup,
      @NonNull TextView speciesAltName, @NonNull TextView speciesList,
      @NonNull CollapsibleGroup speciesListGroup, @NonNull TextView speciesName,
      @NonNull Button startMission, @NonNull TextView station, @NonNull TextView status,
      @NonNull TextView type, @NonNull TextView warning, @NonNull LinearLayout warningGroup) {
    this.rootView = rootView;
    this.area = area;
    this.container = container;
    this.continueMission = continueMission;
    this.extra = extra;
    this.favorite = favorite;
    this.history = history;
    this.historyGroup = historyGroup;
    this.information = information;
    this.informationGroup = informationGroup;
    this.loader = loader;
    this.mission = mission;
    this.name = name;
    this.progress = progress;
    this.protocol = protocol;
    this.protocolGroup = protocolGroup;
    this.reportsContainer = reportsContainer;
    this.reportsGroup = reportsGroup;
    this.showMap = showMap;
    this.soilTypeGroup = soilTypeGroup;
    this.speciesAltName = speciesAltName;
    this.speciesList = speciesList;
    this.speciesListGroup = speciesListGroup;
    this.speciesName = speciesName;
    this.startMission = startMission;
    this.station = station;
    this.status = status;
    this.type = type;
    this.warning = warning;
    this.warningGroup = warningGroup;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // The field views are descendants of this root, since bind looked each one up under it.
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is inflated without a parent: it gets no
   * parent-built layout params, and the caller must attach the root itself.
   */
  @NonNull
  public static MissionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly, so the returned root is the layout's top view in both
   * cases. Attaching happens afterwards with addView, which needs a non-null parent when
   * attachToParent is true.
   */
  @NonNull
  public static MissionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mission_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because bind runs after the optional addView, the root stays in parent even if bind then
    // throws.
    return bind(root);
  }

  /**
   * Walks the required ids in a fixed order, breaking out of the labelled block at the first null,
   * so only a complete set of views reaches the constructor.
   */
  @NonNull
  public static MissionActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id first is what lets the code after the block report which view is missing; a
      // lookup without its own id assignment would report the previous id instead.
      id = R.id.area;
      TextView area = ViewBindings.findChildViewById(rootView, id);
      if (area == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.continue_mission;
      // The generic lookup is cast at this assignment, so a view with this id of a class other
      // than Button raises ClassCastException, which the missing-id path does not handle.
      Button continueMission = ViewBindings.findChildViewById(rootView, id);
      if (continueMission == null) {
        break missingId;
      }

      id = R.id.extra;
      TextView extra = ViewBindings.findChildViewById(rootView, id);
      if (extra == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageButtonEx favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.history;
      TextView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.history_group;
      CollapsibleGroup historyGroup = ViewBindings.findChildViewById(rootView, id);
      if (historyGroup == null) {
        break missingId;
      }

      id = R.id.information;
      TextView information = ViewBindings.findChildViewById(rootView, id);
      if (information == null) {
        break missingId;
      }

      id = R.id.information_group;
      CollapsibleGroup informationGroup = ViewBindings.findChildViewById(rootView, id);
      if (informationGroup == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.mission;
      TextView mission = ViewBindings.findChildViewById(rootView, id);
      if (mission == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.protocol;
      TextView protocol = ViewBindings.findChildViewById(rootView, id);
      if (protocol == null) {
        break missingId;
      }

      id = R.id.protocol_group;
      CollapsibleGroup protocolGroup = ViewBindings.findChildViewById(rootView, id);
      if (protocolGroup == null) {
        break missingId;
      }

      id = R.id.reports_container;
      LinearLayout reportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reportsContainer == null) {
        break missingId;
      }

      id = R.id.reports_group;
      CollapsibleGroup reportsGroup = ViewBindings.findChildViewById(rootView, id);
      if (reportsGroup == null) {
        break missingId;
      }

      id = R.id.show_map;
      ImageButtonEx showMap = ViewBindings.findChildViewById(rootView, id);
      if (showMap == null) {
        break missingId;
      }

      // Order matters only for the report. If soil_type_group and warning_group are both absent,
      // the exception names soil_type_group because it is checked first.
      id = R.id.soil_type_group;
      LinearLayout soilTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (soilTypeGroup == null) {
        break missingId;
      }

      id = R.id.species_alt_name;
      TextView speciesAltName = ViewBindings.findChildViewById(rootView, id);
      if (speciesAltName == null) {
        break missingId;
      }

      id = R.id.species_list;
      TextView speciesList = ViewBindings.findChildViewById(rootView, id);
      if (speciesList == null) {
        break missingId;
      }

      id = R.id.species_list_group;
      CollapsibleGroup speciesListGroup = ViewBindings.findChildViewById(rootView, id);
      if (speciesListGroup == null) {
        break missingId;
      }

      id = R.id.species_name;
      TextView speciesName = ViewBindings.findChildViewById(rootView, id);
      if (speciesName == null) {
        break missingId;
      }

      id = R.id.start_mission;
      Button startMission = ViewBindings.findChildViewById(rootView, id);
      if (startMission == null) {
        break missingId;
      }

      id = R.id.station;
      TextView station = ViewBindings.findChildViewById(rootView, id);
      if (station == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ViewBindings.findChildViewById(rootView, id);
      if (warning == null) {
        break missingId;
      }

      id = R.id.warning_group;
      LinearLayout warningGroup = ViewBindings.findChildViewById(rootView, id);
      if (warningGroup == null) {
        break missingId;
      }

      // Runs only when no break happened; the RelativeLayout cast is the last check and can still
      // throw for a root of another class.
      return new MissionActivityBinding((RelativeLayout) rootView, area, container,
          continueMission, extra, favorite, history, historyGroup, information, informationGroup,
          loader, mission, name, progress, protocol, protocolGroup, reportsContainer, reportsGroup,
          showMap, soilTypeGroup, speciesAltName, speciesList, speciesListGroup, speciesName,
          startMission, station, status, type, warning, warningGroup);
    }
    // Reached only through a break, when id holds the first absent id; getResourceName expands it
    // to its package:type/entry form. For example, when only warning is missing, the message ends
    // in :id/warning.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind to its contract of returning a full binding or nothing; callers see a
    // NullPointerException whose message carries the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
