/*
 * Supplies the ListView rows for scored habitat types, each showing a bold display id with the
 * name, the alt name, the score and an info button. createView inflates a row and stores a Wrapper
 * in its tag. getView reuses recycled rows and repopulates them through that Wrapper.
 * setHabitatTypes replaces the whole list and notifies the view to redraw.
 */
package ch.elvinix.florapp.ui.activity.habitatanalysis

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.HabitatAnalyzer.ScoredHabitatType
import ch.elvinix.florapp.util.extension.openUrlInBrowser

class ScoredHabitatTypeAdapter : BaseAdapter() {

    private var habitatTypes: List<ScoredHabitatType> = emptyList()

    fun setHabitatTypes(habitatTypes: List<ScoredHabitatType>) {
        this.habitatTypes = habitatTypes
        notifyDataSetChanged()
    }

    override fun getCount(): Int = habitatTypes.size

    override fun getItem(position: Int): ScoredHabitatType = habitatTypes[position]

    /**
     * Ids are simply positions, so they do not stay stable across calls to setHabitatTypes.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val view = convertView ?: createView(parent)
        // The tag is always a Wrapper, because every row view comes from createView.
        val wrapper = view.tag as Wrapper
        val scoredHabitatType = getItem(position)
        wrapper.populate(scoredHabitatType)
        return view
    }

    private fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.habitat_analysis_list_item, parent, false)
        view.tag = Wrapper(view)
        return view
    }

    private class Wrapper(view: View) {

        /**
         * Set by populate, so the click listener registered once in init acts on whichever item
         * the recycled row currently shows.
         */
        private lateinit var scoredHabitatType: ScoredHabitatType

        private val nameView: TextView = view.findViewById(R.id.name)
        private val altNameView: TextView = view.findViewById(R.id.alt_name)
        private val scoreView: TextView = view.findViewById(R.id.score)
        private val infoButton: ImageView = view.findViewById(R.id.info)

        init {
            infoButton.setOnClickListener { onInfoClick() }
        }

        fun populate(scoredHabitatType: ScoredHabitatType) {
            this.scoredHabitatType = scoredHabitatType
            val habitatType = scoredHabitatType.habitatType

            nameView.text =
                SpannableStringBuilder("${habitatType.displayId} ${habitatType.name}").apply {
                    // Bolds only the displayId characters. For example, with a displayId of
                    // "1.2.3" characters 0 to 4 become bold, while the space and the name stay
                    // plain.
                    setSpan(StyleSpan(Typeface.BOLD), 0, habitatType.displayId.length, 0)
                }
            altNameView.text = habitatType.altName
            scoreView.text = (scoredHabitatType.score).toString()
            // Hidden when there is no URL, so onInfoClick's null check only guards against that
            // case.
            infoButton.visibility =
                if (habitatType.infoUrl == null) View.GONE else View.VISIBLE
        }

        private fun onInfoClick() {
            scoredHabitatType.habitatType.infoUrl?.let { infoUrl ->
                (nameView.context as? Activity)?.openUrlInBrowser(infoUrl)
            }
        }
    }
}
