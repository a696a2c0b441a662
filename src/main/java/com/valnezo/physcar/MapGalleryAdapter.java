/*
 * Adapter that serves the views already stored in MenuChooseMapActivity.mapItems, one per
 * position, reading the count from the activity on every call.
 */
package com.valnezo.physcar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the map views built in onResume from mapItems as they are, without reusing convertView.
 */
public final class MapGalleryAdapter extends BaseAdapter {
    MenuChooseMapActivity activity;

	public MapGalleryAdapter(MenuChooseMapActivity activity) {
        this.activity = activity;
	}

	public final int getCount() {
		return activity.mapItems.size();
	}

	/**
	 * Returns the position, not the item.
	 */
	public Object getItem(final int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// The cast assumes every entry in mapItems is a View; because convertView is ignored, the
		// same view object comes back for a position each time.
		return (View) activity.mapItems.get(position);
	}
}
