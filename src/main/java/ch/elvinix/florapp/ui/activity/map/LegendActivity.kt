/*
 * Builds a scrolling legend screen from a fixed, static list of groups, each an optional heading
 * followed by icon-and-text rows. onCreate inflates the layout and then walks the groups in order,
 * inflating a title view and item views straight into the container. Only the neophyte group
 * depends on the build flavor. The up arrow in the action bar is routed to the normal back
 * handling.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.LegendActivityBinding
import ch.elvinix.florapp.databinding.LegendItemBinding
import ch.elvinix.florapp.databinding.LegendTitleBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.util.extension.toPx
import kotlin.math.roundToInt

class LegendActivity : BaseActivity() {

    companion object {
        /**
         * The list is built once, on first use of the companion. listOfNotNull drops the neophyte
         * group when Flavor.isInvasivApp is false, so that flavor shows two groups instead of
         * three. The two known-place widths are also converted with toPx at that moment.
         */
        private val groups = listOfNotNull(
            Group(
                null,
                listOf(
                    Item(R.drawable.observation_marker, R.string.legend_observation),
                    Item(R.drawable.survey_marker, R.string.legend_survey),
                    Item(R.drawable.active_marker, R.string.legend_active),
                    Item(R.drawable.marker, R.string.legend_change_position),
                    Item(R.drawable.observation_cluster, R.string.legend_observation_cluster),
                    Item(R.drawable.presence, R.string.legend_presence),
                    Item(R.drawable.occurrence_square, R.string.legend_occurrence)
                )
            ),
            Group(
                R.string.legend_missions_title,
                listOf(
                    Item(R.drawable.mission_marker_available, R.string.legend_mission),
                    Item(R.drawable.flash_inventory_marker_not_started, R.string.legend_flash_inventory),
                    Item(R.drawable.mission_cluster, R.string.legend_mission_cluster),
                    Item(R.drawable.perimeter, R.string.legend_perimeter),
                    Item(R.drawable.flash_inventory_perimeter, R.string.legend_flash_inventory_perimeter),
                    Item(R.drawable.known_place, R.string.legend_known_place, 24.toPx()),
                    Item(R.drawable.known_place_selected, R.string.legend_selected_known_place, 24.toPx())
                )
            ),
            if (Flavor.isInvasivApp)
                Group(
                    R.string.legend_neophytes_title,
                    listOf(
                        Item(R.drawable.report_none, R.string.legend_none),
                        Item(R.drawable.report_observations, R.string.legend_observations),
                        Item(R.drawable.report_control, R.string.legend_control),
                        Item(R.drawable.report_stable_or_increasing, R.string.legend_stable_or_increasing),
                        Item(R.drawable.report_decreasing, R.string.legend_decreasing),
                        Item(R.drawable.report_eradicated, R.string.legend_eradicated),
                        Item(R.drawable.report_mixed, R.string.legend_mixed)
                    )
                )
            else
                null
        )

        fun intent(context: Context): Intent {
            return Intent(context, LegendActivity::class.java)
        }

        /**
         * A null titleId means the group is rendered without a heading, as for the first group.
         */
        class Group(
            @StringRes val titleId: Int?,
            val items: List<Item>
        )

        /**
         * width, when set, overrides the icon's layout width after being rounded to whole pixels.
         * When it is null, the icon keeps its width from the layout.
         */
        class Item(
            @DrawableRes val imageId: Int,
            @StringRes val textId: Int,
            val width: Float? = null
        )
    }

    private lateinit var binding: LegendActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LegendActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        addItems()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves exactly like the system back button, including any
                // registered back callbacks.
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else ->
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rows are appended in list order, so the group order and item order here are the on-screen
     * order.
     */
    private fun addItems() {
        for (group in groups) {
            group.titleId?.let {
                addTitle(it)
            }
            for (item in group.items) {
                // Fractional pixel widths are rounded to the nearest integer, e.g. 62.6 becomes 63
                // and 62.4 becomes 62.
                addItem(item.imageId, item.textId, item.width?.roundToInt())
            }
        }
    }

    private fun addTitle(@StringRes text: Int) {
        val layoutInflater = LayoutInflater.from(this)
        // attachToParent is true, so the inflated view is added to the container immediately and
        // needs no separate addView call.
        val titleBinding = LegendTitleBinding.inflate(layoutInflater, binding.container, true)
        titleBinding.root.setText(text)
    }

    private fun addItem(@DrawableRes image: Int, @StringRes text: Int, width: Int?) {
        val layoutInflater = LayoutInflater.from(this)
        val itemBinding = LegendItemBinding.inflate(layoutInflater, binding.container, true)
        itemBinding.icon.setImageResource(image)
        itemBinding.text.setText(text)

        // This runs inside onCreate before the first layout pass, so changing the width field
        // directly is picked up without requesting a new layout.
        if (width != null) {
            itemBinding.icon.layoutParams.width = width
        }
    }
}
