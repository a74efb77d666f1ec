/*
 * Custom RelativeLayout that shows one species found in a neophyte report occurrence as a single
 * styled text block, plus an add button. Assigning occurrenceSpecies builds the text through
 * SpannableBuilder and puts it into the inflated binding. Clicks on the add button are forwarded
 * to onAddClickListener, which may be null.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.NeophyteOccurrenceSpeciesViewBinding
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.Strings
import java.text.SimpleDateFormat
import java.util.Locale

class NeophyteOccurrenceSpeciesView : RelativeLayout {
    private val binding: NeophyteOccurrenceSpeciesViewBinding

    /**
     * Null is stored but not rendered, so the text of the previous species stays on screen.
     */
    var occurrenceSpecies: NeophyteReportOccurrence.OccurrenceSpecies? = null
        set(value) {
            field = value
            if (value != null) {
                displayOccurrenceSpecies(value)
            }
        }

    var onAddClickListener: OnAddClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // attachToRoot is true, so the inflated layout becomes this view's child, and binding is
        // ready before the click listener is wired.
        binding = NeophyteOccurrenceSpeciesViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        binding.add.setOnClickListener { onAddClickListener?.onAddClick() }
    }

    /**
     * Builds the text line by line: the bold name, then altName if it is not blank. Then for each
     * observation comes a date line in the accent colour, followed by presence, abundance and
     * control lines only when those values are non-null. With no observations, only the name lines
     * appear.
     */
    private fun displayOccurrenceSpecies(speciesInOccurrence: NeophyteReportOccurrence.OccurrenceSpecies) {
        val spannableBuilder = SpannableBuilder()

        val species = speciesInOccurrence.species
        spannableBuilder.append(species.name, SpannableBuilder.Bold())

        if (!species.altName.isNullOrBlank()) {
            spannableBuilder.append("\n")
            spannableBuilder.append(species.altName)
        }

        val dateColor = ContextCompat.getColor(context, R.color.accent)
        // The pattern gives day.month.year with a 24-hour time to the second; the formatter uses
        // the device's default locale and is created on each call.
        @Suppress("SpellCheckingInspection") val dateFormat =
            SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

        speciesInOccurrence.observations.forEach { observation ->
            spannableBuilder.append("\n")
            spannableBuilder.append(dateFormat.format(observation.date), SpannableBuilder.Color(dateColor))

            if (observation.presence != null) {
                spannableBuilder.append("\n")
                spannableBuilder.append(Strings.presence(context, observation.presence))
            }

            if (observation.abundance != null) {
                spannableBuilder.append("\n")
                spannableBuilder.append(Strings.abundance(context, observation.abundance))
            }

            if (observation.control != null) {
                spannableBuilder.append("\n")
                // The control line is the localised label string, one space, then the control
                // value's text.
                spannableBuilder.append(context.getString(R.string.map_neophyte_occurrence_control))
                spannableBuilder.append(" ")
                spannableBuilder.append(Strings.control(context, observation.control))
            }
        }

        binding.text.text = spannableBuilder.spannable
    }

    /**
     * Declared as a fun interface, so callers can assign a Kotlin lambda.
     */
    fun interface OnAddClickListener {
        fun onAddClick()
    }
}
