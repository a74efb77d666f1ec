/*
 * Gives typed, non-null references to the views of the survey_activity layout, so callers reach
 * them without repeated lookups or casts. An instance comes from inflate or from bind. inflate
 * inflates the layout, optionally adds it to a parent, and passes the new root to bind; bind alone
 * works on a view already inflated elsewhere. bind looks up every id in a fixed order, stops at
 * the first one it cannot find, and throws NullPointerException naming that id. Only after all
 * lookups succeed does it call the private constructor, which stores each reference in a final
 * field, so an instance never changes after creation.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.CollapsibleGroup;
import ch.elvinix.florapp.ui.common.view.HeaderView;
import ch.elvinix.florapp.ui.common.view.ImageButtonEx;
import ch.elvinix.florapp.ui.common.view.MultilineButton;
import ch.elvinix.florapp.ui.common.view.ProgressTextView;

/**
 * A view binding class includes a direct reference
 * to all views having an id in the layout file (R.layout.survey_activity).
 */
public final class SurveyActivityBinding {
    /**
     * This is the same object bind received, cast to LinearLayout. It is kept private and read
     * only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the first id bind checks, so a layout without R.id.accept_project fails on this
     * lookup before any other view is searched for.
     */
    @NonNull
    public final Button acceptProject;

    /**
     * The declared type is the type bind assigns the lookup result to. A view of another class
     * under R.id.algae_layer_cover therefore makes bind throw ClassCastException instead of the
     * missing-view NullPointerException, and the same holds for every field here.
     */
    @NonNull
    public final TextView algaeLayerCover;

    /**
     * bind looks this up under its own id, apart from algaeLayerCover. bind never checks that
     * either view contains the other, so any layout that holds both ids passes.
     */
    @NonNull
    public final LinearLayout algaeLayerGroup;

    @NonNull
    public final TextView aspect;

    @NonNull
    public final LinearLayout aspectGroup;

    @NonNull
    public final TextView comment;

    /**
     * Like defaultProjectGroup, descriptionGroup, habitatTypeGroup, locationGroup and
     * surfaceGroup, this is a RelativeLayout. The type must match the class the layout uses under
     * R.id.comment_group, or bind throws ClassCastException.
     */
    @NonNull
    public final RelativeLayout commentGroup;

    /**
     * It is typed as the app's HeaderView rather than plain View, so callers reach HeaderView
     * members without a cast. descriptionHeader, habitatTypeHeader, locationHeader and
     * surfaceHeader are held the same way.
     */
    @NonNull
    public final HeaderView commentHeader;

    @NonNull
    public final TextView completeness;

    @NonNull
    public final LinearLayout completenessGroup;

    /**
     * This is a different object from the root. The root is typed LinearLayout and this is a
     * ScrollView, so one view cannot fill both, and getRoot never returns this field.
     */
    @NonNull
    public final ScrollView container;

    /**
     * Nothing in this class links copyComment to comment, copyDescription to description, or
     * copySurface to surface. Each is just the view stored under its own id.
     */
    @NonNull
    public final ImageButtonEx copyComment;

    @NonNull
    public final ImageButtonEx copyDescription;

    @NonNull
    public final ImageButtonEx copySurface;

    @NonNull
    public final TextView cover;

    @NonNull
    public final LinearLayout coverGroup;

    @NonNull
    public final TextView coverQuality;

    @NonNull
    public final LinearLayout coverQualityGroup;

    /**
     * It is stored like its neighbours, as a plain reference found by id. bind looks only for the
     * group itself and does not check what views, if any, it contains.
     */
    @NonNull
    public final CollapsibleGroup coversGroup;

    @NonNull
    public final TextView cryptogamLayerCover;

    @NonNull
    public final LinearLayout cryptogamLayerGroup;

    /**
     * It is bound under R.id.dbh, while dbhGroup is looked up separately. A layout passes bind as
     * long as both ids exist somewhere below the root, nested or not.
     */
    @NonNull
    public final TextView dbh;

    @NonNull
    public final LinearLayout dbhGroup;

    /**
     * It is typed MultilineButton, so the layout must place that class or a subclass under
     * R.id.default_project_button. A view of any other class there fails the assignment in bind.
     */
    @NonNull
    public final MultilineButton defaultProjectButton;

    /**
     * It is declared as ImageView, so the layout may place an ImageView or any subclass, such as
     * ImageButton, under R.id.default_project_close and bind still accepts it.
     */
    @NonNull
    public final ImageView defaultProjectClose;

    /**
     * Changing the container class the layout uses for this id means changing three things
     * together: this field's type, the matching constructor parameter, and the local in bind.
     */
    @NonNull
    public final RelativeLayout defaultProjectGroup;

