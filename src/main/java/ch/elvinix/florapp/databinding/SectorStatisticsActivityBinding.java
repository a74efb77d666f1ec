/*
 * Gives typed access to eleven TextViews in sector_statistics_activity under a ScrollView root:
 * link plus the occurrence and progress views. inflate builds the tree and passes it to bind. bind
 * looks up all eleven ids in a fixed order and constructs the instance only after every lookup
 * succeeds, so a returned binding has every field set. Any missing id aborts with a
 * NullPointerException naming the first one that failed, and the ids after it are not checked.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class SectorStatisticsActivityBinding {
  /**
   * This is the same object that bind received, cast to ScrollView; getRoot hands it back, for
   * example to set as the activity's content.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView link;

  @NonNull
  public final TextView occurrencesLast10Years;

  @NonNull
  public final TextView occurrencesLast20Years;

  @NonNull
  public final TextView occurrencesLast5Years;

  @NonNull
  public final TextView occurrencesPossible;

  @NonNull
  public final TextView occurrencesProbable;

  @NonNull
  public final TextView occurrencesSince1967;

  @NonNull
  public final TextView occurrencesSince1983;

  @NonNull
  public final TextView progressLast10Years;

  @NonNull
  public final TextView progressLast20Years;

  @NonNull
  public final TextView progressLast5Years;

  /**
   * The constructor is private, so instances only come from bind, which passes views it has
   * already null-checked. The argument order matches bind's lookup order, where the ids sort by
   * name, so Last10Years comes before Last20Years and Last5Years. All arguments after rootView are
   * TextViews, so a swapped pair would still compile.
   */
  private SectorStatisticsActivityBinding(@NonNull ScrollView rootView, @NonNull TextView link,
      @NonNull TextView occurrencesLast10Years, @NonNull TextView occurrencesLast20Years,
      @NonNull TextView occurrencesLast5Years, @NonNull TextView occurrencesPossible,
      @NonNull TextView occurrencesProbable, @NonNull TextView occurrencesSince1967,
      @NonNull TextView occurrencesSince1983, @NonNull TextView progressLast10Years,
      @NonNull TextView progressLast20Years, @NonNull TextView progressLast5Years) {
    this.rootView = rootView;
    this.link = link;
    this.occurrencesLast10Years = occurrencesLast10Years;
    this.occurrencesLast20Years = occurrencesLast20Years;
    this.occurrencesLast5Years = occurrencesLast5Years;
    this.occurrencesPossible = occurrencesPossible;
    this.occurrencesProbable = occurrencesProbable;
    this.occurrencesSince1967 = occurrencesSince1967;
    this.occurrencesSince1983 = occurrencesSince1983;
    this.progressLast10Years = progressLast10Years;
    this.progressLast20Years = progressLast20Years;
    this.progressLast5Years = progressLast5Years;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectorStatisticsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the layout's root element get no LayoutParams
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectorStatisticsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The explicit addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sector_statistics_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectorStatisticsActivityBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block, skips the constructor and falls through to
    // the error code. Because id is reassigned before each lookup, it holds the id that just
    // failed.
    missingId: {
      id = R.id.link;
      TextView link = ViewBindings.findChildViewById(rootView, id);
      if (link == null) {
        break missingId;
      }

      id = R.id.occurrencesLast10Years;
      TextView occurrencesLast10Years = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesLast10Years == null) {
        break missingId;
      }

      id = R.id.occurrencesLast20Years;
      TextView occurrencesLast20Years = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesLast20Years == null) {
        break missingId;
      }

      // Lookups run in name order, so occurrencesLast5Years is checked after
      // occurrencesLast20Years. If both it and progressLast5Years are missing, only
      // occurrencesLast5Years is reported.
      id = R.id.occurrencesLast5Years;
      TextView occurrencesLast5Years = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesLast5Years == null) {
        break missingId;
      }

      id = R.id.occurrencesPossible;
      TextView occurrencesPossible = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesPossible == null) {
        break missingId;
      }

      id = R.id.occurrencesProbable;
      TextView occurrencesProbable = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesProbable == null) {
        break missingId;
      }

      id = R.id.occurrencesSince1967;
      TextView occurrencesSince1967 = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesSince1967 == null) {
        break missingId;
      }

      id = R.id.occurrencesSince1983;
      TextView occurrencesSince1983 = ViewBindings.findChildViewById(rootView, id);
      if (occurrencesSince1983 == null) {
        break missingId;
      }

      id = R.id.progressLast10Years;
      TextView progressLast10Years = ViewBindings.findChildViewById(rootView, id);
      if (progressLast10Years == null) {
        break missingId;
      }

      id = R.id.progressLast20Years;
      TextView progressLast20Years = ViewBindings.findChildViewById(rootView, id);
      if (progressLast20Years == null) {
        break missingId;
      }

      id = R.id.progressLast5Years;
      TextView progressLast5Years = ViewBindings.findChildViewById(rootView, id);
      if (progressLast5Years == null) {
        break missingId;
      }

      // This point is reached only when all eleven lookups succeed. A root that is not a
      // ScrollView fails here with a ClassCastException rather than the missing-view error.
      return new SectorStatisticsActivityBinding((ScrollView) rootView, link,
          occurrencesLast10Years, occurrencesLast20Years, occurrencesLast5Years,
          occurrencesPossible, occurrencesProbable, occurrencesSince1967, occurrencesSince1983,
          progressLast10Years, progressLast20Years, progressLast5Years);
    }
    // The resource name is in package:type/entry form, so a missing link view gives a message
    // ending in id/link.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
