/*
 * Binds a layout whose root is itself the one bound view, a ListView, so getRoot and the list
 * field return the same object.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.elvinix.florapp.R;

public final class MissionGroupsFragmentBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView list;

  private MissionGroupsFragmentBinding(@NonNull ListView rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static MissionGroupsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding manually keeps the returned root the ListView itself. If
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.mission_groups_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissionGroupsFragmentBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup runs first that would dereference rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here.
    ListView list = (ListView) rootView;

    return new MissionGroupsFragmentBinding((ListView) rootView, list);
  }
}
