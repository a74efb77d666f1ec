/*
 * Backs a ListView of habitat types, where a null entry stands for an "undefined" choice. getView
 * reuses a recycled row or inflates a new one. Each row keeps a Wrapper in its tag, which binds
 * the row's views and remembers the habitat type it currently shows. The Wrapper's info button
 * opens that type's infoUrl in a browser, but only when the row's context is an Activity.
 */
package ch.elvinix.florapp.ui.activity.habitattypes

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.HabitatTypeListItemBinding
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.util.extension.openUrlInBrowser

class HabitatTypeAdapter : BaseAdapter() {

    /**
     * Replaced as a whole by updateItems, and positions index straight into it.
     */
    private var items = listOf<HabitatType?>()

    fun updateItems(items: List<HabitatType?>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount() =
            items.size

    /**
     * Returns null for the undefined entry, so callers must treat the item as HabitatType?.
     */
    override fun getItem(position: Int) =
            items[position]

    /**
     * A recycled view already carries its Wrapper in the tag from createView, so only fresh views
     * are inflated and bound.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup) =
            (view ?: createView(parent)).also { view ->
                (view.tag as Wrapper).populate(getItem(position))
            }

    /**
     * Inflated with attachToRoot false, because the ListView adds the row itself.
     */
    private fun createView(parent: ViewGroup) =
            LayoutInflater.from(parent.context).inflate(R.layout.habitat_type_list_item, parent, false).also { view ->
                view.tag = Wrapper(view)
            }

    /**
     * IDs are just positions, so the same ID can mean a different item after updateItems.
     */
    override fun getItemId(position: Int) =
            position.toLong()

    private class Wrapper(view: View) {

        // Updated on every populate, so a reused row's info click uses the item it now shows
        // rather than an earlier one.
        private var habitatType: HabitatType? = null
        private val binding = HabitatTypeListItemBinding.bind(view)

        init {
            binding.info.setOnClickListener { onInfoClick() }
        }

        fun populate(habitatType: HabitatType?) {
            this.habitatType = habitatType
            if (habitatType != null) {
                binding.name.text = SpannableStringBuilder("${habitatType.displayId} ${habitatType.name}").apply {
                    // Only the display id is bold: for "3.1" and "Fen" the text is "3.1 Fen", and
                    // the span covers indices 0 to 3.
                    setSpan(StyleSpan(Typeface.BOLD), 0, habitatType.displayId.length, 0)
                }
                binding.altName.text = habitatType.altName
                // A blank alternate name hides the line rather than leaving an empty gap.
                binding.altName.visibility = if (habitatType.altName.isNotBlank()) View.VISIBLE else View.GONE
                binding.info.visibility = if (habitatType.infoUrl != null) View.VISIBLE else View.GONE
            } else {
                binding.name.setText(R.string.undefined)
                binding.altName.visibility = View.GONE
                binding.info.visibility = View.GONE
            }
        }

        private fun onInfoClick() {
            habitatType?.infoUrl?.let { infoUrl ->
                val context = binding.root.context
                // openUrlInBrowser is called on an Activity, so a row whose context is not an
                // Activity ignores the click.
                if (context is Activity) {
                    context.openUrlInBrowser(infoUrl)
                }
            }
        }

    }

}
