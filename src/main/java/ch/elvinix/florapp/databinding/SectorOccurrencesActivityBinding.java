/*
 * Gives typed access to the sector_occurrences_activity views under a RelativeLayout root. inflate
 * creates the view tree and hands it to bind, which resolves list and then loader, and builds the
 * instance only when both exist.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

/**
 * Holds the views of sector_occurrences_activity: the species list and a progress bar.
 */
public final class SectorOccurrencesActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar loader;

  private SectorOccurrencesActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView list, @NonNull ProgressBar loader) {
    this.rootView = rootView;
    this.list = list;
    this.loader = loader;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectorOccurrencesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no LayoutParams can be generated for the layout's root element, so the
    // layout_ attributes on that element are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectorOccurrencesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens here only when asked. A true attachToParent with a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.sector_occurrences_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectorOccurrencesActivityBinding bind(@NonNull View rootView) {
    // Keeps the id of the latest lookup, so the error names the first missing view.
    int id;
    missingId: {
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

      return new SectorOccurrencesActivityBinding((RelativeLayout) rootView, list, loader);
    }
    // If list is missing, the message names list even when loader is missing too. getResourceName
    // returns the package:type/entry form, so the message ends in id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
