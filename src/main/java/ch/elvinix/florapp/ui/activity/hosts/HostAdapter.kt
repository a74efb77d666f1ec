/*
 * Renders hosts as one-line list rows. The wrapper hides the layout's second text view once at
 * creation and fills the first one in each populate call.
 */
package ch.elvinix.florapp.ui.activity.hosts

import android.view.View
import android.widget.TextView

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class HostAdapter : ListAdapter<Host?>(R.layout.list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<Host?>(view) {

        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).visibility = View.GONE
        }

        override fun populate(host: Host?, selected: Boolean) {
            // A null host is the leading "undefined" choice, so it shows that string instead of a
            // name.
            if (host != null) {
                nameView.text = host.name
            } else {
                nameView.setText(R.string.undefined)
            }
        }

    }

}
