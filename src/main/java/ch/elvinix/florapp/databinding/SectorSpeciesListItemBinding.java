/*
 * Wraps a sector_species_list_item row and has no inflate method, so callers inflate the row
 * themselves and pass it to bind. bind resolves alt_name, name and year in that order.
 */
package ch.elvinix.florapp.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

/**
 * Binds an already inflated sector_species_list_item row: species name, alternative name and the
 * year last observed.
 */
public final class SectorSpeciesListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView altName;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView year;

  private SectorSpeciesListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView altName,
      @NonNull TextView name, @NonNull TextView year) {
    this.rootView = rootView;
    this.altName = altName;
    this.name = name;
    this.year = year;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches the descendants of rootView. The cast to LinearLayout runs only after all
   * three children are found, and throws a ClassCastException if the row's root is another type.
   */
  @NonNull
  public static SectorSpeciesListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alt_name;
      TextView altName = ViewBindings.findChildViewById(rootView, id);
      if (altName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.year;
      TextView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      return new SectorSpeciesListItemBinding((LinearLayout) rootView, altName, name, year);
    }
    // For a row lacking both name and year, the break at name leaves id at R.id.name, so only name
    // is reported and year is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
