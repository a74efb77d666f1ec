/*
 * Gives typed access to the missions screen views: a pager with its tabs, a loader, a hint area
 * and a further information button. Both inflate methods pass the layout's root to bind, which
 * resolves all five children or throws naming the first absent id. Every field of a returned
 * binding is therefore non-null, and getRoot returns the RelativeLayout holding them.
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

/**
 * Built only through bind, so a caller can use any field without a null check.
 */
public final class MissionsActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button furtherInformation;

  @NonNull
  public final LinearLayout hint;

  @NonNull
  public final ProgressBar loader;

  /**
   * The pager and tabs are separate fields, each found by its own id. Both must be present for
   * bind to succeed.
   */
  @NonNull
  public final ViewPager2 pager;

  /**
   * A material TabLayout; the layout must use that class under the tabs id, or the lookup
   * assignment fails its cast.
   */
  @NonNull
  public final TabLayout tabs;

  /**
   * Performs no checks of its own, because bind only calls this once every lookup succeeded.
   */
  private MissionsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button furtherInformation, @NonNull LinearLayout hint, @NonNull ProgressBar loader,
      @NonNull ViewPager2 pager, @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.furtherInformation = furtherInformation;
    this.hint = hint;
    this.loader = loader;
    this.pager = pager;
    this.tabs = tabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attaching, so the returned root is detached until the caller
   * adds it.
   */
  @NonNull
  public static MissionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root rather than the parent,
    // which bind then casts to RelativeLayout.
    View root = inflater.inflate(R.layout.missions_activity, parent, false);
    // If attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the five required children of rootView in a fixed order and returns the binding, or
   * throws NullPointerException naming the first id it could not find.
   */
  @NonNull
  public static MissionsActivityBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block and skips the return, so id still holds the failed lookup. For
    // example, if hint is present but loader is not, the message names loader.
    missingId: {
      id = R.id.further_information;
      Button furtherInformation = ViewBindings.findChildViewById(rootView, id);
      if (furtherInformation == null) {
        break missingId;
      }

      id = R.id.hint;
      LinearLayout hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.pager;
      // The generic lookup result is cast to ViewPager2 on assignment, so a view of another class
      // under this id throws ClassCastException here.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // after all children were found.
      return new MissionsActivityBinding((RelativeLayout) rootView, furtherInformation, hint,
          loader, pager, tabs);
    }
    // Turns the failed id into its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
