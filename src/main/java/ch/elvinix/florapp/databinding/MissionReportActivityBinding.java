/*
 * Connects each required child of the mission_report_activity layout to a typed public field, so
 * callers reach every view directly instead of searching the tree again. The inflate methods build
 * the tree from R.layout.mission_report_activity, attach it to a parent if asked, and pass the
 * root to bind. bind looks up each child by its R.id. If all are found it builds the binding;
 * otherwise it throws, naming the first id that was not found. An instance holds nothing but
 * references into one view tree whose root, a ScrollView, is returned by getRoot. The instance
 * must come from inflate or bind, because the constructor is private.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CheckBox;
import ch.elvinix.florapp.ui.common.view.HeaderView;

/**
 * Each instance describes exactly one inflated tree, and its references never change after
 * construction. The fields are public and final, so callers read and modify the views directly.
 * Holding the binding keeps every referenced view reachable for as long as the binding lives.
 */
public final class MissionReportActivityBinding {
  /**
   * Private and reachable only through getRoot. It is typed ScrollView because bind casts the view
   * it receives. A layout whose root is any other class fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Uses the app's own CheckBox from ui.common.view, not android.widget.CheckBox. Every CheckBox
   * field here has a TextView partner named with an Error suffix, looked up under the matching
   * _error id.
   */
  @NonNull
  public final CheckBox abundanceEstimations;

  /**
   * The Error TextViews are only exposed here. Setting their text or visibility is left entirely
   * to the caller.
   */
  @NonNull
  public final TextView abundanceEstimationsError;

  /**
   * The fields ending in Group come from ids ending in _group. The binding does not record which
   * children each container holds; that relationship exists only in the layout.
   */
  @NonNull
  public final LinearLayout abundancesGroup;

  @NonNull
  public final TextView area;

  /**
   * A TableRow rather than a LinearLayout, like speciesGroup. The declared class must match the
   * element in the layout, or the assignment in bind fails.
   */
  @NonNull
  public final TableRow areaGroup;

  @NonNull
  public final LinearLayout checklistGroup;

  @NonNull
  public final TextView comment;

  @NonNull
  public final TextView commentError;

  @NonNull
  public final LinearLayout commentGroup;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout dateGroup;

  @NonNull
  public final TextView degreeOfCompletion;

  @NonNull
  public final TextView degreeOfCompletionError;

  @NonNull
  public final LinearLayout degreeOfCompletionGroup;

  @NonNull
  public final CheckBox delimitation;

  @NonNull
  public final TextView delimitationError;

  @NonNull
  public final LinearLayout delimitationGroup;

  /**
   * One of three ImageButton fields, together with evolutionInfo and partialVisitInfo. Any click
   * handling is attached by the caller.
   */
  @NonNull
  public final ImageButton delimitationInfo;

  @NonNull
  public final TextView estimatedSize;

  @NonNull
  public final TextView estimatedSizeError;

  @NonNull
  public final LinearLayout estimatedSizeGroup;

  @NonNull
  public final TextView evolution;

  @NonNull
  public final TextView evolutionError;

  /**
   * The only RelativeLayout among the fields. Unlike the LinearLayout groups, it needs a cast of
   * its own if the layout element changes.
   */
  @NonNull
  public final RelativeLayout evolutionGroup;

  /**
   * The only HeaderView field. HeaderView is an app view from ui.common.view.
   */
  @NonNull
  public final HeaderView evolutionHeader;

  @NonNull
  public final ImageButton evolutionInfo;

  @NonNull
  public final CheckBox grid;

  @NonNull
  public final TextView gridError;

  @NonNull
  public final LinearLayout gridGroup;

  @NonNull
  public final TextView gridResolution;

  @NonNull
  public final TextView gridResolutionError;

  @NonNull
  public final LinearLayout gridResolutionGroup;

  /**
   * A TextView separate from gridResolutionError, so the two can be shown independently.
   */
  @NonNull
  public final TextView gridResolutionTooHigh;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView mission;

  @NonNull
  public final TextView name;

  @NonNull
  public final CheckBox partialVisit;

  @NonNull
  public final TextView partialVisitError;

  @NonNull
  public final LinearLayout partialVisitGroup;

  @NonNull
  public final ImageButton partialVisitInfo;

  @NonNull
  public final CheckBox photo;

  @NonNull
  public final TextView photoError;

  @NonNull
  public final TextView populationSizeComment;

