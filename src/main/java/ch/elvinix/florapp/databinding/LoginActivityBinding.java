/*
 * Holds the views of the login_activity layout, a RelativeLayout root with a ProgressBar loading
 * and a WebView web. Both inflate overloads end in bind, which looks up loading and then web. It
 * throws a NullPointerException naming whichever one is absent first.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class LoginActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar loading;

  /**
   * The binding only holds this reference; it does no WebView setup of its own.
   */
  @NonNull
  public final WebView web;

  private LoginActivityBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar loading,
      @NonNull WebView web) {
    this.rootView = rootView;
    this.loading = loading;
    this.web = web;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; a view from another layout fails here
      // with ClassCastException.
      return new LoginActivityBinding((RelativeLayout) rootView, loading, web);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
