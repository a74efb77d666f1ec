/*
 * Supplies a ListView with one row per tracklog and turns each row's popup menu into one of four
 * callbacks set by the owner. Assigning tracklogs notifies the list. getView reuses convertView
 * and its Wrapper tag, so each row's child views are looked up once and rebound through populate.
 * Wrapper remembers the last bound tracklog, so a menu opened on a recycled row acts on the row's
 * current item.
 */
package ch.elvinix.florapp.ui.activity.tracklogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.util.extension.dateOnly
import ch.elvinix.florapp.util.extension.formatCompact

class TracklogsAdapter : BaseAdapter() {

    /**
     * The setter calls notifyDataSetChanged, so only assigning a new list refreshes the rows.
     */
    var tracklogs: List<Tracklog> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * All four callbacks default to no-ops, so menu picks before the owner wires them do nothing.
     */
    var onEdit: (Tracklog) -> Unit = {}

    var onShow: (Tracklog) -> Unit = {}

    var onExport: (Tracklog) -> Unit = {}

    var onDelete: (Tracklog) -> Unit = {}

    override fun getCount(): Int {
        return tracklogs.size
    }

    override fun getItem(position: Int): Tracklog {
        return tracklogs[position]
    }

    /**
     * The id is the position, so it is not stable when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Any convertView was built by createView, so its tag is always a Wrapper.
        val view = convertView ?: this.createView(parent)
        val wrapper = view.tag as Wrapper
        wrapper.populate(getItem(position))
        return view
    }

    private fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.tracklogs_list_item, parent, false)
        view.tag = Wrapper(view, this::onMenu)
        return view
    }

    private class Wrapper(private val view: View, private val onMenu: (Int, Tracklog) -> Unit) {
        private val nameView = view.findViewById<TextView>(R.id.name)
        private val dateView = view.findViewById<TextView>(R.id.date)
        private val doNotShareView = view.findViewById<TextView>(R.id.do_not_share)
        private val shareView = view.findViewById<TextView>(R.id.share)
        private val sharedView = view.findViewById<TextView>(R.id.shared)
        private val activeView = view.findViewById<TextView>(R.id.active)
        private val menuView = view.findViewById<ImageView>(R.id.menu)
        private val menuAnchorView = view.findViewById<View>(R.id.anchor)

        /**
         * Set by populate, which getView calls before returning the row, so a menu click always
         * finds a tracklog.
         */
        private lateinit var tracklog: Tracklog

        init {
            menuView.setOnClickListener { onMenuClick() }
        }

        fun populate(tracklog: Tracklog) {
            this.tracklog = tracklog

            val start = tracklog.start.formatCompact()
            // If start and end fall on the same day, only the compact start is shown. If they fall
            // on different days, it shows "start – end".
            val date = when (tracklog.start.dateOnly != tracklog.end.dateOnly) {
                true -> start + " – " + tracklog.end.formatCompact()
                false -> start
            }

            nameView.text = tracklog.name
            dateView.text = date
            // Exactly one share label is visible: "share" for shared but not synchronized,
            // "shared" for shared and synchronized, and "do not share" when share is false.
            shareView.visibility = if (tracklog.share && !tracklog.synchronized) View.VISIBLE else View.GONE
            sharedView.visibility = if (tracklog.share && tracklog.synchronized) View.VISIBLE else View.GONE
            doNotShareView.visibility = if (!tracklog.share) View.VISIBLE else View.GONE
            // The active label is shown while the tracklog is not closed.
            activeView.visibility = if (tracklog.closed) View.GONE else View.VISIBLE

            ViewUtils.forceLayout(view)
        }

        private fun onMenuClick() {
            val menu = PopupMenu(view.context, menuAnchorView)
            menu.menuInflater.inflate(R.menu.tracklogs, menu.menu)
            // The listener returns true for every item, consuming the click, and a null item is
            // ignored.
            menu.setOnMenuItemClickListener {
                it?.let { onMenu(it.itemId, tracklog) }
                true
            }
            menu.show()
        }
    }

    /**
     * Ids other than the four menu items are ignored.
     */
    private fun onMenu(id: Int, tracklog: Tracklog) {
        when (id) {
            R.id.edit -> onEdit(tracklog)
            R.id.show -> onShow(tracklog)
            R.id.export -> onExport(tracklog)
            R.id.delete -> onDelete(tracklog)
        }
    }
}