  @NonNull
  public final TextView populationSizeCommentError;

  @NonNull
  public final LinearLayout populationSizeCommentGroup;

  @NonNull
  public final LinearLayout populationSizeGroup;

  @NonNull
  public final TextView preciseCount;

  @NonNull
  public final TextView preciseCountError;

  @NonNull
  public final LinearLayout preciseCountGroup;

  /**
   * A CheckBox under precise_counts. It is distinct from the preciseCount TextView under
   * precise_count, and the names differ by a single letter, so they are easy to swap by mistake.
   */
  @NonNull
  public final CheckBox preciseCounts;

  @NonNull
  public final TextView preciseCountsError;

  @NonNull
  public final TextView problem;

  @NonNull
  public final TextView problemError;

  @NonNull
  public final LinearLayout problemGroup;

  @NonNull
  public final TextView species;

  @NonNull
  public final TableRow speciesGroup;

  @NonNull
  public final LinearLayout stateAndEvolutionGroup;

  @NonNull
  public final TextView stationState;

  @NonNull
  public final TextView stationStateError;

  @NonNull
  public final LinearLayout stationStateGroup;

  @NonNull
  public final TextView surface;

  @NonNull
  public final TextView surfaceError;

  @NonNull
  public final LinearLayout surfaceGroup;

  @NonNull
  public final TextView threat;

  @NonNull
  public final TextView threatDescription;

  @NonNull
  public final TextView threatDescriptionError;

  @NonNull
  public final LinearLayout threatDescriptionGroup;

  @NonNull
  public final TextView threatError;

  @NonNull
  public final LinearLayout threatGroup;

  @NonNull
  public final TextView threatHint;

  @NonNull
  public final TextView threatLevel;

  @NonNull
  public final TextView threatLevelError;

  @NonNull
  public final LinearLayout threatLevelGroup;

  @NonNull
  public final LinearLayout threatsAndDamageGroup;

  @NonNull
  public final CheckBox tracklog;

  @NonNull
  public final TextView tracklogError;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView unit;

  @NonNull
  public final LinearLayout unitGroup;

