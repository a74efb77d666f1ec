/*
 * Binds the legend_title layout, whose root is itself a TextView with no children to look up, so
 * bind only checks for null and casts.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.elvinix.florapp.R;

public final class LegendTitleBinding {
  @NonNull
  private final TextView rootView;

  private LegendTitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LegendTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.legend_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LegendTitleBinding bind(@NonNull View rootView) {
    // With no child lookup, nothing else touches rootView before the cast. Casting null succeeds
    // in Java, so without this check a null would end up stored in the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LegendTitleBinding((TextView) rootView);
  }
}
