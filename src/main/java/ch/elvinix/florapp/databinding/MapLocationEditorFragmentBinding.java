/*
 * Binds the map_location_editor_fragment layout, which carries coordinate and accuracy texts, a
 * hint, a marker image and cancel, next and save buttons, and holds typed final references to its
 * eleven named children. inflate builds the tree and hands it to bind. bind resolves every id in a
 * fixed order and either returns the full object or throws a NullPointerException naming the first
 * missing view. Only the three-argument inflate exists, so a parent argument, possibly null, must
 * always be supplied.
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

public final class MapLocationEditorFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accuracy;

  /**
   * Nested groups are also found by the subtree search, so moving a view into or out of this group
   * does not change binding. If an id occurs twice, the lookup returns whichever view the search
   * meets first.
   */
  @NonNull
  public final RelativeLayout accuracyGroup;

  @NonNull
  public final TextView accuracyLabel;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView coordinate;

  /**
   * Declared as a plain View, so any view class under the dummy id satisfies the lookup; only its
   * presence is checked.
   */
  @NonNull
  public final View dummy;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ImageView marker;

  @NonNull
  public final Button next;

  @NonNull
  public final Button save;

  private MapLocationEditorFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accuracy, @NonNull RelativeLayout accuracyGroup,
      @NonNull TextView accuracyLabel, @NonNull LinearLayout buttons, @NonNull Button cancel,
      @NonNull TextView coordinate, @NonNull View dummy, @NonNull TextView hint,
      @NonNull ImageView marker, @NonNull Button next, @NonNull Button save) {
    this.rootView = rootView;
    this.accuracy = accuracy;
    this.accuracyGroup = accuracyGroup;
    this.accuracyLabel = accuracyLabel;
    this.buttons = buttons;
    this.cancel = cancel;
    this.coordinate = coordinate;
    this.dummy = dummy;
    this.hint = hint;
    this.marker = marker;
    this.next = next;
    this.save = save;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater always gets false for attachToRoot, so its result is the inflated root, which
   * bind casts. Adding the view to the parent is a separate step, and passing attachToParent true
   * with a null parent throws a NullPointerException.
   */
  @NonNull
  public static MapLocationEditorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_location_editor_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLocationEditorFragmentBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.accuracy;
      TextView accuracy = ViewBindings.findChildViewById(rootView, id);
      if (accuracy == null) {
        break missingId;
      }

      id = R.id.accuracy_group;
      RelativeLayout accuracyGroup = ViewBindings.findChildViewById(rootView, id);
      if (accuracyGroup == null) {
        break missingId;
      }

      id = R.id.accuracy_label;
      TextView accuracyLabel = ViewBindings.findChildViewById(rootView, id);
      if (accuracyLabel == null) {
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

      id = R.id.coordinate;
      TextView coordinate = ViewBindings.findChildViewById(rootView, id);
      if (coordinate == null) {
        break missingId;
      }

      id = R.id.dummy;
      View dummy = ViewBindings.findChildViewById(rootView, id);
      if (dummy == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.marker;
      ImageView marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // The cast comes after all eleven lookups, so a wrong root class is reported only when every
      // child is present, and it surfaces as ClassCastException.
      return new MapLocationEditorFragmentBinding((RelativeLayout) rootView, accuracy, accuracyGroup,
          accuracyLabel, buttons, cancel, coordinate, dummy, hint, marker, next, save);
    }
    // For example, if accuracy_group is missing, the lookup of accuracy succeeds, id is set to
    // R.id.accuracy_group, and the break skips everything after it. The message then names
    // accuracy_group even if save is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
