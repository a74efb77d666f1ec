/*
 * Gives typed access to an occurrence panel laid out in a RelativeLayout: a close button, four
 * other image buttons, a button row, a scroll view and a content container. inflate builds the
 * tree from its layout and hands it to bind. bind resolves all eight children by ID in
 * alphabetical order, then either returns the holder or throws a NullPointerException naming the
 * first ID not found.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class NeophyteOccurrenceViewBinding {
  /**
   * No accessor exposes this root, so callers of inflate reach the new tree only through the child
   * fields or through the parent it was added to.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout occurrenceButtons;

  @NonNull
  public final ImageButton occurrenceClose;

  @NonNull
  public final LinearLayout occurrenceContainer;

  @NonNull
  public final ImageButton occurrenceDown;

  @NonNull
  public final ImageButton occurrenceLeft;

  @NonNull
  public final ImageButton occurrenceRight;

  @NonNull
  public final ScrollView occurrenceScroller;

  @NonNull
  public final ImageButton occurrenceUp;

  /**
   * Private; every instance comes from bind, which makes sure each argument was found.
   */
  private NeophyteOccurrenceViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout occurrenceButtons, @NonNull ImageButton occurrenceClose,
      @NonNull LinearLayout occurrenceContainer, @NonNull ImageButton occurrenceDown,
      @NonNull ImageButton occurrenceLeft, @NonNull ImageButton occurrenceRight,
      @NonNull ScrollView occurrenceScroller, @NonNull ImageButton occurrenceUp) {
    this.rootView = rootView;
    this.occurrenceButtons = occurrenceButtons;
    this.occurrenceClose = occurrenceClose;
    this.occurrenceContainer = occurrenceContainer;
    this.occurrenceDown = occurrenceDown;
    this.occurrenceLeft = occurrenceLeft;
    this.occurrenceRight = occurrenceRight;
    this.occurrenceScroller = occurrenceScroller;
    this.occurrenceUp = occurrenceUp;
  }

  @NonNull
  public static NeophyteOccurrenceViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false the parent only provides layout parameters. The view is added
    // afterwards only when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.neophyte_occurrence_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeophyteOccurrenceViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for all eight checks: a break skips the constructor
    // and leaves id at the failing ID.
    missingId: {
      id = R.id.occurrence_buttons;
      LinearLayout occurrenceButtons = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceButtons == null) {
        break missingId;
      }

      id = R.id.occurrence_close;
      ImageButton occurrenceClose = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceClose == null) {
        break missingId;
      }

      id = R.id.occurrence_container;
      LinearLayout occurrenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceContainer == null) {
        break missingId;
      }

      id = R.id.occurrence_down;
      ImageButton occurrenceDown = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceDown == null) {
        break missingId;
      }

      id = R.id.occurrence_left;
      ImageButton occurrenceLeft = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceLeft == null) {
        break missingId;
      }

      id = R.id.occurrence_right;
      ImageButton occurrenceRight = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceRight == null) {
        break missingId;
      }

      id = R.id.occurrence_scroller;
      ScrollView occurrenceScroller = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceScroller == null) {
        break missingId;
      }

      id = R.id.occurrence_up;
      ImageButton occurrenceUp = ViewBindings.findChildViewById(rootView, id);
      if (occurrenceUp == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a wrong root type gives a
      // ClassCastException, not the missing-view message.
      return new NeophyteOccurrenceViewBinding((RelativeLayout) rootView, occurrenceButtons,
          occurrenceClose, occurrenceContainer, occurrenceDown, occurrenceLeft, occurrenceRight,
          occurrenceScroller, occurrenceUp);
    }
    // For example, if occurrence_scroller is absent, the six earlier lookups succeeded, id holds
    // R.id.occurrence_scroller, and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
