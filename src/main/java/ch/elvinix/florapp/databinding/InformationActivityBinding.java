/*
 * Holds the views of the information_activity layout, a ScrollView root holding a TextView with id
 * text. The one-argument inflate leaves the view detached, and the three-argument one may attach
 * it to a parent. bind returns the binding, or throws a NullPointerException naming the id when
 * the text view cannot be found.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class InformationActivityBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView text;

  private InformationActivityBinding(@NonNull ScrollView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InformationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.information_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformationActivityBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before the lookup so that the message after the block can name the view that
    // was not found.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new InformationActivityBinding((ScrollView) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
