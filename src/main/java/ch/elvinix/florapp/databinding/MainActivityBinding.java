/*
 * Wraps a view tree inflated from main_activity and holds typed references to its eleven named
 * child views, so callers use fields instead of searching by id. Both inflate methods build the
 * tree and pass it to bind. bind looks up every child once, in a fixed order, and either returns a
 * fully populated object or throws, so a caller never receives a partly filled binding. The fields
 * are final and are set only by the private constructor.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;

public final class MainActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView gps;

  @NonNull
  public final Button map;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final Button missions;

  @NonNull
  public final LinearLayout missionsAndMap;

  @NonNull
  public final Button newObservation;

  @NonNull
  public final ImageButtonEx newObservationFromImage;

  @NonNull
  public final LinearLayout newObservations;

  @NonNull
  public final Button observations;

  @NonNull
  public final Button surveys;

  @NonNull
  public final Button synchronize;

  private MainActivityBinding(@NonNull RelativeLayout rootView, @NonNull ImageView gps,
      @NonNull Button map, @NonNull ImageView menu, @NonNull Button missions,
      @NonNull LinearLayout missionsAndMap, @NonNull Button newObservation,
      @NonNull ImageButtonEx newObservationFromImage, @NonNull LinearLayout newObservations,
      @NonNull Button observations, @NonNull Button surveys, @NonNull Button synchronize) {
    this.rootView = rootView;
    this.gps = gps;
    this.map = map;
    this.menu = menu;
    this.missions = missions;
    this.missionsAndMap = missionsAndMap;
    this.newObservation = newObservation;
    this.newObservationFromImage = newObservationFromImage;
    this.newObservations = newObservations;
    this.observations = observations;
    this.surveys = surveys;
    this.synchronize = synchronize;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout parameters from a parent and stays detached for
   * the caller to place.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false and adding the view afterwards keeps the inflater's result
   * as the layout's own root, which bind needs for its cast and lookups, while the parent still
   * supplies layout parameters. With attachToParent true the parent must be non-null, or addView
   * throws.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches below rootView, and the local variable's declared type fixes the cast. A
   * view of another class under a required id therefore throws ClassCastException instead of
   * taking the missing-view path.
   */
  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.gps;
      ImageView gps = ViewBindings.findChildViewById(rootView, id);
      if (gps == null) {
        break missingId;
      }

      id = R.id.map;
      Button map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.missions;
      Button missions = ViewBindings.findChildViewById(rootView, id);
      if (missions == null) {
        break missingId;
      }

      id = R.id.missions_and_map;
      LinearLayout missionsAndMap = ViewBindings.findChildViewById(rootView, id);
      if (missionsAndMap == null) {
        break missingId;
      }

      id = R.id.new_observation;
      Button newObservation = ViewBindings.findChildViewById(rootView, id);
      if (newObservation == null) {
        break missingId;
      }

      id = R.id.new_observation_from_image;
      ImageButtonEx newObservationFromImage = ViewBindings.findChildViewById(rootView, id);
      if (newObservationFromImage == null) {
        break missingId;
      }

      id = R.id.new_observations;
      LinearLayout newObservations = ViewBindings.findChildViewById(rootView, id);
      if (newObservations == null) {
        break missingId;
      }

      id = R.id.observations;
      Button observations = ViewBindings.findChildViewById(rootView, id);
      if (observations == null) {
        break missingId;
      }

      id = R.id.surveys;
      Button surveys = ViewBindings.findChildViewById(rootView, id);
      if (surveys == null) {
        break missingId;
      }

      id = R.id.synchronize;
      Button synchronize = ViewBindings.findChildViewById(rootView, id);
      if (synchronize == null) {
        break missingId;
      }

      // The root is cast only after all children were found, so a root that is not a
      // RelativeLayout fails here with ClassCastException.
      return new MainActivityBinding((RelativeLayout) rootView, gps, map, menu, missions, missionsAndMap,
          newObservation, newObservationFromImage, newObservations, observations, surveys,
          synchronize);
    }
    // getResourceName turns the numeric id into its full name, of the form package:id/entry. For
    // example, if gps is found but map is not, id still holds R.id.map and the message names map.
    // Later ids are never checked, so only the first missing view in this order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
