/*
 * Binds an already inflated view tree that holds a logo image and a version text, looks both up
 * under the given root, and throws a NullPointerException naming the first one that is absent. It
 * offers no inflate method or root getter, so the caller must inflate the tree and keep the root
 * itself. The root may be any View, since it is never cast.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class MainActivityLogoBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView version;

  private MainActivityLogoBinding(@NonNull View rootView, @NonNull ImageView logo,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.logo = logo;
    this.version = version;
  }

  @NonNull
  public static MainActivityLogoBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new MainActivityLogoBinding(rootView, logo, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
