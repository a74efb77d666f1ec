/*
 * Binds synchronize_activity, a RelativeLayout root with ten required children: four Buttons, two
 * LinearLayouts, two ProgressBars, a ViewPager2 and a Material TabLayout. inflate builds the tree
 * and calls bind. bind checks ids in the order abort, buttons, loader, main, pager, progress,
 * select_all, synchronize, tabs, unselect_all, and constructs the binding only if all are found.
 * The first absent id is reported in a NullPointerException, and later ids are not looked up.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import ch.elvinix.florapp.R;

import com.google.android.material.tabs.TabLayout;

public final class SynchronizeActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button abort;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button selectAll;

  @NonNull
  public final Button synchronize;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Button unselectAll;

  /**
   * Arguments follow bind's lookup order. loader and progress are both ProgressBars and three of
   * the arguments are Buttons, so a swap among them would compile and silently wire the wrong
   * view.
   */
  private SynchronizeActivityBinding(@NonNull RelativeLayout rootView, @NonNull Button abort,
      @NonNull LinearLayout buttons, @NonNull ProgressBar loader, @NonNull LinearLayout main,
      @NonNull ViewPager2 pager, @NonNull ProgressBar progress, @NonNull Button selectAll,
      @NonNull Button synchronize, @NonNull TabLayout tabs, @NonNull Button unselectAll) {
    this.rootView = rootView;
    this.abort = abort;
    this.buttons = buttons;
    this.loader = loader;
    this.main = main;
    this.pager = pager;
    this.progress = progress;
    this.selectAll = selectAll;
    this.synchronize = synchronize;
    this.tabs = tabs;
    this.unselectAll = unselectAll;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchronizeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the layout's root element get no LayoutParams
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynchronizeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The addView below does it only on request, and needs a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.synchronize_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynchronizeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.abort;
      Button abort = ViewBindings.findChildViewById(rootView, id);
      if (abort == null) {
        break missingId;
      }

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.main;
      LinearLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The ids use underscores (select_all, unselect_all) while the fields use camel case; the
      // error message shows the underscore form.
      id = R.id.select_all;
      Button selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.synchronize;
      Button synchronize = ViewBindings.findChildViewById(rootView, id);
      if (synchronize == null) {
        break missingId;
      }

      id = R.id.tabs;
      // Like every lookup here, a view with this id but of a different class fails with a
      // ClassCastException at this assignment, not with the missing-view message.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.unselect_all;
      Button unselectAll = ViewBindings.findChildViewById(rootView, id);
      if (unselectAll == null) {
        break missingId;
      }

      return new SynchronizeActivityBinding((RelativeLayout) rootView, abort, buttons, loader, main,
          pager, progress, selectAll, synchronize, tabs, unselectAll);
    }
    // If only tabs is missing, all earlier lookups succeed and the message ends in id/tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