    @NonNull
    public final TextView defaultProjectText;

    @NonNull
    public final TextView description;

    @NonNull
    public final RelativeLayout descriptionGroup;

    @NonNull
    public final HeaderView descriptionHeader;

    /**
     * It is unrelated to fixed apart from the name. fix is an ImageButtonEx under R.id.fix and
     * fixed is a TextView under R.id.fixed, and bind checks fix first.
     */
    @NonNull
    public final ImageButtonEx fix;

    @NonNull
    public final TextView fixed;

    @NonNull
    public final ImageButtonEx habitatAnalysis;

    @NonNull
    public final RelativeLayout habitatTypeGroup;

    @NonNull
    public final HeaderView habitatTypeHeader;

    @NonNull
    public final TextView habitatTypeName;

    /**
     * It is looked up under R.id.habitat_type_name_alt_name, directly after habitatTypeName. Both
     * are required, so a layout that lacks only this one still fails bind.
     */
    @NonNull
    public final TextView habitatTypeNameAltName;

    /**
     * This is one of four CollapsibleGroup fields, with coversGroup, qualityGroup and soilGroup.
     * Each is bound only by its id, with no link to the views it holds.
     */
    @NonNull
    public final CollapsibleGroup heightAndCoverGroup;

    /**
     * herbaceousLayerCover, herbaceousLayerGroup and herbaceousLayerHeight are three separate
     * lookups. bind does not require the cover and height views to sit inside the group, and the
     * shrub and tree fields work the same way.
     */
    @NonNull
    public final TextView herbaceousLayerCover;

    @NonNull
    public final LinearLayout herbaceousLayerGroup;

    @NonNull
    public final TextView herbaceousLayerHeight;

    /**
     * It is stored as a bare TextView with no paired group field, unlike cover, which has
     * coverGroup beside it.
     */
    @NonNull
    public final TextView hierarchy;

    @NonNull
    public final TextView landscapeStructure;

    @NonNull
    public final LinearLayout landscapeStructureGroup;

    @NonNull
    public final TextView lichenLayerCover;

    @NonNull
    public final LinearLayout lichenLayerGroup;

    @NonNull
    public final TextView litter;

    @NonNull
    public final LinearLayout litterGroup;

    @NonNull
    public final TextView location;

    /**
     * It is required like every other view. bind fails on a layout that has location but leaves
     * out location_error, even though both are plain TextViews.
     */
    @NonNull
    public final TextView locationError;

    @NonNull
    public final RelativeLayout locationGroup;

    @NonNull
    public final HeaderView locationHeader;

    @NonNull
    public final TextView manual;

    @NonNull
    public final ImageButtonEx map;

    @NonNull
    public final TextView mossLayerCover;

    @NonNull
    public final LinearLayout mossLayerGroup;

    @NonNull
    public final TextView name;

    @NonNull
    public final LinearLayout nameGroup;

    /**
     * Like acceptProject it is typed Button, so any Button subclass under R.id.observations passes
     * bind.
     */
    @NonNull
    public final Button observations;

    @NonNull
    public final TextView openSoil;

    @NonNull
    public final LinearLayout openSoilGroup;

    @NonNull
    public final TextView ph;

    @NonNull
    public final LinearLayout phGroup;

    @NonNull
    public final TextView project;

    @NonNull
    public final LinearLayout projectGroup;

    /**
     * It is looked up right after projectGroup and before qualityGroup, and is held as a plain
     * TextView with no group of its own.
     */
    @NonNull
    public final TextView projectWarning;

    @NonNull
    public final CollapsibleGroup qualityGroup;

    @NonNull
    public final TextView rock;

    @NonNull
    public final LinearLayout rockGroup;

    @NonNull
    public final TextView shrubLayerCover;

    @NonNull
    public final LinearLayout shrubLayerGroup;

    @NonNull
    public final TextView shrubLayerHeight;

    @NonNull
    public final TextView slope;

    @NonNull
    public final LinearLayout slopeGroup;

    @NonNull
    public final CollapsibleGroup soilGroup;

    @NonNull
    public final TextView soilType;

    @NonNull
    public final LinearLayout soilTypeGroup;

    /**
     * It holds only the container view found under R.id.substrate_fragment. This class keeps no
     * reference to any fragment placed inside it.
     */
    @NonNull
    public final FragmentContainerView substrateFragment;

    @NonNull
    public final TextView surface;

    /**
     * bind checks surface_error between surface and surface_group. A layout missing both
     * surface_error and surface_group therefore reports surface_error.
     */
    @NonNull
    public final TextView surfaceError;

    @NonNull
    public final RelativeLayout surfaceGroup;

