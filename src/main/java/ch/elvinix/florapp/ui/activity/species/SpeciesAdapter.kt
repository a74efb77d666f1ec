/*
 * Feeds a ListView with two sections in one run of positions: the recent species come first, then
 * all species. updateItems replaces both lists and puts the target species at the front of the
 * recent ones. getItem and getView map each position onto the right section. Rows are recycled,
 * and each row keeps a Wrapper in its tag. The Wrapper saves the row's default background and
 * colors when the row is first inflated, so a reused row can be reset before it is styled as
 * normal, recent or target.
 */
package ch.elvinix.florapp.ui.activity.species

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SpeciesListItemBinding
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.util.extension.openUrlInBrowser

/**
 * withReference decides whether each row may show the species' reference name.
 */
internal class SpeciesAdapter(private val withReference: Boolean) : BaseAdapter() {

    private var allSpecies = emptyList<Species>()
    private var recentSpecies = emptyList<Species>()
    private var targetSpecies: Species? = null

    fun updateItems(
        allSpecies: List<Species>,
        recentSpecies: List<Species>,
        targetSpecies: Species?
    ) {
        this.allSpecies = allSpecies
        this.targetSpecies = targetSpecies
        // The target species is always listed first among the recent species
        this.recentSpecies = if (targetSpecies != null) {
            listOf(targetSpecies) + (recentSpecies - targetSpecies)
        } else {
            recentSpecies
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // A species can show up twice, once in each section, because allSpecies is not filtered
        // against the recent list.
        return recentSpecies.size + allSpecies.size
    }

    /**
     * Example: with 2 recent species, position 1 returns recentSpecies[1] and position 5 returns
     * allSpecies[3].
     */
    override fun getItem(position: Int): Species {
        return if (position < recentSpecies.size) {
            recentSpecies[position]
        } else {
            allSpecies[position - recentSpecies.size]
        }
    }

    /**
     * The id is just the position, so it changes whenever the lists change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A Wrapper is only made in createView, so any convertView passed in must come from this
        // adapter.
        val view = convertView ?: createView(parent)
        val wrapper = view.tag as Wrapper
        val species = getItem(position)
        var type = Wrapper.SpeciesType.NORMAL
        // Only rows in the recent section can be RECENT or TARGET. The target found again in the
        // all-species section is drawn as NORMAL. The match uses equals.
        if (position < recentSpecies.size) {
            type = Wrapper.SpeciesType.RECENT
            if (species == targetSpecies) {
                type = Wrapper.SpeciesType.TARGET
            }
        }
        wrapper.populate(species, type)
        return view
    }

    private fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.species_list_item, parent, false)
            .apply { tag = Wrapper(this, withReference) }
    }

    private class Wrapper(
        view: View,
        private val withReference: Boolean
    ) {

        enum class SpeciesType {
            NORMAL,
            RECENT,
            TARGET
        }

        /**
         * binding is initialized before the init block below, so the click listener can be
         * attached there.
         */
        private val binding = SpeciesListItemBinding.bind(view)

        init {
            binding.info.setOnClickListener { onInfoClick() }
        }

        /**
         * Captured right after inflation, before populate changes anything, so the NORMAL case can
         * undo the styling of a reused RECENT or TARGET row.
         */
        private val defaultBackground = view.background
        private val defaultNameColor = binding.name.currentTextColor
        private val defaultStatusColor = binding.status.currentTextColor
        private val emphasizedColor = ContextCompat.getColor(view.context, R.color.emphasized)
        private val targetColor = ContextCompat.getColor(view.context, R.color.target)
        /**
         * Set on every populate, so onInfoClick opens the URL of the species the row shows at that
         * moment.
         */
        private lateinit var species: Species

        fun populate(species: Species, type: SpeciesType) {
            this.species = species

            binding.thumbnail.species = species

            binding.name.text = species.name
            binding.altName.text = species.altName
            binding.altName.visibility = if (species.altName != null) View.VISIBLE else View.GONE
            binding.reference.text = species.reference?.name
            binding.reference.visibility =
                if (withReference && species.reference != null) View.VISIBLE else View.GONE
            binding.status.text = species.presenceStatus?.name
            binding.status.visibility = if (species.presenceStatus != null) View.VISIBLE else View.GONE
            binding.info.visibility = if (species.infoUrl == null) View.GONE else View.VISIBLE

            when (type) {
                SpeciesType.NORMAL -> {
                    binding.root.background = defaultBackground
                    binding.name.setTextColor(defaultNameColor)
                }
                SpeciesType.RECENT -> {
                    binding.root.setBackgroundResource(R.drawable.emphasized_background)
                    binding.name.setTextColor(emphasizedColor)
                }
                SpeciesType.TARGET -> {
                    binding.root.setBackgroundResource(R.drawable.target_background)
                    binding.name.setTextColor(targetColor)
                }
            }

            // Status and info icon are emphasized only in the invasive flavor and only for
            // invasive neophytes. The else branch resets both, because a reused row may still
            // carry the emphasized colors.
            if (Flavor.isInvasivApp && species.invasiveNeophyte) {
                binding.status.setTextColor(emphasizedColor)
                binding.info.imageTintList = ColorStateList.valueOf(emphasizedColor)
            } else {
                binding.status.setTextColor(defaultStatusColor)
                binding.info.imageTintList = null
            }

            ViewUtils.forceLayout(binding.root)
        }

        /**
         * Does nothing if the species has no infoUrl or if the row's context is not an Activity.
         */
        private fun onInfoClick() {
            species.infoUrl?.let { infoUrl ->
                (binding.root.context as? Activity)?.let { activity -> activity.openUrlInBrowser(infoUrl) }
            }
        }

    }

}
