/*
 * Maps an already inflated list row to typed fields: a LinearLayout root with TextViews alt_name,
 * hint, name, score and status, an IdentificationScoreView score_image and a SpeciesThumbnail
 * thumbnail. Only bind is offered, so the caller inflates the row and passes its root in. bind
 * looks up the seven children by id and returns a binding only when every one is present.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.activity.identification.IdentificationScoreView;
import ch.elvinix.florapp.ui.common.view.SpeciesThumbnail;

public final class IdentificationListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView score;

  @NonNull
  public final IdentificationScoreView scoreImage;

  @NonNull
  public final TextView status;

  @NonNull
  public final SpeciesThumbnail thumbnail;

  private IdentificationListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView altName,
      @NonNull TextView hint, @NonNull TextView name, @NonNull TextView score,
      @NonNull IdentificationScoreView scoreImage, @NonNull TextView status,
      @NonNull SpeciesThumbnail thumbnail) {
    this.rootView = rootView;
    this.altName = altName;
    this.hint = hint;
    this.name = name;
    this.score = score;
    this.scoreImage = scoreImage;
    this.status = status;
    this.thumbnail = thumbnail;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentificationListItemBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run in the order alt_name, hint, name, score, score_image, status,
    // thumbnail. The exception names the first one that is absent, and the ids after it are never
    // checked.
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.score;
      TextView score = ViewBindings.findChildViewById(rootView, id);
      if (score == null) {
        break missingId;
      }

      id = R.id.score_image;
      // findChildViewById is generic, so the cast to IdentificationScoreView happens at this
      // assignment and throws ClassCastException if the view with id score_image is of another
      // class.
      IdentificationScoreView scoreImage = ViewBindings.findChildViewById(rootView, id);
      if (scoreImage == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      SpeciesThumbnail thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      return new IdentificationListItemBinding((LinearLayout) rootView, altName, hint, name, score,
          scoreImage, status, thumbnail);
    }
    // getResourceName turns the failing id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
