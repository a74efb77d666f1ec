/*
 * Gives the observation screen typed, direct references to the views of the observation_activity
 * layout, so that code can read and change them without searching the tree again. The two inflate
 * methods turn the layout into a view tree and pass its root to bind. bind finds each required
 * child by id, casts it to its expected widget type, and stops at the first id it cannot find.
 * Only when every lookup succeeds does bind hand all references to the private constructor, which
 * stores them in final fields next to the root. A binding keeps the views it was built with and
 * never swaps them for others.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.HeaderView;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;
import ch.elvinix.florapp.ui.common.view.MessagesView;
import ch.elvinix.florapp.ui.common.view.MultilineButton;
import ch.elvinix.florapp.ui.common.view.PicturesView;
import ch.elvinix.florapp.ui.common.view.ProgressTextView;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

/**
 * Instances come only from bind, because the constructor is private and both inflate methods end
 * in bind. Each public field names one child view of the bound tree and is final, so a new tree
 * needs a new binding. Holding a binding keeps every referenced view reachable for as long as the
 * binding itself is reachable.
 */
public final class ObservationActivityBinding {
    /**
     * The layout's root is the view handed to bind, cast to LinearLayout. It is the one reference
     * that bind never checks for null, and it is exposed only through getRoot, not as a public
     * field.
     */
    private final LinearLayout rootView;

    /**
     * Like every public field below, this one is filled from the lookup of its matching id in
     * bind. It is non-null here because bind breaks out before construction whenever
     * findChildViewById returns null. Its declared type must match the widget in the layout;
     * otherwise the cast in bind throws ClassCastException instead of the missing-view error.
     */
    public final TextView abundance;
    public final TextView abundanceComment;
    /**
     * Several fields come in sets that share a stem and a type pattern: a RelativeLayout group, a
     * HeaderView header, a TextView and an ImageButtonEx whose name starts with copy.
     * abundanceCommentGroup, abundanceCommentHeader, abundanceComment and copyAbundanceComment are
     * one such set. Renaming one id means updating the field, its parameter, its assignment and
     * its lookup together.
     */
    public final RelativeLayout abundanceCommentGroup;
    public final HeaderView abundanceCommentHeader;
    /**
     * abundanceError, locationError, timeError and unitError are ordinary TextViews, bound like
     * the rest. The binding itself sets no text, visibility or listener on them or on any other
     * field.
     */
    public final TextView abundanceError;
    /**
     * Most LinearLayout fields ending in Group sit next to a TextView or check box with the same
     * stem, such as abundanceGroup with abundance. The binding stores both references but does not
     * link one to the other in any way.
     */
    public final LinearLayout abundanceGroup;
    public final Button acceptProject;
    /**
     * accompanyingTreesFragment and substrateFragment are FragmentContainerView references. The
     * binding only finds the container views; it does not add, replace or look up any fragment
     * inside them.
     */
    public final FragmentContainerView accompanyingTreesFragment;
    public final LinearLayout buttons;
    public final Button cancel;
    public final TextView certainty;
    public final LinearLayout certaintyGroup;
    public final TextView comment;
    public final RelativeLayout commentGroup;
    public final HeaderView commentHeader;
    /**
     * container is looked up by id like any other child and is held apart from rootView, even
     * though both are LinearLayouts.
     */
    public final LinearLayout container;
    public final TextView control;
    public final LinearLayout controlGroup;
    /**
     * The copy buttons are all of the custom type ImageButtonEx. Their stems match text fields
     * such as comment and determiner, but the binding attaches no click handling to them.
     */
    public final ImageButtonEx copyAbundanceComment;
    public final ImageButtonEx copyComment;
    public final ImageButtonEx copyDeterminer;
    public final ImageButtonEx copyHabitatDescription;
    public final ImageButtonEx copyIdentificationBook;
    public final ImageButtonEx copyLocalityDescription;
    public final ImageButtonEx copyOriginalSpecies;
    public final ImageButtonEx copySubstrateDescription;
    public final TextView dbh;
    public final LinearLayout dbhGroup;
    /**
     * defaultProjectButton is a MultilineButton, while defaultProjectClose is held only as an
     * ImageView. Callers therefore get only ImageView methods on the close view without an extra
     * cast.
     */
    public final MultilineButton defaultProjectButton;
    public final ImageView defaultProjectClose;
    public final RelativeLayout defaultProjectGroup;
    public final TextView defaultProjectText;
    public final TextView determiner;
    public final RelativeLayout determinerGroup;
    public final HeaderView determinerHeader;
    public final TextView dominance;
    public final LinearLayout dominanceGroup;
    public final TextView evolution;
    public final LinearLayout evolutionGroup;
    public final TextView fertility;
    public final LinearLayout fertilityGroup;
    public final ImageButtonEx fix;
    public final TextView fixed;
    public final TextView habitatAltName;
    public final TextView habitatDescription;
    public final RelativeLayout habitatDescriptionGroup;
    public final HeaderView habitatDescriptionHeader;
    public final LinearLayout habitatGroup;
    public final TextView habitatName;
    public final TextView habitatTypeAltName;
    public final LinearLayout habitatTypeGroup;
    public final TextView habitatTypeName;
    public final TextView hierarchy;
    public final TextView host;
    public final LinearLayout hostGroup;
    public final TextView identificationBook;
    public final RelativeLayout identificationBookGroup;
    public final HeaderView identificationBookHeader;
    public final Button identify;
    public final TextView landscapeStructure;
    public final LinearLayout landscapeStructureGroup;
    public final TextView localityDescription;
    public final RelativeLayout localityDescriptionGroup;
    public final HeaderView localityDescriptionHeader;
    public final TextView location;
    /**
     * locationDummy and speciesDummy are typed as plain View, and bind stores them without a cast.
     * Whatever widget the layout places under those ids is accepted, as long as it exists.
     */
    public final View locationDummy;
    public final TextView locationError;
    public final RelativeLayout locationGroup;
    public final HeaderView locationHeader;
    public final TextView manual;
    public final MessagesView messages;
    public final TextView microHabitat;
    public final LinearLayout microHabitatGroup;
    public final LinearLayout monitoringGroup;
    public final TextView noPictures;
    /**
     * onMoss and onWood are the only check boxes in the binding. Their checked state is whatever
     * the layout or later code sets, because bind does not touch it.
     */
    public final AppCompatCheckBox onMoss;
    public final LinearLayout onMossGroup;
    public final AppCompatCheckBox onWood;
    public final LinearLayout onWoodGroup;
    public final LinearLayout optionalGroup;
    public final TextView origin;
    public final LinearLayout originGroup;
    public final TextView originalSpecies;
    public final RelativeLayout originalSpeciesGroup;
    public final HeaderView originalSpeciesHeader;
    public final TextView phenology;
    public final LinearLayout phenologyGroup;
    public final PicturesView pictures;
    public final LinearLayout picturesGroup;
    public final TextView populationSize;
    public final LinearLayout populationSizeGroup;
    public final TextView presence;
    public final LinearLayout presenceGroup;
    public final TextView project;
    public final LinearLayout projectGroup;
    public final TextView projectWarning;
    public final TextView reference;
    public final Button save;
    /**
     * scrollContainer is the only ScrollView field. Its lookup uses the camelCase id
     * scrollContainer, unlike the snake_case ids used for the other fields.
     */
    public final ScrollView scrollContainer;
    public final ImageButtonEx showMap;
    public final TextView specialLocation;
    public final LinearLayout specialLocationGroup;
    public final TextView speciesAltName;
    public final View speciesDummy;
    public final RelativeLayout speciesGroup;
    public final HeaderView speciesHeader;
    public final ImageButtonEx speciesInfo;
    public final TextView speciesName;
    public final TextView specimen;
    public final LinearLayout specimenGroup;
    public final TextView specimenLabel;
    public final LinearLayout specimenLabelGroup;
    public final TextView status;
    public final TextView substrateDescription;
    public final RelativeLayout substrateDescriptionGroup;
    public final HeaderView substrateDescriptionHeader;
    public final FragmentContainerView substrateFragment;
    /**
     * thumbnail, pictures, messages and tracking are held as their custom view types, so callers
     * can use those types' own methods directly from the binding.
     */
    public final SpeciesThumbnail thumbnail;
    public final TextView time;
    public final TextView timeError;
    public final LinearLayout timeGroup;
    public final ImageButtonEx track;
    public final ProgressTextView tracking;
    public final TextView tree;
    public final LinearLayout treeGroup;
    public final TextView unit;
    public final TextView unitError;
    public final LinearLayout unitGroup;
    public final TextView vitality;
    public final LinearLayout vitalityGroup;
    public final TextView woodDegradation;
    public final TextView woodDegradationDescription;
    public final LinearLayout woodDegradationGroup;
    public final TextView woodType;
    public final LinearLayout woodTypeGroup;