    @NonNull
    public final HeaderView surfaceHeader;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView timeError;

    @NonNull
    public final LinearLayout timeGroup;

    @NonNull
    public final ImageButtonEx track;

    /**
     * bind looks this up directly after track. When both R.id.track and R.id.tracking are missing,
     * the error names track.
     */
    @NonNull
    public final ProgressTextView tracking;

    @NonNull
    public final TextView treeLayerCover;

    @NonNull
    public final LinearLayout treeLayerGroup;

    @NonNull
    public final TextView treeLayerHeight;

    @NonNull
    public final TextView type;

    @NonNull
    public final TextView typeDescription;

    /**
     * This is one of three type TextViews, each bound under its own id. The order type,
     * type_description, type_error in bind decides which id the error names when several are
     * absent.
     */
    @NonNull
    public final TextView typeError;

    @NonNull
    public final LinearLayout typeGroup;

    @NonNull
    public final TextView water;

    /**
     * This is the last id bind checks. A non-null value here means every earlier lookup succeeded,
     * and the constructor call follows.
     */
    @NonNull
    public final LinearLayout waterGroup;

    /**
     * The constructor is private, so bind is the only way to get an instance. Parameters follow
     * the field order with the root first. Many neighbours share the TextView type, so swapping
     * two of them here or at the call in bind still compiles but wires the wrong view to a field.
     */
    private SurveyActivityBinding(@NonNull LinearLayout rootView, @NonNull Button acceptProject,
            @NonNull TextView algaeLayerCover, @NonNull LinearLayout algaeLayerGroup,
            @NonNull TextView aspect, @NonNull LinearLayout aspectGroup,
            @NonNull TextView comment, @NonNull RelativeLayout commentGroup,
            @NonNull HeaderView commentHeader, @NonNull TextView completeness,
            @NonNull LinearLayout completenessGroup, @NonNull ScrollView container,
            @NonNull ImageButtonEx copyComment, @NonNull ImageButtonEx copyDescription,
            @NonNull ImageButtonEx copySurface, @NonNull TextView cover,
            @NonNull LinearLayout coverGroup, @NonNull TextView coverQuality,
            @NonNull LinearLayout coverQualityGroup, @NonNull CollapsibleGroup coversGroup,
            @NonNull TextView cryptogamLayerCover, @NonNull LinearLayout cryptogamLayerGroup,
            @NonNull TextView dbh, @NonNull LinearLayout dbhGroup,
            @NonNull MultilineButton defaultProjectButton, @NonNull ImageView defaultProjectClose,
            @NonNull RelativeLayout defaultProjectGroup, @NonNull TextView defaultProjectText,
            @NonNull TextView description, @NonNull RelativeLayout descriptionGroup,
            @NonNull HeaderView descriptionHeader, @NonNull ImageButtonEx fix,
            @NonNull TextView fixed, @NonNull ImageButtonEx habitatAnalysis,
            @NonNull RelativeLayout habitatTypeGroup, @NonNull HeaderView habitatTypeHeader,
            @NonNull TextView habitatTypeName, @NonNull TextView habitatTypeNameAltName,
            @NonNull CollapsibleGroup heightAndCoverGroup,
            @NonNull TextView herbaceousLayerCover, @NonNull LinearLayout herbaceousLayerGroup,
            @NonNull TextView herbaceousLayerHeight, @NonNull TextView hierarchy,
            @NonNull TextView landscapeStructure, @NonNull LinearLayout landscapeStructureGroup,
            @NonNull TextView lichenLayerCover, @NonNull LinearLayout lichenLayerGroup,
            @NonNull TextView litter, @NonNull LinearLayout litterGroup,
            @NonNull TextView location, @NonNull TextView locationError,
            @NonNull RelativeLayout locationGroup, @NonNull HeaderView locationHeader,
            @NonNull TextView manual, @NonNull ImageButtonEx map,
            @NonNull TextView mossLayerCover, @NonNull LinearLayout mossLayerGroup,
            @NonNull TextView name, @NonNull LinearLayout nameGroup,
            @NonNull Button observations, @NonNull TextView openSoil,
            @NonNull LinearLayout openSoilGroup, @NonNull TextView ph,
            @NonNull LinearLayout phGroup, @NonNull TextView project,
            @NonNull LinearLayout projectGroup, @NonNull TextView projectWarning,
            @NonNull CollapsibleGroup qualityGroup, @NonNull TextView rock,
            @NonNull LinearLayout rockGroup, @NonNull TextView shrubLayerCover,
            @NonNull LinearLayout shrubLayerGroup, @NonNull TextView shrubLayerHeight,
            @NonNull TextView slope, @NonNull LinearLayout slopeGroup,
            @NonNull CollapsibleGroup soilGroup, @NonNull TextView soilType,
            @NonNull LinearLayout soilTypeGroup, @NonNull FragmentContainerView substrateFragment,
            @NonNull TextView surface, @NonNull TextView surfaceError,
            @NonNull RelativeLayout surfaceGroup, @NonNull HeaderView surfaceHeader,
            @NonNull TextView time, @NonNull TextView timeError,
            @NonNull LinearLayout timeGroup, @NonNull ImageButtonEx track,
            @NonNull ProgressTextView tracking, @NonNull TextView treeLayerCover,
            @NonNull LinearLayout treeLayerGroup, @NonNull TextView treeLayerHeight,
            @NonNull TextView type, @NonNull TextView typeDescription, @NonNull TextView typeError,
            @NonNull LinearLayout typeGroup, @NonNull TextView water,
            @NonNull LinearLayout waterGroup) {
        // These are plain reference assignments with no null checks. @NonNull is not enforced at
        // runtime; the values are non-null only because bind breaks out before reaching the
        // constructor whenever a lookup returns null.
        this.rootView = rootView;
        this.acceptProject = acceptProject;
        this.algaeLayerCover = algaeLayerCover;
        this.algaeLayerGroup = algaeLayerGroup;
        this.aspect = aspect;
        this.aspectGroup = aspectGroup;
        this.comment = comment;
        this.commentGroup = commentGroup;
        this.commentHeader = commentHeader;
        this.completeness = completeness;
        this.completenessGroup = completenessGroup;
        this.container = container;
        this.copyComment = copyComment;
        this.copyDescription = copyDescription;
        this.copySurface = copySurface;
        this.cover = cover;
        this.coverGroup = coverGroup;
        this.coverQuality = coverQuality;
        this.coverQualityGroup = coverQualityGroup;
        this.coversGroup = coversGroup;
        this.cryptogamLayerCover = cryptogamLayerCover;
        this.cryptogamLayerGroup = cryptogamLayerGroup;
        this.dbh = dbh;
        this.dbhGroup = dbhGroup;
        this.defaultProjectButton = defaultProjectButton;
        this.defaultProjectClose = defaultProjectClose;
        this.defaultProjectGroup = defaultProjectGroup;
        this.defaultProjectText = defaultProjectText;
        this.description = description;
        this.descriptionGroup = descriptionGroup;
        this.descriptionHeader = descriptionHeader;
        this.fix = fix;
        this.fixed = fixed;
        this.habitatAnalysis = habitatAnalysis;
        this.habitatTypeGroup = habitatTypeGroup;
        this.habitatTypeHeader = habitatTypeHeader;
        this.habitatTypeName = habitatTypeName;
        this.habitatTypeNameAltName = habitatTypeNameAltName;
        this.heightAndCoverGroup = heightAndCoverGroup;
        this.herbaceousLayerCover = herbaceousLayerCover;
        this.herbaceousLayerGroup = herbaceousLayerGroup;
        this.herbaceousLayerHeight = herbaceousLayerHeight;
        this.hierarchy = hierarchy;
        this.landscapeStructure = landscapeStructure;
        this.landscapeStructureGroup = landscapeStructureGroup;
        this.lichenLayerCover = lichenLayerCover;
        this.lichenLayerGroup = lichenLayerGroup;
        this.litter = litter;
        this.litterGroup = litterGroup;
        this.location = location;
        this.locationError = locationError;
        this.locationGroup = locationGroup;
        this.locationHeader = locationHeader;
        this.manual = manual;
        this.map = map;
        this.mossLayerCover = mossLayerCover;
        this.mossLayerGroup = mossLayerGroup;
        this.name = name;
        this.nameGroup = nameGroup;
        this.observations = observations;
        this.openSoil = openSoil;
        this.openSoilGroup = openSoilGroup;
        this.ph = ph;
        this.phGroup = phGroup;
        this.project = project;
        this.projectGroup = projectGroup;
        this.projectWarning = projectWarning;
        this.qualityGroup = qualityGroup;
        this.rock = rock;
        this.rockGroup = rockGroup;
        this.shrubLayerCover = shrubLayerCover;
        this.shrubLayerGroup = shrubLayerGroup;
        this.shrubLayerHeight = shrubLayerHeight;
        this.slope = slope;
        this.slopeGroup = slopeGroup;
        this.soilGroup = soilGroup;
        this.soilType = soilType;
        this.soilTypeGroup = soilTypeGroup;
        this.substrateFragment = substrateFragment;
        this.surface = surface;
        this.surfaceError = surfaceError;
        this.surfaceGroup = surfaceGroup;
        this.surfaceHeader = surfaceHeader;
        this.time = time;
        this.timeError = timeError;
        this.timeGroup = timeGroup;
        this.track = track;
        this.tracking = tracking;
        this.treeLayerCover = treeLayerCover;
        this.treeLayerGroup = treeLayerGroup;
        this.treeLayerHeight = treeLayerHeight;
        this.type = type;
        this.typeDescription = typeDescription;
        this.typeError = typeError;
        this.typeGroup = typeGroup;
        this.water = water;
        this.waterGroup = waterGroup;
    }

