/*
 * Gives typed access to the views of the missions screen layout. inflate creates the view tree and
 * passes it to bind. bind looks up each required child by ID in a fixed order, then either builds
 * the holder or throws, naming the first ID it could not find.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.view.FilterView;

public final class MissionsFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView additional;

  @NonNull
  public final FilterView filter;

  @NonNull
  public final LinearLayout info;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout listGroup;

  @NonNull
  public final TextView subset;

  private MissionsFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView additional,
      @NonNull FilterView filter, @NonNull LinearLayout info, @NonNull ListView list,
      @NonNull LinearLayout listGroup, @NonNull TextView subset) {
    this.rootView = rootView;
    this.additional = additional;
    this.filter = filter;
    this.info = info;
    this.list = list;
    this.listGroup = listGroup;
    this.subset = subset;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout parameters without
    // adding the view. The add happens only when asked, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.missions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissionsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the ID just tried,
    // so the later views are not checked.
    missingId: {
      id = R.id.additional;
      TextView additional = ViewBindings.findChildViewById(rootView, id);
      if (additional == null) {
        break missingId;
      }

      id = R.id.filter;
      FilterView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.info;
      LinearLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root itself is cast rather than searched for, so listGroup and getRoot return the same
      // view.
      LinearLayout listGroup = (LinearLayout) rootView;

      id = R.id.subset;
      TextView subset = ViewBindings.findChildViewById(rootView, id);
      if (subset == null) {
        break missingId;
      }

      return new MissionsFragmentBinding((LinearLayout) rootView, additional, filter, info, list,
          listGroup, subset);
    }
    // For example, if the filter lookup returns null, id still holds R.id.filter and its resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
