/*
 * Wraps the views of the survey_observation_activity layout so callers reach each one through a
 * typed final field instead of looking it up by id each time. Callers start with one of the two
 * inflate methods, which turn the layout resource into a view tree, or with bind when a tree
 * already exists; both routes end in bind. bind looks up every expected child by its R.id value.
 * It stops at the first one it cannot find and throws; otherwise it passes all the views to the
 * private constructor. The resulting object holds no state beyond these references and the root
 * LinearLayout returned by getRoot.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.HeaderView;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;
import ch.elvinix.florapp.ui.common.view.MessagesView;
import ch.elvinix.florapp.ui.common.view.PicturesView;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

/**
 * Instances are immutable holders: every field is final and set once in the private constructor. A
 * binding therefore reflects exactly the view tree it was built from, and a new tree needs a new
 * binding from inflate or bind.
 */
public final class SurveyObservationActivityBinding {
  /**
   * Root of the bound tree, the same object bind received, cast to LinearLayout; it is kept
   * private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is non-null by construction, because bind calls the constructor only
   * after every lookup has returned a view, so code using the binding need not null-check them.
   */
  @NonNull
  public final TextView abundance;

  @NonNull
  public final TextView abundanceComment;

  @NonNull
  public final LinearLayout abundanceCommentGroup;

  @NonNull
  public final TextView abundanceError;

  @NonNull
  public final LinearLayout abundanceGroup;

  @NonNull
  public final TextView aggregation;

  @NonNull
  public final LinearLayout aggregationGroup;

  @NonNull
  public final LinearLayout buttons;

  /**
   * Buttons are stored only as references; nothing in this class sets click listeners, so any
   * handling has to be attached by the code that holds the binding.
   */
  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView certainty;

  @NonNull
  public final LinearLayout certaintyGroup;

  @NonNull
  public final TextView comment;

  @NonNull
  public final RelativeLayout commentGroup;

  @NonNull
  public final HeaderView commentHeader;

  /**
   * A child LinearLayout found by its own id, distinct from rootView; the root itself could not be
   * bound this way, because bind only searches the views below the root.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageButtonEx copyOriginalSpecies;

  @NonNull
  public final TextView dbh;

  @NonNull
  public final LinearLayout dbhGroup;

  @NonNull
  public final TextView dominance;

  @NonNull
  public final LinearLayout dominanceGroup;

  @NonNull
  public final Button editSurvey;

  @NonNull
  public final LinearLayout editSurveyHint;

  @NonNull
  public final Button identify;

  @NonNull
  public final TextView landscapeStructure;

  @NonNull
  public final LinearLayout landscapeStructureGroup;

  @NonNull
  public final MessagesView messages;

  @NonNull
  public final TextView microHabitat;

  @NonNull
  public final LinearLayout microHabitatGroup;

  @NonNull
  public final TextView noPictures;

  /**
   * Typed as AppCompatCheckBox, so checked state is read and set directly on this field; the
   * lookup in bind casts to this type, so the view with id on_moss must be that class or a
   * subclass.
   */
  @NonNull
  public final AppCompatCheckBox onMoss;

  @NonNull
  public final LinearLayout onMossGroup;

  @NonNull
  public final AppCompatCheckBox onWood;

  @NonNull
  public final LinearLayout onWoodGroup;

  @NonNull
  public final TextView origin;

  @NonNull
  public final LinearLayout originGroup;

  @NonNull
  public final TextView originalSpecies;

  @NonNull
  public final RelativeLayout originalSpeciesGroup;

  @NonNull
  public final HeaderView originalSpeciesHeader;

  @NonNull
  public final TextView phenology;

  @NonNull
  public final LinearLayout phenologyGroup;

  /**
   * The binding only stores this reference and calls none of its methods; populating it is left to
   * the holder of the binding.
   */
  @NonNull
  public final PicturesView pictures;

  @NonNull
  public final LinearLayout picturesGroup;

  @NonNull
  public final TextView populationSize;

  @NonNull
  public final LinearLayout populationSizeGroup;

  @NonNull
  public final TextView reference;

  @NonNull
  public final Button save;

  /**
   * Its resource id is R.id.scrollContainer in camel case, unlike the snake_case ids behind the
   * other fields, so the layout must keep that exact spelling or bind will not find it.
   */
  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final ImageButtonEx selectComment;

  @NonNull
  public final TextView specialLocation;

