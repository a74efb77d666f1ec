/*
 * Binds Observation items to survey list rows and shows or hides each optional field according to
 * a SurveyObservationsSettings object and the build flavor. The adapter passes its current
 * settings and dominance click handler into each Wrapper in createWrapper, and each Wrapper keeps
 * those values for its lifetime. A handler set later therefore reaches only wrappers created
 * afterwards. Assigning new settings triggers a full notifyDataSetChanged. populate shows editable
 * observations with a tappable dominance field and read-only ones with a plain value. Aggregation
 * and vitality labels mirror the visibility of their value views.
 */
package ch.elvinix.florapp.ui.activity.surveyobservations

import android.view.View
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SurveyObservationsListItemBinding
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper
import ch.elvinix.florapp.util.Strings
import ch.elvinix.florapp.util.extension.formatCompact

class SurveyObservationsAdapter
: ListAdapter<Observation>(R.layout.survey_observations_list_item) {
    // Read only when a Wrapper is created, so it should be set before rows are built.
    private var onDominanceClick: ((Observation) -> Unit)? = null

    var settings = SurveyObservationsSettings()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view, settings, onDominanceClick)
    }

    fun setOnDominanceClick(block: ((Observation) -> Unit)?) {
        onDominanceClick = block
    }

    class Wrapper(view: View,
                  private val settings: SurveyObservationsSettings,
                  private val onDominanceClick: ((Observation) -> Unit)?)
        : ListWrapper<Observation>(view) {
        /**
         * Assigned in populate. The dominance click listener reads it, so populate must run before
         * a click is handled.
         */
        private lateinit var observation: Observation

        private val binding = SurveyObservationsListItemBinding.bind(view)

        /**
         * Captured once from the inflated layout, so a recycled row that lost its emphasis gets
         * its original colour back.
         */
        private val defaultTextColor = binding.status.currentTextColor
        private val emphasizedTextColor = ContextCompat.getColor(
                binding.root.context, R.color.emphasized)

        init {
            binding.dominance.setOnClickListener {
                onDominanceClick?.invoke(observation)
            }
        }

        override fun populate(observation: Observation, isExpanded: Boolean) {
            super.populate(observation, isExpanded)
            this.observation = observation

            val isInvasivApp = Flavor.isInvasivApp
            // Emphasis applies only in the InvasivApp flavor and only to species flagged as
            // invasive neophytes.
            val emphasizeStatus = (isInvasivApp && observation.species.invasiveNeophyte)

            binding.thumbnail.species = observation.species
            binding.originalSpecies.apply {
                this.text = this@Wrapper.observation.originalSpecies
                visibility =
                        if (this@Wrapper.observation.originalSpecies != null) View.VISIBLE
                        else View.GONE
            }
            // The species name is coloured according to the observation's certainty.
            binding.name.text = DisplayLogic.coloredSpeciesName(context.resources,
                    observation.speciesName, observation.certainty)
            binding.altName.apply {
                val altName = observation.species.altName
                text = altName
                visibility =
                        if (settings.showAltName && !altName.isNullOrBlank()) View.VISIBLE
                        else View.GONE
            }
            binding.reference.apply {
                text = observation.species.reference?.name
                // The reference line needs all three conditions: FlorApp flavor, the setting
                // enabled and a non-null reference name.
                visibility =
                        if (Flavor.isFlorApp &&
                                settings.showReference &&
                                observation.species.reference?.name != null) View.VISIBLE
                        else View.GONE
            }
            binding.status.apply {
                text = observation.species.presenceStatus?.name
                setTextColor(if (emphasizeStatus) emphasizedTextColor else defaultTextColor)
                visibility =
                        if (observation.species.presenceStatus != null) View.VISIBLE
                        else View.GONE
            }
            binding.layer.apply {
                text = observation.stratum?.let { Strings.stratum(this@Wrapper.context, it) }
                visibility =
                        if (settings.showStratum && observation.stratum != null) View.VISIBLE
                        else View.GONE
            }
            // Editable rows always get a label in the dominance field. Absolute dominance is shown
            // with a "%" suffix first, then the dominance code, then a dash, so there is always
            // something to tap when the field is visible. Read-only rows use the plain value view
            // instead.
            if (observation.canEdit) {
                binding.dominance.apply {
                    text = observation.absoluteDominance?.formatCompact(suffix = "%")
                            ?: observation.dominance?.code ?: "–"
                    visibility =
                            if (settings.showDominance &&
                                    (observation.canViewDominance || observation.canViewDominanceAbsolute))
                                View.VISIBLE
                            else
                                View.GONE
                }
                binding.dominanceValue.visibility = View.GONE
            } else {
                binding.dominanceValue.apply {
                    // Without a fallback, the text may be null. A TextView stores null as empty
                    // text, so the blank check below hides the view.
                    text = observation.absoluteDominance?.formatCompact(suffix = "%")
                            ?: observation.dominance?.code
                    visibility =
                            if (settings.showDominance && text.isNotBlank())
                                View.VISIBLE
                            else
                                View.GONE
                }
                binding.dominance.visibility = View.GONE
            }
            binding.aggregationValue.apply {
                text = observation.aggregation?.code
                visibility =
                        if (settings.showAggregation && observation.aggregation != null)
                            View.VISIBLE
                        else
                            View.GONE
            }
            // The aggregation label is shown only when its value is, so a caption never appears
            // without a value beside it.
            binding.aggregation.visibility =
                    if (binding.aggregationValue.visibility == View.VISIBLE) View.VISIBLE
                    else View.GONE
            binding.vitalityValue.apply {
                text = observation.vitality?.code
                visibility =
                        if (settings.showVitality && observation.vitality != null) View.VISIBLE
                        else View.GONE
            }
            // The vitality label follows the same rule as the aggregation label.
            binding.vitality.visibility =
                    if (binding.vitalityValue.visibility == View.VISIBLE)
                        View.VISIBLE
                    else
                        View.GONE
        }
    }
}
