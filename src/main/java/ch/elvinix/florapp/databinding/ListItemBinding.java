/*
 * Maps an already inflated view to typed fields: a LinearLayout root with two TextViews, text and
 * text2. Callers inflate it themselves and pass the root to bind.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class ListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView text2;

  private ListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView text,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.text = text;
    this.text2 = text2;
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    int id;
    // Looks up text and then text2, and the first absent id is named in the thrown
    // NullPointerException.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout, or it throws ClassCastException.
      return new ListItemBinding((LinearLayout) rootView, text, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
