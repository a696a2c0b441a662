/*
 * Adapter that serves the views already stored in HowToPlayActivity.pages, one per position,
 * reading the count from the activity on every call.
 */
package com.valnezo.physcar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the tutorial page layouts from pages as they are, without reusing convertView.
 */
public final class HowToPlayAdapter extends BaseAdapter {
    HowToPlayActivity activity;

	public HowToPlayAdapter(HowToPlayActivity activity) {
        this.activity = activity;
	}

	public final int getCount() {
		return activity.pages.size();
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
		// The cast assumes every entry in pages is a View; because convertView is ignored, the
		// same view object comes back for a position each time.
		return (View) activity.pages.get(position);
	}
}
