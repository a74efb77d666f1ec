/*
 * Binds the views of a small species entry layout whose RelativeLayout root also serves as
 * container. inflate builds it and passes it to bind, which needs an add button and a text view
 * under the root and throws naming the first one missing.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class NeophyteOccurrenceSpeciesViewBinding {
  /**
   * Kept privately with no getter; the same root is public through container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton add;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView text;

  private NeophyteOccurrenceSpeciesViewBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton add, @NonNull RelativeLayout container, @NonNull TextView text) {
    this.rootView = rootView;
    this.add = add;
    this.container = container;
    this.text = text;
  }

  @NonNull
  public static NeophyteOccurrenceSpeciesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching waits for the check below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.neophyte_occurrence_species_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NeophyteOccurrenceSpeciesViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.add;
      ImageButton add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      // Cast instead of looked up, so a root that is not a RelativeLayout fails here before text
      // is checked.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new NeophyteOccurrenceSpeciesViewBinding((RelativeLayout) rootView, add, container,
          text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