  @NonNull
  public final LinearLayout specialLocationGroup;

  @NonNull
  public final TextView speciesAltName;

  /**
   * Declared as plain View, the most general type, so only View methods are reachable without a
   * cast; bind accepts a view of any class for species_dummy.
   */
  @NonNull
  public final View speciesDummy;

  @NonNull
  public final RelativeLayout speciesGroup;

  @NonNull
  public final HeaderView speciesHeader;

  @NonNull
  public final ImageButtonEx speciesInfo;

  @NonNull
  public final TextView speciesName;

  @NonNull
  public final TextView specimen;

  @NonNull
  public final LinearLayout specimenGroup;

  @NonNull
  public final TextView specimenLabel;

  @NonNull
  public final LinearLayout specimenLabelGroup;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView stratum;

  @NonNull
  public final LinearLayout stratumGroup;

  @NonNull
  public final SpeciesThumbnail thumbnail;

  @NonNull
  public final TextView unit;

  @NonNull
  public final TextView unitError;

  @NonNull
  public final LinearLayout unitGroup;

  @NonNull
  public final Button viewSurvey;

  @NonNull
  public final LinearLayout viewSurveyHint;

  @NonNull
  public final TextView vitality;

  @NonNull
  public final LinearLayout vitalityGroup;

  private SurveyObservationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull TextView abundance, @NonNull TextView abundanceComment,
      @NonNull LinearLayout abundanceCommentGroup, @NonNull TextView abundanceError,
      @NonNull LinearLayout abundanceGroup, @NonNull TextView aggregation,
      @NonNull LinearLayout aggregationGroup, @NonNull LinearLayout buttons, @NonNull Button cancel,
      @NonNull TextView certainty, @NonNull LinearLayout certaintyGroup, @NonNull TextView comment,
      @NonNull RelativeLayout commentGroup, @NonNull HeaderView commentHeader,
      @NonNull LinearLayout container, @NonNull ImageButtonEx copyOriginalSpecies,
      @NonNull TextView dbh, @NonNull LinearLayout dbhGroup, @NonNull TextView dominance,
      @NonNull LinearLayout dominanceGroup, @NonNull Button editSurvey,
      @NonNull LinearLayout editSurveyHint, @NonNull Button identify,
      @NonNull TextView landscapeStructure, @NonNull LinearLayout landscapeStructureGroup,
      @NonNull MessagesView messages, @NonNull TextView microHabitat,
      @NonNull LinearLayout microHabitatGroup, @NonNull TextView noPictures,
      @NonNull AppCompatCheckBox onMoss, @NonNull LinearLayout onMossGroup,
      @NonNull AppCompatCheckBox onWood, @NonNull LinearLayout onWoodGroup,
      @NonNull TextView origin, @NonNull LinearLayout originGroup,
      @NonNull TextView originalSpecies, @NonNull RelativeLayout originalSpeciesGroup,
      @NonNull HeaderView originalSpeciesHeader, @NonNull TextView phenology,
      @NonNull LinearLayout phenologyGroup, @NonNull PicturesView pictures,
      @NonNull LinearLayout picturesGroup, @NonNull TextView populationSize,
      @NonNull LinearLayout populationSizeGroup, @NonNull TextView reference, @NonNull Button save,
      @NonNull ScrollView scrollContainer, @NonNull ImageButtonEx selectComment,
      @NonNull TextView specialLocation, @NonNull LinearLayout specialLocationGroup,
      @NonNull TextView speciesAltName, @NonNull View speciesDummy,
      @NonNull RelativeLayout speciesGroup, @NonNull HeaderView speciesHeader,
      @NonNull ImageButtonEx speciesInfo, @NonNull TextView speciesName, @NonNull TextView specimen,
      @NonNull LinearLayout specimenGroup, @NonNull TextView specimenLabel,
      @NonNull LinearLayout specimenLabelGroup, @NonNull TextView status, @NonNull TextView stratum,
      @NonNull LinearLayout stratumGroup, @NonNull SpeciesThumbnail thumbnail,
      @NonNull TextView unit, @NonNull TextView unitError, @NonNull LinearLayout unitGroup,
      @NonNull Button viewSurvey, @NonNull LinearLayout viewSurveyHint, @NonNull TextView vitality,
      @NonNull LinearLayout vitalityGroup) {
    // Plain reference copies: the binding does not detach or take over the views, which remain
    // part of the tree under rootView.
    this.rootView = rootView;
    this.abundance = abundance;
    this.abundanceComment = abundanceComment;
    this.abundanceCommentGroup = abundanceCommentGroup;
    this.abundanceError = abundanceError;
    this.abundanceGroup = abundanceGroup;
    this.aggregation = aggregation;
    this.aggregationGroup = aggregationGroup;
    this.buttons = buttons;
    this.cancel = cancel;
    this.certainty = certainty;
    this.certaintyGroup = certaintyGroup;
    this.comment = comment;
    this.commentGroup = commentGroup;
    this.commentHeader = commentHeader;
    this.container = container;
    this.copyOriginalSpecies = copyOriginalSpecies;
    this.dbh = dbh;
    this.dbhGroup = dbhGroup;
    this.dominance = dominance;
    this.dominanceGroup = dominanceGroup;
    this.editSurvey = editSurvey;
    this.editSurveyHint = editSurveyHint;
    this.identify = identify;
    this.landscapeStructure = landscapeStructure;
    this.landscapeStructureGroup = landscapeStructureGroup;
    this.messages = messages;
    this.microHabitat = microHabitat;
    this.microHabitatGroup = microHabitatGroup;
    this.noPictures = noPictures;
    this.onMoss = onMoss;
    this.onMossGroup = onMossGroup;
    this.onWood = onWood;
    this.onWoodGroup = onWoodGroup;
    this.origin = origin;
    this.originGroup = originGroup;
    this.originalSpecies = originalSpecies;
    this.originalSpeciesGroup = originalSpeciesGroup;
    this.originalSpeciesHeader = originalSpeciesHeader;
    this.phenology = phenology;
    this.phenologyGroup = phenologyGroup;
    this.pictures = pictures;
    this.picturesGroup = picturesGroup;
    this.populationSize = populationSize;
    this.populationSizeGroup = populationSizeGroup;
    this.reference = reference;
    this.save = save;
    this.scrollContainer = scrollContainer;
    this.selectComment = selectComment;
    this.specialLocation = specialLocation;
    this.specialLocationGroup = specialLocationGroup;
    this.speciesAltName = speciesAltName;
    this.speciesDummy = speciesDummy;
    this.speciesGroup = speciesGroup;
    this.speciesHeader = speciesHeader;
    this.speciesInfo = speciesInfo;
    this.speciesName = speciesName;
    this.specimen = specimen;
    this.specimenGroup = specimenGroup;
    this.specimenLabel = specimenLabel;
    this.specimenLabelGroup = specimenLabelGroup;
    this.status = status;
    this.stratum = stratum;
    this.stratumGroup = stratumGroup;
    this.thumbnail = thumbnail;
    this.unit = unit;
    this.unitError = unitError;
    this.unitGroup = unitGroup;
    this.viewSurvey = viewSurvey;
    this.viewSurveyHint = viewSurveyHint;
    this.vitality = vitality;
    this.vitalityGroup = vitalityGroup;
  }

  /**
   * Returns the root passed to bind, not a copy; after either inflate method this is the freshly
   * inflated top-level view of the layout.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for a root that is not placed in a container at inflation time; it behaves exactly
   * like inflate(inflater, null, false).
   */
  @NonNull
  public static SurveyObservationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container from which to build layout parameters, so
    // the root's own layout_width and layout_height attributes are not applied as LayoutParams
    // here.
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, serves for layout parameters even if attachToParent is false;
   * attaching is done in this method rather than by the inflater.
   */
  @NonNull
  public static SurveyObservationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned View is the layout's own root rather
    // than the parent. bind needs that root, since it casts it to LinearLayout and searches below
    // it. Passing the parent still lets the inflater create LayoutParams that match the parent's
    // type.
    View root = inflater.inflate(R.layout.survey_observation_activity, parent, false);
    // Attaching after inflation gives the same tree as letting the inflater attach. A true flag
    // with a null parent fails here with a NullPointerException, so attachToParent true requires a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing the exception is thrown while
    // the inflated root is already a child of the parent.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a LinearLayout and which holds every required id below
   * that root, including a tree inflated elsewhere. It either returns a fully populated binding or
   * throws; it never returns a partial one.
   */
  @NonNull
  public static SurveyObservationActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup uses break missingId to jump past the return to the error path after this
    // block. Because id is assigned just before every lookup, it still holds the id that failed.
    // Lookups run in the same order as the fields, so when two views are missing, the one earlier
    // in that order is the one reported.
    missingId: {
      id = R.id.abundance;
      // ViewBindings.findChildViewById searches the views below rootView, not rootView itself, and
      // returns null when none carries the id. The generic result is cast to the declared type at
      // this assignment, so a view of an incompatible class with this id throws ClassCastException
      // instead of reaching the null check.
      TextView abundance = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view below the root has this id; the break skips all remaining
      // lookups and the constructor call.
      if (abundance == null) {
        break missingId;
      }

      id = R.id.abundance_comment;
      TextView abundanceComment = ViewBindings.findChildViewById(rootView, id);
      if (abundanceComment == null) {
        break missingId;
      }

      id = R.id.abundance_comment_group;
      LinearLayout abundanceCommentGroup = ViewBindings.findChildViewById(rootView, id);
      if (abundanceCommentGroup == null) {
        break missingId;
      }

      id = R.id.abundance_error;
      TextView abundanceError = ViewBindings.findChildViewById(rootView, id);
      if (abundanceError == null) {
        break missingId;
      }

      id = R.id.abundance_group;
      LinearLayout abundanceGroup = ViewBindings.findChildViewById(rootView, id);
      if (abundanceGroup == null) {
        break missingId;
      }

      id = R.id.aggregation;
      TextView aggregation = ViewBindings.findChildViewById(rootView, id);
      if (aggregation == null) {
        break missingId;
      }

      id = R.id.aggregation_group;
      LinearLayout aggregationGroup = ViewBindings.findChildViewById(rootView, id);
      if (aggregationGroup == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.certainty;
      TextView certainty = ViewBindings.findChildViewById(rootView, id);
      if (certainty == null) {
        break missingId;
      }

      id = R.id.certainty_group;
      LinearLayout certaintyGroup = ViewBindings.findChildViewById(rootView, id);
      if (certaintyGroup == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.comment_group;
      RelativeLayout commentGroup = ViewBindings.findChildViewById(rootView, id);
      if (commentGroup == null) {
        break missingId;
      }

      id = R.id.comment_header;
      // Three fields share HeaderView as their type: comment_header, original_species_header and
      // species_header. Each is found by its own id, so the type alone never decides which view
      // lands in which field.
      HeaderView commentHeader = ViewBindings.findChildViewById(rootView, id);
      if (commentHeader == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // ImageButtonEx views are bound the same way as the platform widgets; the cast at assignment
      // requires the inflated view to be an ImageButtonEx or a subclass.
      id = R.id.copy_original_species;
      ImageButtonEx copyOriginalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (copyOriginalSpecies == null) {
        break missingId;
      }

      id = R.id.dbh;
      TextView dbh = ViewBindings.findChildViewById(rootView, id);
      if (dbh == null) {
        break missingId;
      }

      id = R.id.dbh_group;
      LinearLayout dbhGroup = ViewBindings.findChildViewById(rootView, id);
      if (dbhGroup == null) {
        break missingId;
      }

      id = R.id.dominance;
      TextView dominance = ViewBindings.findChildViewById(rootView, id);
      if (dominance == null) {
        break missingId;
      }

      id = R.id.dominance_group;
      LinearLayout dominanceGroup = ViewBindings.findChildViewById(rootView, id);
      if (dominanceGroup == null) {
        break missingId;
      }

      id = R.id.edit_survey;
      Button editSurvey = ViewBindings.findChildViewById(rootView, id);
      if (editSurvey == null) {
        break missingId;
      }

      id = R.id.edit_survey_hint;
      LinearLayout editSurveyHint = ViewBindings.findChildViewById(rootView, id);
      if (editSurveyHint == null) {
        break missingId;
      }

      id = R.id.identify;
      Button identify = ViewBindings.findChildViewById(rootView, id);
      if (identify == null) {
        break missingId;
      }

      id = R.id.landscape_structure;
      TextView landscapeStructure = ViewBindings.findChildViewById(rootView, id);
      if (landscapeStructure == null) {
        break missingId;
      }

      id = R.id.landscape_structure_group;
      LinearLayout landscapeStructureGroup = ViewBindings.findChildViewById(rootView, id);
      if (landscapeStructureGroup == null) {
        break missingId;
      }

      id = R.id.messages;
      MessagesView messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.micro_habitat;
      TextView microHabitat = ViewBindings.findChildViewById(rootView, id);
      if (microHabitat == null) {
        break missingId;
      }

      id = R.id.micro_habitat_group;
      LinearLayout microHabitatGroup = ViewBindings.findChildViewById(rootView, id);
      if (microHabitatGroup == null) {
        break missingId;
      }

      id = R.id.no_pictures;
      TextView noPictures = ViewBindings.findChildViewById(rootView, id);
      if (noPictures == null) {
        break missingId;
      }

      id = R.id.on_moss;
      AppCompatCheckBox onMoss = ViewBindings.findChildViewById(rootView, id);
      if (onMoss == null) {
        break missingId;
      }

      id = R.id.on_moss_group;
      LinearLayout onMossGroup = ViewBindings.findChildViewById(rootView, id);
      if (onMossGroup == null) {
        break missingId;
      }

      id = R.id.on_wood;
      AppCompatCheckBox onWood = ViewBindings.findChildViewById(rootView, id);
      if (onWood == null) {
        break missingId;
      }

      id = R.id.on_wood_group;
      LinearLayout onWoodGroup = ViewBindings.findChildViewById(rootView, id);
      if (onWoodGroup == null) {
        break missingId;
      }

      id = R.id.origin;
      TextView origin = ViewBindings.findChildViewById(rootView, id);
      if (origin == null) {
        break missingId;
      }

      id = R.id.origin_group;
      LinearLayout originGroup = ViewBindings.findChildViewById(rootView, id);
      if (originGroup == null) {
        break missingId;
      }

      id = R.id.original_species;
      TextView originalSpecies = ViewBindings.findChildViewById(rootView, id);
      if (originalSpecies == null) {
        break missingId;
      }

      id = R.id.original_species_group;
      RelativeLayout originalSpeciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (originalSpeciesGroup == null) {
        break missingId;
      }

      id = R.id.original_species_header;
      HeaderView originalSpeciesHeader = ViewBindings.findChildViewById(rootView, id);
      if (originalSpeciesHeader == null) {
        break missingId;
      }

      id = R.id.phenology;
      TextView phenology = ViewBindings.findChildViewById(rootView, id);
      if (phenology == null) {
        break missingId;
      }

      id = R.id.phenology_group;
      LinearLayout phenologyGroup = ViewBindings.findChildViewById(rootView, id);
      if (phenologyGroup == null) {
        break missingId;
      }

      id = R.id.pictures;
      PicturesView pictures = ViewBindings.findChildViewById(rootView, id);
      if (pictures == null) {
        break missingId;
      }

      id = R.id.pictures_group;
      LinearLayout picturesGroup = ViewBindings.findChildViewById(rootView, id);
      if (picturesGroup == null) {
        break missingId;
      }

      id = R.id.population_size;
      TextView populationSize = ViewBindings.findChildViewById(rootView, id);
      if (populationSize == null) {
        break missingId;
      }

      id = R.id.population_size_group;
      LinearLayout populationSizeGroup = ViewBindings.findChildViewById(rootView, id);
      if (populationSizeGroup == null) {
        break missingId;
      }

      id = R.id.reference;
      TextView reference = ViewBindings.findChildViewById(rootView, id);
      if (reference == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // This id is spelled in camel case, matching the field name, while the ids looked up before
      // and after it use snake_case.
      id = R.id.scrollContainer;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.select_comment;
      ImageButtonEx selectComment = ViewBindings.findChildViewById(rootView, id);
      if (selectComment == null) {
        break missingId;
      }

      id = R.id.special_location;
      TextView specialLocation = ViewBindings.findChildViewById(rootView, id);
      if (specialLocation == null) {
        break missingId;
      }

      id = R.id.special_location_group;
      LinearLayout specialLocationGroup = ViewBindings.findChildViewById(rootView, id);
      if (specialLocationGroup == null) {
        break missingId;
      }

      id = R.id.species_alt_name;
      TextView speciesAltName = ViewBindings.findChildViewById(rootView, id);
      if (speciesAltName == null) {
        break missingId;
      }

      // Requested as a plain View, so this lookup succeeds for any view class carrying the id and
      // can fail only when the id is absent.
      id = R.id.species_dummy;
      View speciesDummy = ViewBindings.findChildViewById(rootView, id);
      if (speciesDummy == null) {
        break missingId;
      }

      id = R.id.species_group;
      RelativeLayout speciesGroup = ViewBindings.findChildViewById(rootView, id);
      if (speciesGroup == null) {
        break missingId;
      }

      id = R.id.species_header;
      HeaderView speciesHeader = ViewBindings.findChildViewById(rootView, id);
      if (speciesHeader == null) {
        break missingId;
      }

      id = R.id.species_info;
      ImageButtonEx speciesInfo = ViewBindings.findChildViewById(rootView, id);
      if (speciesInfo == null) {
        break missingId;
      }

      id = R.id.species_name;
      TextView speciesName = ViewBindings.findChildViewById(rootView, id);
      if (speciesName == null) {
        break missingId;
      }

      id = R.id.specimen;
      TextView specimen = ViewBindings.findChildViewById(rootView, id);
      if (specimen == null) {
        break missingId;
      }

      id = R.id.specimen_group;
      LinearLayout specimenGroup = ViewBindings.findChildViewById(rootView, id);
      if (specimenGroup == null) {
        break missingId;
      }

      id = R.id.specimen_label;
      TextView specimenLabel = ViewBindings.findChildViewById(rootView, id);
      if (specimenLabel == null) {
        break missingId;
      }

      id = R.id.specimen_label_group;
      LinearLayout specimenLabelGroup = ViewBindings.findChildViewById(rootView, id);
      if (specimenLabelGroup == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.stratum;
      TextView stratum = ViewBindings.findChildViewById(rootView, id);
      if (stratum == null) {
        break missingId;
      }

      id = R.id.stratum_group;
      LinearLayout stratumGroup = ViewBindings.findChildViewById(rootView, id);
      if (stratumGroup == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      SpeciesThumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      id = R.id.unit_error;
      TextView unitError = ViewBindings.findChildViewById(rootView, id);
      if (unitError == null) {
        break missingId;
      }

      id = R.id.unit_group;
      LinearLayout unitGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitGroup == null) {
        break missingId;
      }

      id = R.id.view_survey;
      Button viewSurvey = ViewBindings.findChildViewById(rootView, id);
      if (viewSurvey == null) {
        break missingId;
      }

      id = R.id.view_survey_hint;
      LinearLayout viewSurveyHint = ViewBindings.findChildViewById(rootView, id);
      if (viewSurveyHint == null) {
        break missingId;
      }

      id = R.id.vitality;
      TextView vitality = ViewBindings.findChildViewById(rootView, id);
      if (vitality == null) {
        break missingId;
      }

      // Last lookup; getting past this check means every required view was found and the locals
      // below are all non-null.
      id = R.id.vitality_group;
      LinearLayout vitalityGroup = ViewBindings.findChildViewById(rootView, id);
      if (vitalityGroup == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only here, after all lookups. A root of
      // another class that contains every id therefore throws ClassCastException, while a missing
      // id is reported first whatever the root's class is. The argument order must match the
      // constructor's parameter order exactly.
      return new SurveyObservationActivityBinding((LinearLayout) rootView, abundance,
          abundanceComment, abundanceCommentGroup, abundanceError, abundanceGroup, aggregation,
          aggregationGroup, buttons, cancel, certainty, certaintyGroup, comment, commentGroup,
          commentHeader, container, copyOriginalSpecies, dbh, dbhGroup, dominance, dominanceGroup,
          editSurvey, editSurveyHint, identify, landscapeStructure, landscapeStructureGroup,
          messages, microHabitat, microHabitatGroup, noPictures, onMoss, onMossGroup, onWood,
          onWoodGroup, origin, originGroup, originalSpecies, originalSpeciesGroup,
          originalSpeciesHeader, phenology, phenologyGroup, pictures, picturesGroup, populationSize,
          populationSizeGroup, reference, save, scrollContainer, selectComment, specialLocation,
          specialLocationGroup, speciesAltName, speciesDummy, speciesGroup, speciesHeader,
          speciesInfo, speciesName, specimen, specimenGroup, specimenLabel, specimenLabelGroup,
          status, stratum, stratumGroup, thumbnail, unit, unitError, unitGroup, viewSurvey,
          viewSurveyHint, vitality, vitalityGroup);
    }
    // Reached only through a break, with id holding the lookup that failed. getResourceName turns
    // that integer into its package:type/entry name, so the message names the id as declared in
    // the resources rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if the layout had no view with id abundance, the first check breaks out with id
    // equal to R.id.abundance. The exception message then ends with that id's resource name, and
    // no later lookup is attempted.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
