/*
 * Base ListView adapter that holds a list of items and recycles row views. Each row keeps a
 * ListWrapper in its tag; the wrapper fills the row from an item. Subclasses supply createWrapper
 * and may override configureWrapper. A shared FlashManager briefly highlights any row whose item
 * was passed to flashItem.
 */
package ch.elvinix.florapp.ui.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ch.elvinix.florapp.util.FlashManager;

import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<T> extends android.widget.BaseAdapter {

    /**
     * Starts as an empty list so getCount and getItem work before updateItems is first called.
     */
    private List<T> mItems = Collections.emptyList();
    private final FlashManager mFlashManager = new FlashManager();
    private final int mLayoutId;

    public ListAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    public ListAdapter(int layoutId, List<T> items) {
        mLayoutId = layoutId;
        mItems = items;
    }

    public void updateItems(@NonNull List<T> items) {
        // Keeps the caller's list itself, not a copy.
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null instead of throwing for an out-of-range position; SurveysActivity relies on
        // this.
        return (position >= 0 && position < mItems.size()) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered.
        return position;
    }

    /**
     * Items are matched by equals and hashCode in a HashMap. The refresh lets the visible row for
     * the item start its flash in getView.
     */
    public void flashItem(@NonNull Object item) {
        mFlashManager.add(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListWrapper<T> wrapper;
        View wrapperView;

        // A new row is inflated and its wrapper stored in the tag; a recycled row must carry that
        // same wrapper, which the cast below relies on.
        if (convertView == null) {
            wrapperView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            wrapper = createWrapper(wrapperView);
            wrapperView.setTag(wrapper);
        } else {
            wrapperView = convertView;
            wrapper = (ListWrapper<T>) wrapperView.getTag();
        }

        // Runs on every bind, for new rows and recycled ones alike.
        configureWrapper(wrapper);

        T item = getItem(position);
        wrapper.populate(item, false);

        // Rows whose items were never passed to flashItem are left unchanged by flash.
        if (item != null) {
            mFlashManager.flash(item, wrapperView);
        }

        return wrapperView;
    }

    protected void configureWrapper(ListWrapper<T> wrapper) {
        // override when required
    }

    protected abstract ListWrapper<T> createWrapper(View wrapperView);

}
