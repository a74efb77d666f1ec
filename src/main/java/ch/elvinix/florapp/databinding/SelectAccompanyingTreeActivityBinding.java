/*
 * Binds select_accompanying_tree_activity: a RelativeLayout root holding a content LinearLayout,
 * an empty TextView, the app's FilterView, a ListView and a ProgressBar. bind resolves them in the
 * order content, empty, filter, list, loader, and throws a NullPointerException naming the first
 * absent one. Both inflate overloads route their new tree through bind.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;

public final class SelectAccompanyingTreeActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar loader;

  private SelectAccompanyingTreeActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout content, @NonNull TextView empty, @NonNull FilterView filter,
      @NonNull ListView list, @NonNull ProgressBar loader) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.filter = filter;
    this.list = list;
    this.loader = loader;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAccompanyingTreeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAccompanyingTreeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only supplies layout params.
    // The addView below attaches the view and requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.select_accompanying_tree_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectAccompanyingTreeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter;
      // findChildViewById is generic and its cast is unchecked. A view with id filter that is not
      // a FilterView therefore throws a ClassCastException at this assignment instead of being
      // reported as missing.
      FilterView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all five lookups, and every argument is
      // non-null here.
      return new SelectAccompanyingTreeActivityBinding((RelativeLayout) rootView, content, empty,
          filter, list, loader);
    }
    // If content is missing, the message ends in id/content and the remaining four ids are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
