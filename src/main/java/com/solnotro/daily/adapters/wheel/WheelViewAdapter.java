package com.solnotro.daily.adapters.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface. Implementations should return views as data for wheel
 */
public interface WheelViewAdapter {

    /**
     * Returns view for specified item
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return item view or empty view if index is out of bounds
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns count of items
     * @return the count of wheel items、
     * 当前有多少个可选的Item
     */
    int getItemsCount();

    /**
     * Returns view for empty item
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return empty item view、
     * 获取一个空的View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
