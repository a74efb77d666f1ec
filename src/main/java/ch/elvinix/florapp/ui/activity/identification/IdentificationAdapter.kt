/*
 * Binds each IdentificationViewModel.SpeciesVM to a row of the identification list. BaseAdapter
 * creates one Wrapper per row view through createWrapper and hands it each item in populate. The
 * Wrapper keeps the row binding and two text colors, and sets text, visibility and color for every
 * field on every call. That matters because a row view can be reused for a different species.
 */
package ch.elvinix.florapp.ui.activity.identification

import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.IdentificationListItemBinding
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter
import ch.elvinix.florapp.util.extension.formatCompact

class IdentificationAdapter : BaseAdapter<IdentificationAdapter.Wrapper, IdentificationViewModel.SpeciesVM>(R.layout.identification_list_item) {
    override fun createWrapper(view: View): Wrapper = Wrapper(view)

    override fun populate(wrapper: Wrapper, vm: IdentificationViewModel.SpeciesVM) {
        wrapper.populate(vm)
    }

    class Wrapper(view: View) {
        private val binding = IdentificationListItemBinding.bind(view)

        /**
         * This is captured when the Wrapper is built, before populate changes any color, so it
         * holds the layout's own color and can restore it on a reused row.
         */
        private val defaultTextColor = binding.status.currentTextColor
        private val emphasizedTextColor = ContextCompat.getColor(binding.root.context, R.color.emphasized)

        fun populate(vm: IdentificationViewModel.SpeciesVM) {
            // The status is emphasized only in the invasive-plant flavor, and only for species
            // flagged as invasive neophytes.
            val showInvasiv = Flavor.isInvasivApp && vm.species.invasiveNeophyte

            binding.thumbnail.species = vm.species
            binding.name.text = vm.name
            binding.altName.text = vm.altName
            binding.altName.visibility = if (vm.altName != null) View.VISIBLE else View.GONE

            val status = vm.species.presenceStatus
            binding.status.text = status?.name
            // Both branches set a color so a reused row that was emphasized goes back to normal.
            binding.status.setTextColor(if (showInvasiv) emphasizedTextColor else defaultTextColor)
            binding.status.visibility = if (status != null) View.VISIBLE else View.GONE

            binding.hint.text = vm.hint
            binding.hint.visibility = if (vm.hint != null) View.VISIBLE else View.GONE
            // A hint for a target species uses the target color; any other hint uses the accent
            // color.
            binding.hint.setTextColor(hintColor(vm.target))

            binding.scoreImage.score = vm.probability
            // The score widgets are still filled when hidden, and showProbability alone decides
            // whether they appear.
            binding.scoreImage.visibility = if (vm.showProbability) View.VISIBLE else View.GONE
            binding.score.text = vm.probability.formatCompact("%")
            binding.score.visibility = if (vm.showProbability) View.VISIBLE else View.GONE
        }

        private fun hintColor(target: Boolean): Int =
            if (target) ResourcesCompat.getColor(binding.root.resources, R.color.target, null)
            else ResourcesCompat.getColor(binding.root.resources, R.color.accent, null)
    }
}
