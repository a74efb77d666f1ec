/*
 * Binds a layout made of a single ListView as its root, so getRoot and list refer to one and the
 * same view.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.elvinix.florapp.R;

public final class MissionTopicsFragmentBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView list;

  private MissionTopicsFragmentBinding(@NonNull ListView rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static MissionTopicsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the ListView, not the parent.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.mission_topics_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissionTopicsFragmentBinding bind(@NonNull View rootView) {
    // Explicit check, since no child lookup runs first to dereference rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ListView.
    ListView list = (ListView) rootView;

    return new MissionTopicsFragmentBinding((ListView) rootView, list);
  }
}
