/*
 * Gives typed access to the identification_activity layout, a LinearLayout root with eight named
 * children. These are two LinearLayouts (florid_group and message_group), an ImageView
 * florid_info, TextViews hint and identification_text, two ProgressBars (identification_progress
 * and loading) and a ListView list. Both inflate overloads hand the new tree to bind, which fills
 * one local per id and constructs the binding only when all eight were found.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

/**
 * The fields are public and final and are set once in the private constructor, so a binding always
 * refers to the views of the tree it was bound from.
 */
public final class IdentificationActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout floridGroup;

  @NonNull
  public final ImageView floridInfo;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ProgressBar identificationProgress;

  @NonNull
  public final TextView identificationText;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout messageGroup;

  private IdentificationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout floridGroup, @NonNull ImageView floridInfo, @NonNull TextView hint,
      @NonNull ProgressBar identificationProgress, @NonNull TextView identificationText,
      @NonNull ListView list, @NonNull ProgressBar loading, @NonNull LinearLayout messageGroup) {
    this.rootView = rootView;
    this.floridGroup = floridGroup;
    this.floridInfo = floridInfo;
    this.hint = hint;
    this.identificationProgress = identificationProgress;
    this.identificationText = identificationText;
    this.list = list;
    this.loading = loading;
    this.messageGroup = messageGroup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentificationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no container supplies layout parameters and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdentificationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false whatever attachToParent is. Otherwise LayoutInflater would
    // return the parent instead of the inflated root, and bind would cast and search the wrong
    // view.
    View root = inflater.inflate(R.layout.identification_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdentificationActivityBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked in a fixed order from florid_group to message_group. If hint and loading
    // are both absent, only hint is reported, because the block is left at the first null.
    missingId: {
      id = R.id.florid_group;
      LinearLayout floridGroup = ViewBindings.findChildViewById(rootView, id);
      if (floridGroup == null) {
        break missingId;
      }

      id = R.id.florid_info;
      ImageView floridInfo = ViewBindings.findChildViewById(rootView, id);
      if (floridInfo == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.identification_progress;
      ProgressBar identificationProgress = ViewBindings.findChildViewById(rootView, id);
      if (identificationProgress == null) {
        break missingId;
      }

      id = R.id.identification_text;
      TextView identificationText = ViewBindings.findChildViewById(rootView, id);
      if (identificationText == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.message_group;
      LinearLayout messageGroup = ViewBindings.findChildViewById(rootView, id);
      if (messageGroup == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null, which is what lets every field be
      // marked @NonNull.
      return new IdentificationActivityBinding((LinearLayout) rootView, floridGroup, floridInfo,
          hint, identificationProgress, identificationText, list, loading, messageGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