    /**
     * Takes one argument per field in declaration order and only stores them. It runs no checks of
     * its own, so the non-null guarantee rests entirely on bind, its only caller. Adding a view
     * means adding a field, a parameter here, an assignment, a lookup in bind and the matching
     * argument in bind's constructor call, all in the same position. Many neighbouring parameters
     * share a type such as TextView, so swapped arguments still compile.
     */
    private ObservationActivityBinding(LinearLayout rootView, TextView abundance, TextView abundanceComment,
            RelativeLayout abundanceCommentGroup, HeaderView abundanceCommentHeader, TextView abundanceError,
            LinearLayout abundanceGroup, Button acceptProject, FragmentContainerView accompanyingTreesFragment,
            LinearLayout buttons, Button cancel, TextView certainty, LinearLayout certaintyGroup, TextView comment,
            RelativeLayout commentGroup, HeaderView commentHeader, LinearLayout container, TextView control,
            LinearLayout controlGroup, ImageButtonEx copyAbundanceComment, ImageButtonEx copyComment,
            ImageButtonEx copyDeterminer, ImageButtonEx copyHabitatDescription, ImageButtonEx copyIdentificationBook,
            ImageButtonEx copyLocalityDescription, ImageButtonEx copyOriginalSpecies,
            ImageButtonEx copySubstrateDescription, TextView dbh, LinearLayout dbhGroup,
            MultilineButton defaultProjectButton, ImageView defaultProjectClose, RelativeLayout defaultProjectGroup,
            TextView defaultProjectText, TextView determiner, RelativeLayout determinerGroup,
            HeaderView determinerHeader, TextView dominance, LinearLayout dominanceGroup, TextView evolution,
            LinearLayout evolutionGroup, TextView fertility, LinearLayout fertilityGroup, ImageButtonEx fix,
            TextView fixed, TextView habitatAltName, TextView habitatDescription,
            RelativeLayout habitatDescriptionGroup, HeaderView habitatDescriptionHeader, LinearLayout habitatGroup,
            TextView habitatName, TextView habitatTypeAltName, LinearLayout habitatTypeGroup, TextView habitatTypeName,
            TextView hierarchy, TextView host, LinearLayout hostGroup, TextView identificationBook,
            RelativeLayout identificationBookGroup, HeaderView identificationBookHeader, Button identify,
            TextView landscapeStructure, LinearLayout landscapeStructureGroup, TextView localityDescription,
            RelativeLayout localityDescriptionGroup, HeaderView localityDescriptionHeader, TextView location,
            View locationDummy, TextView locationError, RelativeLayout locationGroup, HeaderView locationHeader,
            TextView manual, MessagesView messages, TextView microHabitat, LinearLayout microHabitatGroup,
            LinearLayout monitoringGroup, TextView noPictures, AppCompatCheckBox onMoss, LinearLayout onMossGroup,
            AppCompatCheckBox onWood, LinearLayout onWoodGroup, LinearLayout optionalGroup, TextView origin,
            LinearLayout originGroup, TextView originalSpecies, RelativeLayout originalSpeciesGroup,
            HeaderView originalSpeciesHeader, TextView phenology, LinearLayout phenologyGroup, PicturesView pictures,
            LinearLayout picturesGroup, TextView populationSize, LinearLayout populationSizeGroup, TextView presence,
            LinearLayout presenceGroup, TextView project, LinearLayout projectGroup, TextView projectWarning,
            TextView reference, Button save, ScrollView scrollContainer, ImageButtonEx showMap,
            TextView specialLocation, LinearLayout specialLocationGroup, TextView speciesAltName, View speciesDummy,
            RelativeLayout speciesGroup, HeaderView speciesHeader, ImageButtonEx speciesInfo, TextView speciesName,
            TextView specimen, LinearLayout specimenGroup, TextView specimenLabel, LinearLayout specimenLabelGroup,
            TextView status, TextView substrateDescription, RelativeLayout substrateDescriptionGroup,
            HeaderView substrateDescriptionHeader, FragmentContainerView substrateFragment, SpeciesThumbnail thumbnail,
            TextView time, TextView timeError, LinearLayout timeGroup, ImageButtonEx track, ProgressTextView tracking,
            TextView tree, LinearLayout treeGroup, TextView unit, TextView unitError, LinearLayout unitGroup,
            TextView vitality, LinearLayout vitalityGroup, TextView woodDegradation,
            TextView woodDegradationDescription, LinearLayout woodDegradationGroup, TextView woodType,
            LinearLayout woodTypeGroup) {
        // Plain reference stores with no copying: the binding keeps the same view objects found in
        // the tree, so changes made through a field act on the live views.
        this.rootView = rootView;
        this.abundance = abundance;
        this.abundanceComment = abundanceComment;
        this.abundanceCommentGroup = abundanceCommentGroup;
        this.abundanceCommentHeader = abundanceCommentHeader;
        this.abundanceError = abundanceError;
        this.abundanceGroup = abundanceGroup;
        this.acceptProject = acceptProject;
        this.accompanyingTreesFragment = accompanyingTreesFragment;
        this.buttons = buttons;
        this.cancel = cancel;
        this.certainty = certainty;
        this.certaintyGroup = certaintyGroup;
        this.comment = comment;
        this.commentGroup = commentGroup;
        this.commentHeader = commentHeader;
        this.container = container;
        this.control = control;
        this.controlGroup = controlGroup;
        this.copyAbundanceComment = copyAbundanceComment;
        this.copyComment = copyComment;
        this.copyDeterminer = copyDeterminer;
        this.copyHabitatDescription = copyHabitatDescription;
        this.copyIdentificationBook = copyIdentificationBook;
        this.copyLocalityDescription = copyLocalityDescription;
        this.copyOriginalSpecies = copyOriginalSpecies;
        this.copySubstrateDescription = copySubstrateDescription;
        this.dbh = dbh;
        this.dbhGroup = dbhGroup;
        this.defaultProjectButton = defaultProjectButton;
        this.defaultProjectClose = defaultProjectClose;
        this.defaultProjectGroup = defaultProjectGroup;
        this.defaultProjectText = defaultProjectText;
        this.determiner = determiner;
        this.determinerGroup = determinerGroup;
        this.determinerHeader = determinerHeader;
        this.dominance = dominance;
        this.dominanceGroup = dominanceGroup;
        this.evolution = evolution;
        this.evolutionGroup = evolutionGroup;
        this.fertility = fertility;
        this.fertilityGroup = fertilityGroup;
        // fix is an ImageButtonEx and fixed is a TextView. Although the names differ by one
        // letter, swapping the two arguments would not compile because their types differ.
        this.fix = fix;
        this.fixed = fixed;
        this.habitatAltName = habitatAltName;
        this.habitatDescription = habitatDescription;
        this.habitatDescriptionGroup = habitatDescriptionGroup;
        this.habitatDescriptionHeader = habitatDescriptionHeader;
        this.habitatGroup = habitatGroup;
        this.habitatName = habitatName;
        this.habitatTypeAltName = habitatTypeAltName;
        this.habitatTypeGroup = habitatTypeGroup;
        this.habitatTypeName = habitatTypeName;
        this.hierarchy = hierarchy;
        this.host = host;
        this.hostGroup = hostGroup;
        this.identificationBook = identificationBook;
        this.identificationBookGroup = identificationBookGroup;
        this.identificationBookHeader = identificationBookHeader;
        this.identify = identify;
        this.landscapeStructure = landscapeStructure;
        this.landscapeStructureGroup = landscapeStructureGroup;
        this.localityDescription = localityDescription;
        this.localityDescriptionGroup = localityDescriptionGroup;
        this.localityDescriptionHeader = localityDescriptionHeader;
        this.location = location;
        this.locationDummy = locationDummy;
        this.locationError = locationError;
        this.locationGroup = locationGroup;
        this.locationHeader = locationHeader;
        this.manual = manual;
        this.messages = messages;
        this.microHabitat = microHabitat;
        this.microHabitatGroup = microHabitatGroup;
        this.monitoringGroup = monitoringGroup;
        this.noPictures = noPictures;
        this.onMoss = onMoss;
        this.onMossGroup = onMossGroup;
        this.onWood = onWood;
        this.onWoodGroup = onWoodGroup;
        this.optionalGroup = optionalGroup;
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
        this.presence = presence;
        this.presenceGroup = presenceGroup;
        this.project = project;
        this.projectGroup = projectGroup;
        this.projectWarning = projectWarning;
        this.reference = reference;
        this.save = save;
        this.scrollContainer = scrollContainer;
        this.showMap = showMap;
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
        this.substrateDescription = substrateDescription;
        this.substrateDescriptionGroup = substrateDescriptionGroup;
        this.substrateDescriptionHeader = substrateDescriptionHeader;
        this.substrateFragment = substrateFragment;
        this.thumbnail = thumbnail;
        this.time = time;
        this.timeError = timeError;
        this.timeGroup = timeGroup;
        this.track = track;
        this.tracking = tracking;
        this.tree = tree;
        this.treeGroup = treeGroup;
        this.unit = unit;
        this.unitError = unitError;
        this.unitGroup = unitGroup;
        this.vitality = vitality;
        this.vitalityGroup = vitalityGroup;
        this.woodDegradation = woodDegradation;
        this.woodDegradationDescription = woodDegradationDescription;
        this.woodDegradationGroup = woodDegradationGroup;
        this.woodType = woodType;
        this.woodTypeGroup = woodTypeGroup;
    }