  /**
   * Only assigns references and performs no checks. The nullness guarantee comes from bind, which
   * returns before reaching this constructor if any lookup yields null. Many parameters share a
   * type, for example dozens of TextViews. Two swapped arguments in the call in bind would still
   * compile but bind the wrong view to a field, so the parameter order and the call order must
   * stay aligned.
   */
  private MissionReportActivityBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox abundanceEstimations, @NonNull TextView abundanceEstimationsError,
      @NonNull LinearLayout abundancesGroup, @NonNull TextView area, @NonNull TableRow areaGroup,
      @NonNull LinearLayout checklistGroup, @NonNull TextView comment, @NonNull TextView commentError,
      @NonNull LinearLayout commentGroup, @NonNull TextView date, @NonNull LinearLayout dateGroup,
      @NonNull TextView degreeOfCompletion, @NonNull TextView degreeOfCompletionError,
      @NonNull LinearLayout degreeOfCompletionGroup, @NonNull CheckBox delimitation,
      @NonNull TextView delimitationError, @NonNull LinearLayout delimitationGroup,
      @NonNull ImageButton delimitationInfo, @NonNull TextView estimatedSize,
      @NonNull TextView estimatedSizeError, @NonNull LinearLayout estimatedSizeGroup,
      @NonNull TextView evolution, @NonNull TextView evolutionError,
      @NonNull RelativeLayout evolutionGroup, @NonNull HeaderView evolutionHeader,
      @NonNull ImageButton evolutionInfo, @NonNull CheckBox grid, @NonNull TextView gridError,
      @NonNull LinearLayout gridGroup, @NonNull TextView gridResolution,
      @NonNull TextView gridResolutionError, @NonNull LinearLayout gridResolutionGroup,
      @NonNull TextView gridResolutionTooHigh, @NonNull TextView hint, @NonNull TextView mission,
      @NonNull TextView name, @NonNull CheckBox partialVisit, @NonNull TextView partialVisitError,
      @NonNull LinearLayout partialVisitGroup, @NonNull ImageButton partialVisitInfo,
      @NonNull CheckBox photo, @NonNull TextView photoError,
      @NonNull TextView populationSizeComment, @NonNull TextView populationSizeCommentError,
      @NonNull LinearLayout populationSizeCommentGroup, @NonNull LinearLayout populationSizeGroup,
      @NonNull TextView preciseCount, @NonNull TextView preciseCountError,
      @NonNull LinearLayout preciseCountGroup, @NonNull CheckBox preciseCounts,
      @NonNull TextView preciseCountsError, @NonNull TextView problem,
      @NonNull TextView problemError, @NonNull LinearLayout problemGroup, @NonNull TextView species,
      @NonNull TableRow speciesGroup, @NonNull LinearLayout stateAndEvolutionGroup,
      @NonNull TextView stationState, @NonNull TextView stationStateError,
      @NonNull LinearLayout stationStateGroup, @NonNull TextView surface,
      @NonNull TextView surfaceError, @NonNull LinearLayout surfaceGroup, @NonNull TextView threat,
      @NonNull TextView threatDescription, @NonNull TextView threatDescriptionError,
      @NonNull LinearLayout threatDescriptionGroup, @NonNull TextView threatError,
      @NonNull LinearLayout threatGroup, @NonNull TextView threatHint,
      @NonNull TextView threatLevel, @NonNull TextView threatLevelError,
      @NonNull LinearLayout threatLevelGroup, @NonNull LinearLayout threatsAndDamageGroup,
      @NonNull CheckBox tracklog, @NonNull TextView tracklogError, @NonNull TextView type,
      @NonNull TextView unit, @NonNull LinearLayout unitGroup) {
    // The root is stored first. From here on the assignments copy each parameter to the field of
    // the same name in the same order as the signature, which makes a mismatch easy to spot by
    // eye.
    this.rootView = rootView;
    this.abundanceEstimations = abundanceEstimations;
    this.abundanceEstimationsError = abundanceEstimationsError;
    this.abundancesGroup = abundancesGroup;
    this.area = area;
    this.areaGroup = areaGroup;
    this.checklistGroup = checklistGroup;
    this.comment = comment;
    this.commentError = commentError;
    this.commentGroup = commentGroup;
    this.date = date;
    this.dateGroup = dateGroup;
    this.degreeOfCompletion = degreeOfCompletion;
    this.degreeOfCompletionError = degreeOfCompletionError;
    this.degreeOfCompletionGroup = degreeOfCompletionGroup;
    this.delimitation = delimitation;
    this.delimitationError = delimitationError;
    this.delimitationGroup = delimitationGroup;
    this.delimitationInfo = delimitationInfo;
    this.estimatedSize = estimatedSize;
    this.estimatedSizeError = estimatedSizeError;
    this.estimatedSizeGroup = estimatedSizeGroup;
    this.evolution = evolution;
    this.evolutionError = evolutionError;
    this.evolutionGroup = evolutionGroup;
    this.evolutionHeader = evolutionHeader;
    this.evolutionInfo = evolutionInfo;
    this.grid = grid;
    this.gridError = gridError;
    this.gridGroup = gridGroup;
    this.gridResolution = gridResolution;
    this.gridResolutionError = gridResolutionError;
    this.gridResolutionGroup = gridResolutionGroup;
    this.gridResolutionTooHigh = gridResolutionTooHigh;
    this.hint = hint;
    this.mission = mission;
    this.name = name;
    this.partialVisit = partialVisit;
    this.partialVisitError = partialVisitError;
    this.partialVisitGroup = partialVisitGroup;
    this.partialVisitInfo = partialVisitInfo;
    this.photo = photo;
    this.photoError = photoError;
    this.populationSizeComment = populationSizeComment;
    this.populationSizeCommentError = populationSizeCommentError;
    this.populationSizeCommentGroup = populationSizeCommentGroup;
    this.populationSizeGroup = populationSizeGroup;
    this.preciseCount = preciseCount;
    this.preciseCountError = preciseCountError;
    this.preciseCountGroup = preciseCountGroup;
    this.preciseCounts = preciseCounts;
    this.preciseCountsError = preciseCountsError;
    this.problem = problem;
    this.problemError = problemError;
    this.problemGroup = problemGroup;
    this.species = species;
    this.speciesGroup = speciesGroup;
    this.stateAndEvolutionGroup = stateAndEvolutionGroup;
    this.stationState = stationState;
    this.stationStateError = stationStateError;
    this.stationStateGroup = stationStateGroup;
    this.surface = surface;
    this.surfaceError = surfaceError;
    this.surfaceGroup = surfaceGroup;
    this.threat = threat;
    this.threatDescription = threatDescription;
    this.threatDescriptionError = threatDescriptionError;
    this.threatDescriptionGroup = threatDescriptionGroup;
    this.threatError = threatError;
    this.threatGroup = threatGroup;
    this.threatHint = threatHint;
    this.threatLevel = threatLevel;
    this.threatLevelError = threatLevelError;
    this.threatLevelGroup = threatLevelGroup;
    this.threatsAndDamageGroup = threatsAndDamageGroup;
    this.tracklog = tracklog;
    this.tracklogError = tracklogError;
    this.type = type;
    this.unit = unit;
    this.unitGroup = unitGroup;
  }

  /**
   * Returns the same ScrollView instance on every call. This is the view to place on screen or add
   * to a container when inflate was called without attaching.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false). With no parent the inflater cannot build
   * LayoutParams for the root, so the layout_ attributes on the root element are not applied until
   * a parent supplies params when the view is added.
   */
  @NonNull
  public static MissionReportActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it.
   * When it is false, parent may be null; if present it is used only to generate the root's
   * LayoutParams.
   */
  @NonNull
  public static MissionReportActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment. With true, LayoutInflater.inflate would return the
    // parent instead of the layout root, and bind needs the ScrollView itself. Passing parent
    // still lets the inflater build LayoutParams that fit that parent.
    View root = inflater.inflate(R.layout.mission_report_activity, parent, false);
    // Attaching by hand after inflation gives the same result as letting the inflater attach,
    // while keeping the returned view the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView. The child lookups search only below root, so their
    // result does not depend on whether root is attached.
    return bind(root);
  }

  /**
   * Usable on a tree inflated elsewhere, for example one already set as content. rootView must be
   * a ScrollView and must contain every id checked below. A single missing id makes the whole call
   * throw; no partial binding is returned.
   */
  @NonNull
  public static MissionReportActivityBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // just failed. The code after the block reads it to build the error message.
    int id;
    // A labeled block used as an early exit. Each break jumps past the constructor call to the
    // error path. On success the method returns from inside the block, so the code after the block
    // runs only on failure.
    missingId: {
      id = R.id.abundance_estimations;
      // ViewBindings.findChildViewById searches the children of rootView and their subtrees, not
      // rootView itself. Its generic return type is inferred from the variable, so a view of
      // another class under this id throws a ClassCastException at the assignment instead of
      // returning null.
      CheckBox abundanceEstimations = ViewBindings.findChildViewById(rootView, id);
      if (abundanceEstimations == null) {
        break missingId;
      }

      // Lookups run in the alphabetical order of the field names, and the first null stops the
      // search. For example, if both date and unit_group are missing, the message names date,
      // because it is checked much earlier.
      id = R.id.abundance_estimations_error;
      TextView abundanceEstimationsError = ViewBindings.findChildViewById(rootView, id);
      if (abundanceEstimationsError == null) {
        break missingId;
      }

      id = R.id.abundances_group;
      LinearLayout abundancesGroup = ViewBindings.findChildViewById(rootView, id);
      if (abundancesGroup == null) {
        break missingId;
      }

      id = R.id.area;
      TextView area = ViewBindings.findChildViewById(rootView, id);
      if (area == null) {
        break missingId;
      }

      // Assigned to a TableRow variable, so changing area_group to another container in the layout
      // requires changing this type and the field type together.
      id = R.id.area_group;
      TableRow areaGroup = ViewBindings.findChildViewById(rootView, id);
      if (areaGroup == null) {
        break missingId;
      }

      id = R.id.checklist_group;
      LinearLayout checklistGroup = ViewBindings.findChildViewById(rootView, id);
      if (checklistGroup == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.comment_error;
      TextView commentError = ViewBindings.findChildViewById(rootView, id);
      if (commentError == null) {
        break missingId;
      }

      id = R.id.comment_group;
      LinearLayout commentGroup = ViewBindings.findChildViewById(rootView, id);
      if (commentGroup == null) {
        break missingId;
      }

      id = R.id.date;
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

      // Each _error id is looked up separately from its field. Removing an error TextView from the
      // layout breaks binding even if the field it belongs to is still there.
      id = R.id.degree_of_completion_error;
      TextView degreeOfCompletionError = ViewBindings.findChildViewById(rootView, id);
      if (degreeOfCompletionError == null) {
        break missingId;
      }

      id = R.id.degree_of_completion_group;
      LinearLayout degreeOfCompletionGroup = ViewBindings.findChildViewById(rootView, id);
      if (degreeOfCompletionGroup == null) {
        break missingId;
      }

      id = R.id.delimitation;
      CheckBox delimitation = ViewBindings.findChildViewById(rootView, id);
      if (delimitation == null) {
        break missingId;
      }

      id = R.id.delimitation_error;
      TextView delimitationError = ViewBindings.findChildViewById(rootView, id);
      if (delimitationError == null) {
        break missingId;
      }

      id = R.id.delimitation_group;
      LinearLayout delimitationGroup = ViewBindings.findChildViewById(rootView, id);
      if (delimitationGroup == null) {
        break missingId;
      }

      id = R.id.delimitation_info;
      ImageButton delimitationInfo = ViewBindings.findChildViewById(rootView, id);
      if (delimitationInfo == null) {
        break missingId;
      }

      id = R.id.estimated_size;
      TextView estimatedSize = ViewBindings.findChildViewById(rootView, id);
      if (estimatedSize == null) {
        break missingId;
      }

      id = R.id.estimated_size_error;
      TextView estimatedSizeError = ViewBindings.findChildViewById(rootView, id);
      if (estimatedSizeError == null) {
        break missingId;
      }

      id = R.id.estimated_size_group;
      LinearLayout estimatedSizeGroup = ViewBindings.findChildViewById(rootView, id);
      if (estimatedSizeGroup == null) {
        break missingId;
      }

      id = R.id.evolution;
      TextView evolution = ViewBindings.findChildViewById(rootView, id);
      if (evolution == null) {
        break missingId;
      }

      id = R.id.evolution_error;
      TextView evolutionError = ViewBindings.findChildViewById(rootView, id);
      if (evolutionError == null) {
        break missingId;
      }

      // Typed RelativeLayout, unlike the other groups. A layout change to LinearLayout would
      // surface here as a ClassCastException rather than as a missing id.
      id = R.id.evolution_group;
      RelativeLayout evolutionGroup = ViewBindings.findChildViewById(rootView, id);
      if (evolutionGroup == null) {
        break missingId;
      }

      // HeaderView lookup. A plain TextView or layout placed under evolution_header would fail the
      // cast at this assignment.
      id = R.id.evolution_header;
      HeaderView evolutionHeader = ViewBindings.findChildViewById(rootView, id);
      if (evolutionHeader == null) {
        break missingId;
      }

      id = R.id.evolution_info;
      ImageButton evolutionInfo = ViewBindings.findChildViewById(rootView, id);
      if (evolutionInfo == null) {
        break missingId;
      }

      id = R.id.grid;
      CheckBox grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.grid_error;
      TextView gridError = ViewBindings.findChildViewById(rootView, id);
      if (gridError == null) {
        break missingId;
      }

      id = R.id.grid_group;
      LinearLayout gridGroup = ViewBindings.findChildViewById(rootView, id);
      if (gridGroup == null) {
        break missingId;
      }

      id = R.id.grid_resolution;
      TextView gridResolution = ViewBindings.findChildViewById(rootView, id);
      if (gridResolution == null) {
        break missingId;
      }

      id = R.id.grid_resolution_error;
      TextView gridResolutionError = ViewBindings.findChildViewById(rootView, id);
      if (gridResolutionError == null) {
        break missingId;
      }

      id = R.id.grid_resolution_group;
      LinearLayout gridResolutionGroup = ViewBindings.findChildViewById(rootView, id);
      if (gridResolutionGroup == null) {
        break missingId;
      }

      // A separate id from grid_resolution_error. Both must exist even though they sit beside the
      // same field.
      id = R.id.grid_resolution_too_high;
      TextView gridResolutionTooHigh = ViewBindings.findChildViewById(rootView, id);
      if (gridResolutionTooHigh == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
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

      id = R.id.partial_visit;
      CheckBox partialVisit = ViewBindings.findChildViewById(rootView, id);
      if (partialVisit == null) {
        break missingId;
      }

      id = R.id.partial_visit_error;
      TextView partialVisitError = ViewBindings.findChildViewById(rootView, id);
      if (partialVisitError == null) {
        break missingId;
      }

      id = R.id.partial_visit_group;
      LinearLayout partialVisitGroup = ViewBindings.findChildViewById(rootView, id);
      if (partialVisitGroup == null) {
        break missingId;
      }

      id = R.id.partial_visit_info;
      ImageButton partialVisitInfo = ViewBindings.findChildViewById(rootView, id);
      if (partialVisitInfo == null) {
        break missingId;
      }

      id = R.id.photo;
      CheckBox photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.photo_error;
      TextView photoError = ViewBindings.findChildViewById(rootView, id);
      if (photoError == null) {
        break missingId;
      }

      id = R.id.population_size_comment;
      TextView populationSizeComment = ViewBindings.findChildViewById(rootView, id);
      if (populationSizeComment == null) {
        break missingId;
      }

      id = R.id.population_size_comment_error;
      TextView populationSizeCommentError = ViewBindings.findChildViewById(rootView, id);
      if (populationSizeCommentError == null) {
        break missingId;
      }

      id = R.id.population_size_comment_group;
      LinearLayout populationSizeCommentGroup = ViewBindings.findChildViewById(rootView, id);
      if (populationSizeCommentGroup == null) {
        break missingId;
      }

      id = R.id.population_size_group;
      LinearLayout populationSizeGroup = ViewBindings.findChildViewById(rootView, id);
      if (populationSizeGroup == null) {
        break missingId;
      }

      // Checks precise_count; precise_counts is checked three lookups later. Because the lookups
      // go in order, a missing precise_count is reported before anything about precise_counts.
      id = R.id.precise_count;
      TextView preciseCount = ViewBindings.findChildViewById(rootView, id);
      if (preciseCount == null) {
        break missingId;
      }

      id = R.id.precise_count_error;
      TextView preciseCountError = ViewBindings.findChildViewById(rootView, id);
      if (preciseCountError == null) {
        break missingId;
      }

      id = R.id.precise_count_group;
      LinearLayout preciseCountGroup = ViewBindings.findChildViewById(rootView, id);
      if (preciseCountGroup == null) {
        break missingId;
      }

      // The precise_counts lookup produces a CheckBox, matching the declaration of the
      // preciseCounts field.
      id = R.id.precise_counts;
      CheckBox preciseCounts = ViewBindings.findChildViewById(rootView, id);
      if (preciseCounts == null) {
        break missingId;
      }

      id = R.id.precise_counts_error;
      TextView preciseCountsError = ViewBindings.findChildViewById(rootView, id);
      if (preciseCountsError == null) {
        break missingId;
      }

      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      id = R.id.problem_error;
      TextView problemError = ViewBindings.findChildViewById(rootView, id);
      if (problemError == null) {
        break missingId;
      }

      id = R.id.problem_group;
      LinearLayout problemGroup = ViewBindings.findChildViewById(rootView, id);
      if (problemGroup == null) {
        break missingId;
      }

      id = R.id.species;
      TextView species = ViewBindings.findChildViewById(rootView, id);
      if (species == null) {
        break missingId;
      }

      // The second TableRow lookup, paired with species in the same way that area pairs with
      // area_group.
      id = R.id.species_group;
      TableRow speciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroup == null) {
        break missingId;
      }

      id = R.id.state_and_evolution_group;
      LinearLayout stateAndEvolutionGroup = ViewBindings.findChildViewById(rootView, id);
      if (stateAndEvolutionGroup == null) {
        break missingId;
      }

      id = R.id.station_state;
      TextView stationState = ViewBindings.findChildViewById(rootView, id);
      if (stationState == null) {
        break missingId;
      }

      id = R.id.station_state_error;
      TextView stationStateError = ViewBindings.findChildViewById(rootView, id);
      if (stationStateError == null) {
        break missingId;
      }

      id = R.id.station_state_group;
      LinearLayout stationStateGroup = ViewBindings.findChildViewById(rootView, id);
      if (stationStateGroup == null) {
        break missingId;
      }

      id = R.id.surface;
      TextView surface = ViewBindings.findChildViewById(rootView, id);
      if (surface == null) {
        break missingId;
      }

      id = R.id.surface_error;
      TextView surfaceError = ViewBindings.findChildViewById(rootView, id);
      if (surfaceError == null) {
        break missingId;
      }

      id = R.id.surface_group;
      LinearLayout surfaceGroup = ViewBindings.findChildViewById(rootView, id);
      if (surfaceGroup == null) {
        break missingId;
      }

      // The threat-related ids checked from here run in alphabetical order, not the order in which
      // they appear on screen. threat_error therefore comes after the three threat_description
      // ids.
      id = R.id.threat;
      TextView threat = ViewBindings.findChildViewById(rootView, id);
      if (threat == null) {
        break missingId;
      }

      id = R.id.threat_description;
      TextView threatDescription = ViewBindings.findChildViewById(rootView, id);
      if (threatDescription == null) {
        break missingId;
      }

      id = R.id.threat_description_error;
      TextView threatDescriptionError = ViewBindings.findChildViewById(rootView, id);
      if (threatDescriptionError == null) {
        break missingId;
      }

      id = R.id.threat_description_group;
      LinearLayout threatDescriptionGroup = ViewBindings.findChildViewById(rootView, id);
      if (threatDescriptionGroup == null) {
        break missingId;
      }

      id = R.id.threat_error;
      TextView threatError = ViewBindings.findChildViewById(rootView, id);
      if (threatError == null) {
        break missingId;
      }

      id = R.id.threat_group;
      LinearLayout threatGroup = ViewBindings.findChildViewById(rootView, id);
      if (threatGroup == null) {
        break missingId;
      }

      id = R.id.threat_hint;
      TextView threatHint = ViewBindings.findChildViewById(rootView, id);
      if (threatHint == null) {
        break missingId;
      }

      id = R.id.threat_level;
      TextView threatLevel = ViewBindings.findChildViewById(rootView, id);
      if (threatLevel == null) {
        break missingId;
      }

      id = R.id.threat_level_error;
      TextView threatLevelError = ViewBindings.findChildViewById(rootView, id);
      if (threatLevelError == null) {
        break missingId;
      }

      id = R.id.threat_level_group;
      LinearLayout threatLevelGroup = ViewBindings.findChildViewById(rootView, id);
      if (threatLevelGroup == null) {
        break missingId;
      }

      id = R.id.threats_and_damage_group;
      LinearLayout threatsAndDamageGroup = ViewBindings.findChildViewById(rootView, id);
      if (threatsAndDamageGroup == null) {
        break missingId;
      }

      // tracklog is the last of the CheckBox lookups. Like the others, it is paired with a _error
      // TextView looked up right after it.
      id = R.id.tracklog;
      CheckBox tracklog = ViewBindings.findChildViewById(rootView, id);
      if (tracklog == null) {
        break missingId;
      }

      id = R.id.tracklog_error;
      TextView tracklogError = ViewBindings.findChildViewById(rootView, id);
      if (tracklogError == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // The last lookup. Reaching the constructor call means every lookup above returned a
      // non-null view, which is what the NonNull annotations on the fields rely on.
      id = R.id.unit_group;
      LinearLayout unitGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitGroup == null) {
        break missingId;
      }

      // The cast of rootView to ScrollView happens only after every child was found. A tree with
      // all the ids but a different root class therefore fails here with a ClassCastException, not
      // with the missing-id message.
      return new MissionReportActivityBinding((ScrollView) rootView, abundanceEstimations,
          abundanceEstimationsError, abundancesGroup, area, areaGroup, checklistGroup, comment,
          commentError, commentGroup, date, dateGroup, degreeOfCompletion,
          degreeOfCompletionError, degreeOfCompletionGroup, delimitation, delimitationError,
          delimitationGroup, delimitationInfo, estimatedSize, estimatedSizeError,
          estimatedSizeGroup, evolution, evolutionError, evolutionGroup, evolutionHeader,
          evolutionInfo, grid, gridError, gridGroup, gridResolution, gridResolutionError,
          gridResolutionGroup, gridResolutionTooHigh, hint, mission, name, partialVisit,
          partialVisitError, partialVisitGroup, partialVisitInfo, photo, photoError,
          populationSizeComment, populationSizeCommentError, populationSizeCommentGroup,
          populationSizeGroup, preciseCount, preciseCountError, preciseCountGroup, preciseCounts,
          preciseCountsError, problem, problemError, problemGroup, species, speciesGroup,
          stateAndEvolutionGroup, stationState, stationStateError, stationStateGroup, surface,
          surfaceError, surfaceGroup, threat, threatDescription, threatDescriptionError,
          threatDescriptionGroup, threatError, threatGroup, threatHint, threatLevel,
          threatLevelError, threatLevelGroup, threatsAndDamageGroup, tracklog, tracklogError, type,
          unit, unitGroup);
    }
    // Reached only through a break. getResourceName turns the integer id into the full
    // package:id/entry name so the message is readable. It uses the resources of rootView's
    // context.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported by throwing, never by returning null, so callers of inflate and bind
    // either get a complete binding or an exception naming the absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
