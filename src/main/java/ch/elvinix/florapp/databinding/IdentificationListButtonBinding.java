/*
 * Wraps the identification_list_button layout, a LinearLayout root around a Button with id
 * show_more. inflate creates the view and attaches it to parent only on request, and bind resolves
 * the button or throws a NullPointerException naming its id.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class IdentificationListButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button showMore;

  private IdentificationListButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button showMore) {
    this.rootView = rootView;
    this.showMore = showMore;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdentificationListButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView after inflation, so the binding's root is the inflated
    // LinearLayout either way.
    View root = inflater.inflate(R.layout.identification_list_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdentificationListButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.show_more;
      Button showMore = ViewBindings.findChildViewById(rootView, id);
      if (showMore == null) {
        break missingId;
      }

      // Fails with ClassCastException if the given root is not a LinearLayout.
      return new IdentificationListButtonBinding((LinearLayout) rootView, showMore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
