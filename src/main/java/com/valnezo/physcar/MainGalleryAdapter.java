/*
 * Adapter that serves the views already stored in MenuMainActivity.menuItems, one per position,
 * reading the count from the activity on every call.
 */
package com.valnezo.physcar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the main menu's prebuilt text views from menuItems as they are, without reusing convertView.
 */
public final class MainGalleryAdapter extends BaseAdapter {
    MenuMainActivity activity;

	public MainGalleryAdapter(MenuMainActivity activity) {
        this.activity = activity;
	}

	public final int getCount() {
		return activity.menuItems.size();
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
		// The cast assumes every entry in menuItems is a View; because convertView is ignored, the
		// same view object comes back for a position each time.
		return (View) activity.menuItems.get(position);
	}
}