    /**
     * Returns the same object that bind received, or the freshly inflated root when the binding
     * came from inflate. Callers attach it to a window or parent themselves, unless inflate
     * already attached it.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching. With no parent, the inflater has no
     * container from which to derive layout parameters, so the root's own width and height
     * attributes are not turned into layout parameters. The caller must place getRoot into a
     * window or view group.
     */
    public static ObservationActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the observation_activity layout and can attach it. parent may be null only when
     * attachToParent is false, because attaching calls parent.addView.
     */
    public static ObservationActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always passes false for attachment so that the inflater returns the layout's own root
        // rather than parent. Passing parent still lets the inflater build layout parameters for
        // the root that fit parent's type.
        View root = inflater.inflate(R.layout.observation_activity, parent, false);
        if (attachToParent) {
            // Adding the root by hand gives it the same place in the tree as inflating with
            // attachment on, while root stays the value handed to bind. The add happens before
            // bind runs.
            parent.addView(root);
        }
        // bind receives the inflated root, not parent, so every search starts inside the layout
        // and cannot pick up same-id views elsewhere in parent.
        return bind(root);
    }

    /**
     * Builds a binding over an existing tree whose root must be a LinearLayout holding every
     * required id. A missing id ends the lookups with a NullPointerException that names it. A
     * found view of the wrong class fails with ClassCastException at its cast. The root is cast
     * only in the constructor call, after all lookups, so a non-LinearLayout root that contains
     * every child passes every lookup before failing.
     */
    public static ObservationActivityBinding bind(View view) {
        // id is set before each lookup and read after the block. When a break fires, it still
        // holds the id whose lookup came back null.
        int id = R.id.abundance;
        // Leaving this block means the view with the current id is missing.
        missingId: {
            // findChildViewById returns null for an absent id rather than throwing, and casting
            // null succeeds in Java, so the check right after each cast is what detects absence.
            // Lookups run in field declaration order, which is sorted by field name. When several
            // views are missing, the one reported is the first in that order. If an id occurs more
            // than once under view, only one of those views is bound.
            TextView abundance = (TextView) ViewBindings.findChildViewById(view, id);
            if (abundance == null) {
                // break missingId skips every remaining lookup and the return, and continues at
                // the statements after the block, where the current id is reported.
                break missingId;
            }

            id = R.id.abundance_comment;
            TextView abundanceComment = (TextView) ViewBindings.findChildViewById(view, id);
            if (abundanceComment == null) {
                break missingId;
            }

            id = R.id.abundance_comment_group;
            // If this group's element in the layout becomes another layout class, this cast throws
            // ClassCastException. That exception is not caught here, so it never produces the
            // missing-view message.
            RelativeLayout abundanceCommentGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (abundanceCommentGroup == null) {
                break missingId;
            }

            id = R.id.abundance_comment_header;
            HeaderView abundanceCommentHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (abundanceCommentHeader == null) {
                break missingId;
            }

            id = R.id.abundance_error;
            TextView abundanceError = (TextView) ViewBindings.findChildViewById(view, id);
            if (abundanceError == null) {
                break missingId;
            }

            id = R.id.abundance_group;
            LinearLayout abundanceGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (abundanceGroup == null) {
                break missingId;
            }

            id = R.id.accept_project;
            // A cast to Button also accepts any subclass of Button, so the layout may use a more
            // specific button type here without changing this line.
            Button acceptProject = (Button) ViewBindings.findChildViewById(view, id);
            if (acceptProject == null) {
                break missingId;
            }

            id = R.id.accompanying_trees_fragment;
            // Only the container view is required at this point; no fragment needs to be present
            // inside it for the lookup to succeed.
            FragmentContainerView accompanyingTreesFragment = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
            if (accompanyingTreesFragment == null) {
                break missingId;
            }

            id = R.id.buttons;
            LinearLayout buttons = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (buttons == null) {
                break missingId;
            }

            id = R.id.cancel;
            // cancel and save are looked up independently of buttons, the LinearLayout found a few
            // steps earlier, so they are bound even if they sit somewhere other than inside it.
            Button cancel = (Button) ViewBindings.findChildViewById(view, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.certainty;
            TextView certainty = (TextView) ViewBindings.findChildViewById(view, id);
            if (certainty == null) {
                break missingId;
            }

            id = R.id.certainty_group;
            LinearLayout certaintyGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (certaintyGroup == null) {
                break missingId;
            }

            id = R.id.comment;
            TextView comment = (TextView) ViewBindings.findChildViewById(view, id);
            if (comment == null) {
                break missingId;
            }

            id = R.id.comment_group;
            RelativeLayout commentGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (commentGroup == null) {
                break missingId;
            }

            id = R.id.comment_header;
            HeaderView commentHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (commentHeader == null) {
                break missingId;
            }

            // container is found under view by id, in the same way as any other child, and is
            // stored separately from the root passed in as view.
            id = R.id.container;
            LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.control;
            TextView control = (TextView) ViewBindings.findChildViewById(view, id);
            if (control == null) {
                break missingId;
            }

            id = R.id.control_group;
            LinearLayout controlGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (controlGroup == null) {
                break missingId;
            }

            id = R.id.copy_abundance_comment;
            ImageButtonEx copyAbundanceComment = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyAbundanceComment == null) {
                break missingId;
            }

            id = R.id.copy_comment;
            ImageButtonEx copyComment = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyComment == null) {
                break missingId;
            }

            id = R.id.copy_determiner;
            ImageButtonEx copyDeterminer = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyDeterminer == null) {
                break missingId;
            }

            id = R.id.copy_habitat_description;
            ImageButtonEx copyHabitatDescription = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyHabitatDescription == null) {
                break missingId;
            }

            id = R.id.copy_identification_book;
            ImageButtonEx copyIdentificationBook = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyIdentificationBook == null) {
                break missingId;
            }

            id = R.id.copy_locality_description;
            ImageButtonEx copyLocalityDescription = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyLocalityDescription == null) {
                break missingId;
            }

            id = R.id.copy_original_species;
            ImageButtonEx copyOriginalSpecies = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copyOriginalSpecies == null) {
                break missingId;
            }

            id = R.id.copy_substrate_description;
            ImageButtonEx copySubstrateDescription = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (copySubstrateDescription == null) {
                break missingId;
            }

            id = R.id.dbh;
            TextView dbh = (TextView) ViewBindings.findChildViewById(view, id);
            if (dbh == null) {
                break missingId;
            }

            id = R.id.dbh_group;
            LinearLayout dbhGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (dbhGroup == null) {
                break missingId;
            }

            id = R.id.default_project_button;
            // The cast needs the app's own MultilineButton at this id. A plain Button here would
            // be found by the lookup but would fail this cast.
            MultilineButton defaultProjectButton = (MultilineButton) ViewBindings.findChildViewById(view, id);
            if (defaultProjectButton == null) {
                break missingId;
            }

            id = R.id.default_project_close;
            // Any ImageView subclass at this id passes the cast, because the field keeps only the
            // ImageView type.
            ImageView defaultProjectClose = (ImageView) ViewBindings.findChildViewById(view, id);
            if (defaultProjectClose == null) {
                break missingId;
            }

            id = R.id.default_project_group;
            RelativeLayout defaultProjectGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (defaultProjectGroup == null) {
                break missingId;
            }

            id = R.id.default_project_text;
            TextView defaultProjectText = (TextView) ViewBindings.findChildViewById(view, id);
            if (defaultProjectText == null) {
                break missingId;
            }

            id = R.id.determiner;
            TextView determiner = (TextView) ViewBindings.findChildViewById(view, id);
            if (determiner == null) {
                break missingId;
            }

            id = R.id.determiner_group;
            RelativeLayout determinerGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (determinerGroup == null) {
                break missingId;
            }

            id = R.id.determiner_header;
            HeaderView determinerHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (determinerHeader == null) {
                break missingId;
            }

            id = R.id.dominance;
            TextView dominance = (TextView) ViewBindings.findChildViewById(view, id);
            if (dominance == null) {
                break missingId;
            }

            id = R.id.dominance_group;
            LinearLayout dominanceGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (dominanceGroup == null) {
                break missingId;
            }

            id = R.id.evolution;
            TextView evolution = (TextView) ViewBindings.findChildViewById(view, id);
            if (evolution == null) {
                break missingId;
            }

            id = R.id.evolution_group;
            LinearLayout evolutionGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (evolutionGroup == null) {
                break missingId;
            }

            id = R.id.fertility;
            TextView fertility = (TextView) ViewBindings.findChildViewById(view, id);
            if (fertility == null) {
                break missingId;
            }

            id = R.id.fertility_group;
            LinearLayout fertilityGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (fertilityGroup == null) {
                break missingId;
            }

            // fix and fixed are checked one after the other, each with its own null test. Losing
            // either one from the layout reports that one's name alone.
            id = R.id.fix;
            ImageButtonEx fix = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (fix == null) {
                break missingId;
            }

            id = R.id.fixed;
            TextView fixed = (TextView) ViewBindings.findChildViewById(view, id);
            if (fixed == null) {
                break missingId;
            }

            id = R.id.habitat_alt_name;
            TextView habitatAltName = (TextView) ViewBindings.findChildViewById(view, id);
            if (habitatAltName == null) {
                break missingId;
            }

            id = R.id.habitat_description;
            TextView habitatDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (habitatDescription == null) {
                break missingId;
            }

            id = R.id.habitat_description_group;
            RelativeLayout habitatDescriptionGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (habitatDescriptionGroup == null) {
                break missingId;
            }

            id = R.id.habitat_description_header;
            HeaderView habitatDescriptionHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (habitatDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.habitat_group;
            LinearLayout habitatGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (habitatGroup == null) {
                break missingId;
            }

            id = R.id.habitat_name;
            TextView habitatName = (TextView) ViewBindings.findChildViewById(view, id);
            if (habitatName == null) {
                break missingId;
            }

            id = R.id.habitat_type_alt_name;
            TextView habitatTypeAltName = (TextView) ViewBindings.findChildViewById(view, id);
            if (habitatTypeAltName == null) {
                break missingId;
            }

            id = R.id.habitat_type_group;
            LinearLayout habitatTypeGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (habitatTypeGroup == null) {
                break missingId;
            }

            id = R.id.habitat_type_name;
            TextView habitatTypeName = (TextView) ViewBindings.findChildViewById(view, id);
            if (habitatTypeName == null) {
                break missingId;
            }

            id = R.id.hierarchy;
            TextView hierarchy = (TextView) ViewBindings.findChildViewById(view, id);
            if (hierarchy == null) {
                break missingId;
            }

            id = R.id.host;
            TextView host = (TextView) ViewBindings.findChildViewById(view, id);
            if (host == null) {
                break missingId;
            }

            id = R.id.host_group;
            LinearLayout hostGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (hostGroup == null) {
                break missingId;
            }

            id = R.id.identification_book;
            TextView identificationBook = (TextView) ViewBindings.findChildViewById(view, id);
            if (identificationBook == null) {
                break missingId;
            }

            id = R.id.identification_book_group;
            RelativeLayout identificationBookGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (identificationBookGroup == null) {
                break missingId;
            }

            id = R.id.identification_book_header;
            HeaderView identificationBookHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (identificationBookHeader == null) {
                break missingId;
            }

            id = R.id.identify;
            // identify is the last Button-typed lookup before save. It is checked like the others,
            // so a layout without it fails before any binding exists.
            Button identify = (Button) ViewBindings.findChildViewById(view, id);
            if (identify == null) {
                break missingId;
            }

            id = R.id.landscape_structure;
            TextView landscapeStructure = (TextView) ViewBindings.findChildViewById(view, id);
            if (landscapeStructure == null) {
                break missingId;
            }

            id = R.id.landscape_structure_group;
            LinearLayout landscapeStructureGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (landscapeStructureGroup == null) {
                break missingId;
            }

            id = R.id.locality_description;
            TextView localityDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (localityDescription == null) {
                break missingId;
            }

            id = R.id.locality_description_group;
            RelativeLayout localityDescriptionGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (localityDescriptionGroup == null) {
                break missingId;
            }

            id = R.id.locality_description_header;
            HeaderView localityDescriptionHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (localityDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.location;
            TextView location = (TextView) ViewBindings.findChildViewById(view, id);
            if (location == null) {
                break missingId;
            }

            id = R.id.location_dummy;
            // No cast is applied here, so the only way this lookup can fail is by the id being
            // absent; a change of widget type cannot break it.
            View locationDummy = ViewBindings.findChildViewById(view, id);
            if (locationDummy == null) {
                break missingId;
            }

            id = R.id.location_error;
            TextView locationError = (TextView) ViewBindings.findChildViewById(view, id);
            if (locationError == null) {
                break missingId;
            }

            id = R.id.location_group;
            RelativeLayout locationGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (locationGroup == null) {
                break missingId;
            }

            id = R.id.location_header;
            HeaderView locationHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (locationHeader == null) {
                break missingId;
            }

            id = R.id.manual;
            TextView manual = (TextView) ViewBindings.findChildViewById(view, id);
            if (manual == null) {
                break missingId;
            }

            id = R.id.messages;
            // Holding messages as MessagesView lets callers use that type directly; a different
            // widget at this id fails the cast before the null check.
            MessagesView messages = (MessagesView) ViewBindings.findChildViewById(view, id);
            if (messages == null) {
                break missingId;
            }

            id = R.id.micro_habitat;
            TextView microHabitat = (TextView) ViewBindings.findChildViewById(view, id);
            if (microHabitat == null) {
                break missingId;
            }

            id = R.id.micro_habitat_group;
            LinearLayout microHabitatGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (microHabitatGroup == null) {
                break missingId;
            }

            id = R.id.monitoring_group;
            LinearLayout monitoringGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (monitoringGroup == null) {
                break missingId;
            }

            id = R.id.no_pictures;
            TextView noPictures = (TextView) ViewBindings.findChildViewById(view, id);
            if (noPictures == null) {
                break missingId;
            }

            id = R.id.on_moss;
            // The cast requires an AppCompatCheckBox, or a subclass of it, at this id. A view of
            // any other class makes bind throw ClassCastException.
            AppCompatCheckBox onMoss = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
            if (onMoss == null) {
                break missingId;
            }

            id = R.id.on_moss_group;
            LinearLayout onMossGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (onMossGroup == null) {
                break missingId;
            }

            id = R.id.on_wood;
            AppCompatCheckBox onWood = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
            if (onWood == null) {
                break missingId;
            }

            id = R.id.on_wood_group;
            LinearLayout onWoodGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (onWoodGroup == null) {
                break missingId;
            }

            id = R.id.optional_group;
            LinearLayout optionalGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (optionalGroup == null) {
                break missingId;
            }

            id = R.id.origin;
            TextView origin = (TextView) ViewBindings.findChildViewById(view, id);
            if (origin == null) {
                break missingId;
            }

            id = R.id.origin_group;
            LinearLayout originGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (originGroup == null) {
                break missingId;
            }

            id = R.id.original_species;
            TextView originalSpecies = (TextView) ViewBindings.findChildViewById(view, id);
            if (originalSpecies == null) {
                break missingId;
            }

            id = R.id.original_species_group;
            RelativeLayout originalSpeciesGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (originalSpeciesGroup == null) {
                break missingId;
            }

            id = R.id.original_species_header;
            HeaderView originalSpeciesHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (originalSpeciesHeader == null) {
                break missingId;
            }

            id = R.id.phenology;
            TextView phenology = (TextView) ViewBindings.findChildViewById(view, id);
            if (phenology == null) {
                break missingId;
            }

            id = R.id.phenology_group;
            LinearLayout phenologyGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (phenologyGroup == null) {
                break missingId;
            }

            id = R.id.pictures;
            // pictures and picturesGroup are required independently. A layout that kept only one
            // of them would stop bind at the other one's id.
            PicturesView pictures = (PicturesView) ViewBindings.findChildViewById(view, id);
            if (pictures == null) {
                break missingId;
            }

            id = R.id.pictures_group;
            LinearLayout picturesGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (picturesGroup == null) {
                break missingId;
            }

            id = R.id.population_size;
            TextView populationSize = (TextView) ViewBindings.findChildViewById(view, id);
            if (populationSize == null) {
                break missingId;
            }

            id = R.id.population_size_group;
            LinearLayout populationSizeGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (populationSizeGroup == null) {
                break missingId;
            }

            id = R.id.presence;
            TextView presence = (TextView) ViewBindings.findChildViewById(view, id);
            if (presence == null) {
                break missingId;
            }

            id = R.id.presence_group;
            LinearLayout presenceGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (presenceGroup == null) {
                break missingId;
            }

            id = R.id.project;
            TextView project = (TextView) ViewBindings.findChildViewById(view, id);
            if (project == null) {
                break missingId;
            }

            id = R.id.project_group;
            LinearLayout projectGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (projectGroup == null) {
                break missingId;
            }

            id = R.id.project_warning;
            TextView projectWarning = (TextView) ViewBindings.findChildViewById(view, id);
            if (projectWarning == null) {
                break missingId;
            }

            id = R.id.reference;
            TextView reference = (TextView) ViewBindings.findChildViewById(view, id);
            if (reference == null) {
                break missingId;
            }

            id = R.id.save;
            // save is the only Button found after the project lookups. Its position in the lookup
            // order matters only for which name is reported when several views are missing.
            Button save = (Button) ViewBindings.findChildViewById(view, id);
            if (save == null) {
                break missingId;
            }

            id = R.id.scrollContainer;
            // The id here is spelled scrollContainer in camelCase. The resource name in a
            // missing-view message would therefore show that spelling rather than a snake_case
            // one.
            ScrollView scrollContainer = (ScrollView) ViewBindings.findChildViewById(view, id);
            if (scrollContainer == null) {
                break missingId;
            }

            id = R.id.show_map;
            ImageButtonEx showMap = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (showMap == null) {
                break missingId;
            }

            id = R.id.special_location;
            TextView specialLocation = (TextView) ViewBindings.findChildViewById(view, id);
            if (specialLocation == null) {
                break missingId;
            }

            id = R.id.special_location_group;
            LinearLayout specialLocationGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (specialLocationGroup == null) {
                break missingId;
            }

            id = R.id.species_alt_name;
            TextView speciesAltName = (TextView) ViewBindings.findChildViewById(view, id);
            if (speciesAltName == null) {
                break missingId;
            }

            id = R.id.species_dummy;
            // Like locationDummy, speciesDummy is stored without a cast, so any view class under
            // species_dummy satisfies bind.
            View speciesDummy = ViewBindings.findChildViewById(view, id);
            if (speciesDummy == null) {
                break missingId;
            }

            id = R.id.species_group;
            RelativeLayout speciesGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (speciesGroup == null) {
                break missingId;
            }

            id = R.id.species_header;
            HeaderView speciesHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (speciesHeader == null) {
                break missingId;
            }

            id = R.id.species_info;
            ImageButtonEx speciesInfo = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (speciesInfo == null) {
                break missingId;
            }

            id = R.id.species_name;
            TextView speciesName = (TextView) ViewBindings.findChildViewById(view, id);
            if (speciesName == null) {
                break missingId;
            }

            id = R.id.specimen;
            TextView specimen = (TextView) ViewBindings.findChildViewById(view, id);
            if (specimen == null) {
                break missingId;
            }

            id = R.id.specimen_group;
            LinearLayout specimenGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (specimenGroup == null) {
                break missingId;
            }

            id = R.id.specimen_label;
            TextView specimenLabel = (TextView) ViewBindings.findChildViewById(view, id);
            if (specimenLabel == null) {
                break missingId;
            }

            id = R.id.specimen_label_group;
            LinearLayout specimenLabelGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (specimenLabelGroup == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = (TextView) ViewBindings.findChildViewById(view, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.substrate_description;
            TextView substrateDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (substrateDescription == null) {
                break missingId;
            }

            id = R.id.substrate_description_group;
            RelativeLayout substrateDescriptionGroup = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (substrateDescriptionGroup == null) {
                break missingId;
            }

            id = R.id.substrate_description_header;
            HeaderView substrateDescriptionHeader = (HeaderView) ViewBindings.findChildViewById(view, id);
            if (substrateDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.substrate_fragment;
            // The second fragment container is checked the same way as the first; bind does not
            // look at whether a fragment is already attached to it.
            FragmentContainerView substrateFragment = (FragmentContainerView) ViewBindings.findChildViewById(view, id);
            if (substrateFragment == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            // The cast needs the app's own SpeciesThumbnail type; any other view at this id fails
            // with ClassCastException, not with the missing-view message.
            SpeciesThumbnail thumbnail = (SpeciesThumbnail) ViewBindings.findChildViewById(view, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = (TextView) ViewBindings.findChildViewById(view, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.time_error;
            TextView timeError = (TextView) ViewBindings.findChildViewById(view, id);
            if (timeError == null) {
                break missingId;
            }

            id = R.id.time_group;
            LinearLayout timeGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (timeGroup == null) {
                break missingId;
            }

            id = R.id.track;
            ImageButtonEx track = (ImageButtonEx) ViewBindings.findChildViewById(view, id);
            if (track == null) {
                break missingId;
            }

            id = R.id.tracking;
            // tracking must be a ProgressTextView, while the track button just before it is an
            // ImageButtonEx. Each is checked separately for presence.
            ProgressTextView tracking = (ProgressTextView) ViewBindings.findChildViewById(view, id);
            if (tracking == null) {
                break missingId;
            }

            id = R.id.tree;
            TextView tree = (TextView) ViewBindings.findChildViewById(view, id);
            if (tree == null) {
                break missingId;
            }

            id = R.id.tree_group;
            LinearLayout treeGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (treeGroup == null) {
                break missingId;
            }

            id = R.id.unit;
            TextView unit = (TextView) ViewBindings.findChildViewById(view, id);
            if (unit == null) {
                break missingId;
            }

            id = R.id.unit_error;
            TextView unitError = (TextView) ViewBindings.findChildViewById(view, id);
            if (unitError == null) {
                break missingId;
            }

            id = R.id.unit_group;
            LinearLayout unitGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (unitGroup == null) {
                break missingId;
            }

            id = R.id.vitality;
            TextView vitality = (TextView) ViewBindings.findChildViewById(view, id);
            if (vitality == null) {
                break missingId;
            }

            id = R.id.vitality_group;
            LinearLayout vitalityGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (vitalityGroup == null) {
                break missingId;
            }

            id = R.id.wood_degradation;
            TextView woodDegradation = (TextView) ViewBindings.findChildViewById(view, id);
            if (woodDegradation == null) {
                break missingId;
            }

            id = R.id.wood_degradation_description;
            TextView woodDegradationDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (woodDegradationDescription == null) {
                break missingId;
            }

            id = R.id.wood_degradation_group;
            LinearLayout woodDegradationGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (woodDegradationGroup == null) {
                break missingId;
            }

            id = R.id.wood_type;
            TextView woodType = (TextView) ViewBindings.findChildViewById(view, id);
            if (woodType == null) {
                break missingId;
            }

            // This is the last check in the block. Reaching the return below means every required
            // id was found under view.
            id = R.id.wood_type_group;
            LinearLayout woodTypeGroup = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (woodTypeGroup == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order exactly, starting with the root
            // cast. The view handed to bind becomes rootView, so a root that is not a LinearLayout
            // throws here, after all children were found.
            return new ObservationActivityBinding((LinearLayout) view, abundance, abundanceComment, abundanceCommentGroup,
                    abundanceCommentHeader, abundanceError, abundanceGroup, acceptProject, accompanyingTreesFragment,
                    buttons, cancel, certainty, certaintyGroup, comment, commentGroup, commentHeader, container, control,
                    controlGroup, copyAbundanceComment, copyComment, copyDeterminer, copyHabitatDescription,
                    copyIdentificationBook, copyLocalityDescription, copyOriginalSpecies, copySubstrateDescription, dbh,
                    dbhGroup, defaultProjectButton, defaultProjectClose, defaultProjectGroup, defaultProjectText, determiner,
                    determinerGroup, determinerHeader, dominance, dominanceGroup, evolution, evolutionGroup, fertility,
                    fertilityGroup, fix, fixed, habitatAltName, habitatDescription, habitatDescriptionGroup,
                    habitatDescriptionHeader, habitatGroup, habitatName, habitatTypeAltName, habitatTypeGroup,
                    habitatTypeName, hierarchy, host, hostGroup, identificationBook, identificationBookGroup,
                    identificationBookHeader, identify, landscapeStructure, landscapeStructureGroup, localityDescription,
                    localityDescriptionGroup, localityDescriptionHeader, location, locationDummy, locationError,
                    locationGroup, locationHeader, manual, messages, microHabitat, microHabitatGroup, monitoringGroup,
                    noPictures, onMoss, onMossGroup, onWood, onWoodGroup, optionalGroup, origin, originGroup,
                    originalSpecies, originalSpeciesGroup, originalSpeciesHeader, phenology, phenologyGroup, pictures,
                    picturesGroup, populationSize, populationSizeGroup, presence, presenceGroup, project, projectGroup,
                    projectWarning, reference, save, scrollContainer, showMap, specialLocation, specialLocationGroup,
                    speciesAltName, speciesDummy, speciesGroup, speciesHeader, speciesInfo, speciesName, specimen,
                    specimenGroup, specimenLabel, specimenLabelGroup, status, substrateDescription,
                    substrateDescriptionGroup, substrateDescriptionHeader, substrateFragment, thumbnail, time, timeError,
                    timeGroup, track, tracking, tree, treeGroup, unit, unitError, unitGroup, vitality, vitalityGroup,
                    woodDegradation, woodDegradationDescription, woodDegradationGroup, woodType, woodTypeGroup);
        }
        // Turns the numeric id into its resource name, which has the form package:id/entry. For
        // example, if the save button is missing, the name ends in :id/save. The name comes from
        // the Resources of the view that was searched.
        String missingId = view.getResources().getResourceName(id);
        // Throwing instead of returning null means a caller never receives a partly filled
        // binding. The message names only the first missing view, because the lookups stopped
        // there even if later ids are also absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