    /**
     * Returns the same LinearLayout on every call. The views in the other fields were found by
     * bind's search below this root.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. With a null parent, LayoutInflater builds no
     * LayoutParams from the root element's layout_ attributes, so the caller supplies them when
     * adding the root to a container.
     */
    @NonNull
    public static SurveyActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, the inflater uses it to build LayoutParams for the inflated root,
     * even if attachToParent is false.
     */
    @NonNull
    public static SurveyActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // It always passes false, so inflate returns the new root rather than the parent, and the
        // new root is what bind needs. Attaching is done by hand below when requested.
        View root = inflater.inflate(R.layout.survey_activity, parent, false);
        // parent must be non-null when attachToParent is true, or the addView call throws
        // NullPointerException. With attachToParent false, a null parent is accepted.
        if (attachToParent) {
            parent.addView(root);
        }
        // A missing id surfaces here as bind's NullPointerException, after the root may already
        // have been added to parent.
        return bind(root);
    }

    /**
     * Accepts a root inflated elsewhere, as long as it is a LinearLayout that holds every required
     * id below it. Lookups run in alphabetical order of id name, and the first miss ends the
     * search without checking the rest.
     */
    @NonNull
    public static SurveyActivityBinding bind(@NonNull View rootView) {
        // It is declared outside the labeled block so that, after a break, the code below the
        // block still sees which id failed.
        int id;
        // A break missingId jumps past the whole block to the error path. This label and the
        // String missingId below share a name but live in separate Java namespaces, so they do not
        // clash.
        missingId: {
            // id is set before each lookup, so it always names the view being searched for at the
            // moment a null is seen.
            id = R.id.accept_project;
            // findChildViewById searches the views below rootView and returns null when none
            // carries the id. A class mismatch is not reported as null; it surfaces as
            // ClassCastException on this assignment.
            Button acceptProject = ViewBindings.findChildViewById(rootView, id);
            // On a miss nothing is stored. The locals found so far go out of scope with the block,
            // and no binding object is created.
            if (acceptProject == null) {
                break missingId;
            }

            id = R.id.algae_layer_cover;
            TextView algaeLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (algaeLayerCover == null) {
                break missingId;
            }

            id = R.id.algae_layer_group;
            LinearLayout algaeLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (algaeLayerGroup == null) {
                break missingId;
            }

            id = R.id.aspect;
            TextView aspect = ViewBindings.findChildViewById(rootView, id);
            if (aspect == null) {
                break missingId;
            }

            id = R.id.aspect_group;
            LinearLayout aspectGroup = ViewBindings.findChildViewById(rootView, id);
            if (aspectGroup == null) {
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
            HeaderView commentHeader = ViewBindings.findChildViewById(rootView, id);
            if (commentHeader == null) {
                break missingId;
            }

            id = R.id.completeness;
            TextView completeness = ViewBindings.findChildViewById(rootView, id);
            if (completeness == null) {
                break missingId;
            }

            id = R.id.completeness_group;
            LinearLayout completenessGroup = ViewBindings.findChildViewById(rootView, id);
            if (completenessGroup == null) {
                break missingId;
            }

            // bind searches for it like any other descendant, in its alphabetical slot between
            // completeness_group and copy_comment.
            id = R.id.container;
            ScrollView container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.copy_comment;
            ImageButtonEx copyComment = ViewBindings.findChildViewById(rootView, id);
            if (copyComment == null) {
                break missingId;
            }

            id = R.id.copy_description;
            ImageButtonEx copyDescription = ViewBindings.findChildViewById(rootView, id);
            if (copyDescription == null) {
                break missingId;
            }

            id = R.id.copy_surface;
            ImageButtonEx copySurface = ViewBindings.findChildViewById(rootView, id);
            if (copySurface == null) {
                break missingId;
            }

            id = R.id.cover;
            TextView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.cover_group;
            LinearLayout coverGroup = ViewBindings.findChildViewById(rootView, id);
            if (coverGroup == null) {
                break missingId;
            }

            id = R.id.cover_quality;
            TextView coverQuality = ViewBindings.findChildViewById(rootView, id);
            if (coverQuality == null) {
                break missingId;
            }

            id = R.id.cover_quality_group;
            LinearLayout coverQualityGroup = ViewBindings.findChildViewById(rootView, id);
            if (coverQualityGroup == null) {
                break missingId;
            }

            id = R.id.covers_group;
            CollapsibleGroup coversGroup = ViewBindings.findChildViewById(rootView, id);
            if (coversGroup == null) {
                break missingId;
            }

            id = R.id.cryptogam_layer_cover;
            TextView cryptogamLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (cryptogamLayerCover == null) {
                break missingId;
            }

            id = R.id.cryptogam_layer_group;
            LinearLayout cryptogamLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (cryptogamLayerGroup == null) {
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

            id = R.id.default_project_button;
            MultilineButton defaultProjectButton = ViewBindings.findChildViewById(rootView, id);
            if (defaultProjectButton == null) {
                break missingId;
            }

            id = R.id.default_project_close;
            ImageView defaultProjectClose = ViewBindings.findChildViewById(rootView, id);
            if (defaultProjectClose == null) {
                break missingId;
            }

            id = R.id.default_project_group;
            RelativeLayout defaultProjectGroup = ViewBindings.findChildViewById(rootView, id);
            if (defaultProjectGroup == null) {
                break missingId;
            }

            id = R.id.default_project_text;
            TextView defaultProjectText = ViewBindings.findChildViewById(rootView, id);
            if (defaultProjectText == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.description_group;
            RelativeLayout descriptionGroup = ViewBindings.findChildViewById(rootView, id);
            if (descriptionGroup == null) {
                break missingId;
            }

            id = R.id.description_header;
            HeaderView descriptionHeader = ViewBindings.findChildViewById(rootView, id);
            if (descriptionHeader == null) {
                break missingId;
            }

            id = R.id.fix;
            ImageButtonEx fix = ViewBindings.findChildViewById(rootView, id);
            // For example, if the layout lacks both fix and water, the search stops here with id
            // equal to R.id.fix, and water is never looked up.
            if (fix == null) {
                break missingId;
            }

            id = R.id.fixed;
            TextView fixed = ViewBindings.findChildViewById(rootView, id);
            if (fixed == null) {
                break missingId;
            }

            id = R.id.habitat_analysis;
            ImageButtonEx habitatAnalysis = ViewBindings.findChildViewById(rootView, id);
            if (habitatAnalysis == null) {
                break missingId;
            }

            id = R.id.habitat_type_group;
            RelativeLayout habitatTypeGroup = ViewBindings.findChildViewById(rootView, id);
            if (habitatTypeGroup == null) {
                break missingId;
            }

            id = R.id.habitat_type_header;
            HeaderView habitatTypeHeader = ViewBindings.findChildViewById(rootView, id);
            if (habitatTypeHeader == null) {
                break missingId;
            }

            id = R.id.habitat_type_name;
            TextView habitatTypeName = ViewBindings.findChildViewById(rootView, id);
            if (habitatTypeName == null) {
                break missingId;
            }

            id = R.id.habitat_type_name_alt_name;
            TextView habitatTypeNameAltName = ViewBindings.findChildViewById(rootView, id);
            if (habitatTypeNameAltName == null) {
                break missingId;
            }

            id = R.id.height_and_cover_group;
            CollapsibleGroup heightAndCoverGroup = ViewBindings.findChildViewById(rootView, id);
            if (heightAndCoverGroup == null) {
                break missingId;
            }

            id = R.id.herbaceous_layer_cover;
            TextView herbaceousLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (herbaceousLayerCover == null) {
                break missingId;
            }

            id = R.id.herbaceous_layer_group;
            LinearLayout herbaceousLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (herbaceousLayerGroup == null) {
                break missingId;
            }

            id = R.id.herbaceous_layer_height;
            TextView herbaceousLayerHeight = ViewBindings.findChildViewById(rootView, id);
            if (herbaceousLayerHeight == null) {
                break missingId;
            }

            id = R.id.hierarchy;
            TextView hierarchy = ViewBindings.findChildViewById(rootView, id);
            if (hierarchy == null) {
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

            id = R.id.lichen_layer_cover;
            TextView lichenLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (lichenLayerCover == null) {
                break missingId;
            }

            id = R.id.lichen_layer_group;
            LinearLayout lichenLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (lichenLayerGroup == null) {
                break missingId;
            }

            id = R.id.litter;
            TextView litter = ViewBindings.findChildViewById(rootView, id);
            if (litter == null) {
                break missingId;
            }

            id = R.id.litter_group;
            LinearLayout litterGroup = ViewBindings.findChildViewById(rootView, id);
            if (litterGroup == null) {
                break missingId;
            }

            id = R.id.location;
            TextView location = ViewBindings.findChildViewById(rootView, id);
            if (location == null) {
                break missingId;
            }

            id = R.id.location_error;
            TextView locationError = ViewBindings.findChildViewById(rootView, id);
            if (locationError == null) {
                break missingId;
            }

            id = R.id.location_group;
            RelativeLayout locationGroup = ViewBindings.findChildViewById(rootView, id);
            if (locationGroup == null) {
                break missingId;
            }

            id = R.id.location_header;
            HeaderView locationHeader = ViewBindings.findChildViewById(rootView, id);
            if (locationHeader == null) {
                break missingId;
            }

            id = R.id.manual;
            TextView manual = ViewBindings.findChildViewById(rootView, id);
            if (manual == null) {
                break missingId;
            }

            id = R.id.map;
            ImageButtonEx map = ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.moss_layer_cover;
            TextView mossLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (mossLayerCover == null) {
                break missingId;
            }

            id = R.id.moss_layer_group;
            LinearLayout mossLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (mossLayerGroup == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.name_group;
            LinearLayout nameGroup = ViewBindings.findChildViewById(rootView, id);
            if (nameGroup == null) {
                break missingId;
            }

            id = R.id.observations;
            Button observations = ViewBindings.findChildViewById(rootView, id);
            if (observations == null) {
                break missingId;
            }

            id = R.id.open_soil;
            TextView openSoil = ViewBindings.findChildViewById(rootView, id);
            if (openSoil == null) {
                break missingId;
            }

            id = R.id.open_soil_group;
            LinearLayout openSoilGroup = ViewBindings.findChildViewById(rootView, id);
            if (openSoilGroup == null) {
                break missingId;
            }

            id = R.id.ph;
            TextView ph = ViewBindings.findChildViewById(rootView, id);
            if (ph == null) {
                break missingId;
            }

            id = R.id.ph_group;
            LinearLayout phGroup = ViewBindings.findChildViewById(rootView, id);
            if (phGroup == null) {
                break missingId;
            }

            id = R.id.project;
            TextView project = ViewBindings.findChildViewById(rootView, id);
            if (project == null) {
                break missingId;
            }

            id = R.id.project_group;
            LinearLayout projectGroup = ViewBindings.findChildViewById(rootView, id);
            if (projectGroup == null) {
                break missingId;
            }

            id = R.id.project_warning;
            TextView projectWarning = ViewBindings.findChildViewById(rootView, id);
            if (projectWarning == null) {
                break missingId;
            }

            id = R.id.quality_group;
            CollapsibleGroup qualityGroup = ViewBindings.findChildViewById(rootView, id);
            if (qualityGroup == null) {
                break missingId;
            }

            id = R.id.rock;
            TextView rock = ViewBindings.findChildViewById(rootView, id);
            if (rock == null) {
                break missingId;
            }

            id = R.id.rock_group;
            LinearLayout rockGroup = ViewBindings.findChildViewById(rootView, id);
            if (rockGroup == null) {
                break missingId;
            }

            id = R.id.shrub_layer_cover;
            TextView shrubLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (shrubLayerCover == null) {
                break missingId;
            }

            id = R.id.shrub_layer_group;
            LinearLayout shrubLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (shrubLayerGroup == null) {
                break missingId;
            }

            id = R.id.shrub_layer_height;
            TextView shrubLayerHeight = ViewBindings.findChildViewById(rootView, id);
            if (shrubLayerHeight == null) {
                break missingId;
            }

            id = R.id.slope;
            TextView slope = ViewBindings.findChildViewById(rootView, id);
            if (slope == null) {
                break missingId;
            }

            id = R.id.slope_group;
            LinearLayout slopeGroup = ViewBindings.findChildViewById(rootView, id);
            if (slopeGroup == null) {
                break missingId;
            }

            id = R.id.soil_group;
            CollapsibleGroup soilGroup = ViewBindings.findChildViewById(rootView, id);
            if (soilGroup == null) {
                break missingId;
            }

            id = R.id.soil_type;
            TextView soilType = ViewBindings.findChildViewById(rootView, id);
            if (soilType == null) {
                break missingId;
            }

            id = R.id.soil_type_group;
            LinearLayout soilTypeGroup = ViewBindings.findChildViewById(rootView, id);
            if (soilTypeGroup == null) {
                break missingId;
            }

            // Only the container view has to exist at bind time. Nothing here reads or waits for
            // the fragment inside it.
            id = R.id.substrate_fragment;
            FragmentContainerView substrateFragment = ViewBindings.findChildViewById(rootView, id);
            if (substrateFragment == null) {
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
            RelativeLayout surfaceGroup = ViewBindings.findChildViewById(rootView, id);
            if (surfaceGroup == null) {
                break missingId;
            }

            id = R.id.surface_header;
            HeaderView surfaceHeader = ViewBindings.findChildViewById(rootView, id);
            if (surfaceHeader == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.time_error;
            TextView timeError = ViewBindings.findChildViewById(rootView, id);
            if (timeError == null) {
                break missingId;
            }

            id = R.id.time_group;
            LinearLayout timeGroup = ViewBindings.findChildViewById(rootView, id);
            if (timeGroup == null) {
                break missingId;
            }

            id = R.id.track;
            ImageButtonEx track = ViewBindings.findChildViewById(rootView, id);
            if (track == null) {
                break missingId;
            }

            id = R.id.tracking;
            ProgressTextView tracking = ViewBindings.findChildViewById(rootView, id);
            if (tracking == null) {
                break missingId;
            }

            id = R.id.tree_layer_cover;
            TextView treeLayerCover = ViewBindings.findChildViewById(rootView, id);
            if (treeLayerCover == null) {
                break missingId;
            }

            id = R.id.tree_layer_group;
            LinearLayout treeLayerGroup = ViewBindings.findChildViewById(rootView, id);
            if (treeLayerGroup == null) {
                break missingId;
            }

            id = R.id.tree_layer_height;
            TextView treeLayerHeight = ViewBindings.findChildViewById(rootView, id);
            if (treeLayerHeight == null) {
                break missingId;
            }

            id = R.id.type;
            TextView type = ViewBindings.findChildViewById(rootView, id);
            if (type == null) {
                break missingId;
            }

            id = R.id.type_description;
            TextView typeDescription = ViewBindings.findChildViewById(rootView, id);
            if (typeDescription == null) {
                break missingId;
            }

            id = R.id.type_error;
            TextView typeError = ViewBindings.findChildViewById(rootView, id);
            if (typeError == null) {
                break missingId;
            }

            id = R.id.type_group;
            LinearLayout typeGroup = ViewBindings.findChildViewById(rootView, id);
            if (typeGroup == null) {
                break missingId;
            }

            id = R.id.water;
            TextView water = ViewBindings.findChildViewById(rootView, id);
            if (water == null) {
                break missingId;
            }

            id = R.id.water_group;
            LinearLayout waterGroup = ViewBindings.findChildViewById(rootView, id);
            if (waterGroup == null) {
                break missingId;
            }

            // This is reached only when every lookup above returned non-null. The cast throws
            // ClassCastException if rootView is not a LinearLayout, and that check comes only
            // after all lookups have run.
            return new SurveyActivityBinding((LinearLayout) rootView, acceptProject, algaeLayerCover,
                    algaeLayerGroup, aspect, aspectGroup, comment, commentGroup, commentHeader,
                    completeness, completenessGroup, container, copyComment, copyDescription,
                    copySurface, cover, coverGroup, coverQuality, coverQualityGroup, coversGroup,
                    cryptogamLayerCover, cryptogamLayerGroup, dbh, dbhGroup, defaultProjectButton,
                    defaultProjectClose, defaultProjectGroup, defaultProjectText, description,
                    descriptionGroup, descriptionHeader, fix, fixed, habitatAnalysis,
                    habitatTypeGroup, habitatTypeHeader, habitatTypeName, habitatTypeNameAltName,
                    heightAndCoverGroup, herbaceousLayerCover, herbaceousLayerGroup,
                    herbaceousLayerHeight, hierarchy, landscapeStructure, landscapeStructureGroup,
                    lichenLayerCover, lichenLayerGroup, litter, litterGroup, location, locationError,
                    locationGroup, locationHeader, manual, map, mossLayerCover, mossLayerGroup,
                    name, nameGroup, observations, openSoil, openSoilGroup, ph, phGroup, project,
                    projectGroup, projectWarning, qualityGroup, rock, rockGroup, shrubLayerCover,
                    shrubLayerGroup, shrubLayerHeight, slope, slopeGroup, soilGroup, soilType,
                    soilTypeGroup, substrateFragment, surface, surfaceError, surfaceGroup,
                    surfaceHeader, time, timeError, timeGroup, track, tracking, treeLayerCover,
                    treeLayerGroup, treeLayerHeight, type, typeDescription, typeError, typeGroup,
                    water, waterGroup);
        }
        // id still holds the first id whose lookup returned null. getResourceName gives the full
        // form "package:type/entry", for example "ch.elvinix.florapp:id/algae_layer_cover" when
        // only accept_project had been found.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the failing id. This throw is the only path out
        // of bind that does not return a binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
