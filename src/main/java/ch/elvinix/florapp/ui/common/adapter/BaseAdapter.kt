/*
 * Backs a list widget with an in-memory list, inflating every new row from one layout and caching
 * a subclass-made wrapper in the row's tag so recycled rows skip that work. updateItems swaps the
 * list and refreshes; getView reuses or inflates a row, hands it with its item to FlashManager,
 * then lets the subclass fill the wrapper.
 */
package ch.elvinix.florapp.ui.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ch.elvinix.florapp.util.FlashManager

abstract class BaseAdapter<W : Any, T : Any>(private val layoutId: Int) : android.widget.BaseAdapter() {

    private var items: List<T> = listOf()

    private val flashManager = FlashManager()

    fun updateItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): T {
        return items[index]
    }

    override fun getItemId(index: Int): Long {
        // Ids are positions, so an item's id changes whenever updateItems reorders the list.
        return index.toLong()
    }

    fun flashItem(item: T) {
        flashManager.add(item)
        notifyDataSetChanged()
    }

    override fun getView(index: Int, view: View?, parent: ViewGroup): View {
        val itemView = view ?: createView(parent)
        // The cast holds only because createView stored createWrapper's result as the tag.
        @Suppress("UNCHECKED_CAST")
        val wrapper = itemView.tag as W
        val item = getItem(index)
        flashManager.flash(item, itemView)
        populate(wrapper, item)
        return itemView
    }

    private fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        view.tag = createWrapper(view)
        return view
    }

    protected abstract fun createWrapper(view: View): W

    protected abstract fun populate(wrapper: W, item: T)

}
