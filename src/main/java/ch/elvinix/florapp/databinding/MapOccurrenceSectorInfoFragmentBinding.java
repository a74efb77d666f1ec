/*
 * Binds the map_occurrence_sector_info_fragment layout to typed final references for its six named
 * children: a close image button, occurrences and statistics buttons, and title, sector and
 * progress text views. Creation runs through inflate into bind, which checks the ids in a fixed
 * order and throws a NullPointerException naming the first missing one. The root must be a
 * RelativeLayout because bind casts it.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class MapOccurrenceSectorInfoFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final Button occurrences;

  @NonNull
  public final TextView progress;

  @NonNull
  public final TextView sector;

  @NonNull
  public final Button statistics;

  @NonNull
  public final TextView title;

  private MapOccurrenceSectorInfoFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton close, @NonNull Button occurrences, @NonNull TextView progress,
      @NonNull TextView sector, @NonNull Button statistics, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.occurrences = occurrences;
    this.progress = progress;
    this.sector = sector;
    this.statistics = statistics;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating without attachment and adding the view afterwards keeps the inflated root as the
   * object bind receives. A true attachToParent with a null parent throws from addView.
   */
  @NonNull
  public static MapOccurrenceSectorInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.map_occurrence_sector_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapOccurrenceSectorInfoFragmentBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.occurrences;
      Button occurrences = ViewBindings.findChildViewById(rootView, id);
      if (occurrences == null) {
        break missingId;
      }

      // progress is bound as a TextView, so a ProgressBar or any other non-TextView under this id
      // throws ClassCastException at the assignment.
      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.sector;
      TextView sector = ViewBindings.findChildViewById(rootView, id);
      if (sector == null) {
        break missingId;
      }

      id = R.id.statistics;
      Button statistics = ViewBindings.findChildViewById(rootView, id);
      if (statistics == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MapOccurrenceSectorInfoFragmentBinding((RelativeLayout) rootView, close,
          occurrences, progress, sector, statistics, title);
    }
    // For example, with close and occurrences present but progress missing, id holds
    // R.id.progress, and sector, statistics and title are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
