/*
 * Gives typed, non-null references to the views of the accompanying_trees_fragment layout, so
 * callers do not need their own id lookups. inflate builds the tree from that layout, can add it
 * to a parent, and hands the root to bind. bind finds eight required children by id and either
 * returns a binding holding them or throws, naming the first id it could not find.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.HeaderView;

public final class AccompanyingTreesFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accompanyingTree1;

  @NonNull
  public final TextView accompanyingTree2;

  @NonNull
  public final TextView accompanyingTree3;

  @NonNull
  public final LinearLayout accompanyingTreeGroup1;

  @NonNull
  public final LinearLayout accompanyingTreeGroup2;

  @NonNull
  public final LinearLayout accompanyingTreeGroup3;

  /**
   * HeaderView is the app's own class. The layout must declare that class or a subclass under this
   * id, or the typed lookup in bind fails.
   */
  @NonNull
  public final HeaderView accompanyingTreeLabel;

  @NonNull
  public final HeaderView accompanyingTreeLabel1;

  private AccompanyingTreesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accompanyingTree1, @NonNull TextView accompanyingTree2,
      @NonNull TextView accompanyingTree3, @NonNull LinearLayout accompanyingTreeGroup1,
      @NonNull LinearLayout accompanyingTreeGroup2, @NonNull LinearLayout accompanyingTreeGroup3,
      @NonNull HeaderView accompanyingTreeLabel, @NonNull HeaderView accompanyingTreeLabel1) {
    this.rootView = rootView;
    this.accompanyingTree1 = accompanyingTree1;
    this.accompanyingTree2 = accompanyingTree2;
    this.accompanyingTree3 = accompanyingTree3;
    this.accompanyingTreeGroup1 = accompanyingTreeGroup1;
    this.accompanyingTreeGroup2 = accompanyingTreeGroup2;
    this.accompanyingTreeGroup3 = accompanyingTreeGroup3;
    this.accompanyingTreeLabel = accompanyingTreeLabel;
    this.accompanyingTreeLabel1 = accompanyingTreeLabel1;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added through
   * parent.addView and a null parent would throw there.
   */
  @NonNull
  public static AccompanyingTreesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than parent,
    // while a non-null parent still gives the root matching layout params.
    View root = inflater.inflate(R.layout.accompanying_trees_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout that lacks a required view is already attached to
    // parent when the exception propagates.
    return bind(root);
  }

  @NonNull
  public static AccompanyingTreesFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id just searched; with
      // several views absent, the error names the earliest one in this order.
      id = R.id.accompanying_tree1;
      TextView accompanyingTree1 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTree1 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree2;
      TextView accompanyingTree2 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTree2 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree3;
      TextView accompanyingTree3 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTree3 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree_group1;
      LinearLayout accompanyingTreeGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTreeGroup1 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree_group2;
      LinearLayout accompanyingTreeGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTreeGroup2 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree_group3;
      LinearLayout accompanyingTreeGroup3 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTreeGroup3 == null) {
        break missingId;
      }

      id = R.id.accompanying_tree_label;
      HeaderView accompanyingTreeLabel = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTreeLabel == null) {
        break missingId;
      }

      id = R.id.accompanying_tree_label1;
      HeaderView accompanyingTreeLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (accompanyingTreeLabel1 == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new AccompanyingTreesFragmentBinding((LinearLayout) rootView, accompanyingTree1,
          accompanyingTree2, accompanyingTree3, accompanyingTreeGroup1, accompanyingTreeGroup2,
          accompanyingTreeGroup3, accompanyingTreeLabel, accompanyingTreeLabel1);
    }
    // getResourceName turns the numeric id into a readable name for the message, and itself throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
