package com.pelleza.ytly.view.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based adapter; observers registered here are notified when the data changes.
 */
public interface WheelViewAdapter {

	// Gets items count
	public abstract int getItemsCount();

	/**
	 * convertView may be reused; the returned View is what the wheel shows at index.
	 */
	public abstract View getItem(int index, View convertView, ViewGroup parent);

	// Get a View that displays the empty item view
	public abstract View getEmptyItem(View convertView, ViewGroup parent);

	// Register an observer that is called when changes happen to the data used by this adapter
	public abstract void registerDataSetObserver(DataSetObserver observer);

	// Unregister an observer that has previously been registered with this adapter
	public abstract void unregisterDataSetObserver(DataSetObserver observer);

}
