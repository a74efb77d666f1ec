/*
 * Gives typed access to the progress_dialog layout: a LinearLayout root with two ProgressBars,
 * determinate_progress and indeterminate_progress, and three TextViews, message, percentage and
 * title. Both inflate overloads pass the new tree to bind. bind looks the five children up in that
 * order and creates the binding only if all are found.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class ProgressDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * determinateProgress and indeterminateProgress are separate views with their own ids, so each
   * can be shown or updated without touching the other.
   */
  @NonNull
  public final ProgressBar determinateProgress;

  @NonNull
  public final ProgressBar indeterminateProgress;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView percentage;

  @NonNull
  public final TextView title;

  private ProgressDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar determinateProgress, @NonNull ProgressBar indeterminateProgress,
      @NonNull TextView message, @NonNull TextView percentage, @NonNull TextView title) {
    this.rootView = rootView;
    this.determinateProgress = determinateProgress;
    this.indeterminateProgress = indeterminateProgress;
    this.message = message;
    this.percentage = percentage;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached and no
    // container supplies layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping the third argument false gives the root layout parameters from
    // parent without attaching it. It also makes the inflater return the layout root for bind.
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of the labeled block with id still set. For example, if
    // message is absent, both progress bars were found, but percentage and title are never
    // searched.
    missingId: {
      id = R.id.determinate_progress;
      ProgressBar determinateProgress = ViewBindings.findChildViewById(rootView, id);
      if (determinateProgress == null) {
        break missingId;
      }

      id = R.id.indeterminate_progress;
      ProgressBar indeterminateProgress = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateProgress == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.percentage;
      TextView percentage = ViewBindings.findChildViewById(rootView, id);
      if (percentage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ProgressDialogBinding((LinearLayout) rootView, determinateProgress,
          indeterminateProgress, message, percentage, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
