/*
 * Adapts a prebuilt list of views for an adapter-backed widget. Each position returns its stored
 * view as is, and the position itself serves as both item and id.
 */
package com.valnezo.physcar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class CarListAdapter extends BaseAdapter {
    MenuChooseCarActivity activity;
	int itemBackgroundResId;

	ArrayList items;

	public CarListAdapter(MenuChooseCarActivity activity, final Context c, final ArrayList v) {
        this.activity = activity;
		items = v;

		// Reads the first attribute of GalleryAttrs.galleryAttrs from the theme, falling back to 0
		// when unset; recycle releases the array.
		final TypedArray a = c.obtainStyledAttributes(GalleryAttrs.galleryAttrs);
		itemBackgroundResId = a.getResourceId(0, 0);
		a.recycle();
	}

	public final int getCount() {
		return items.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the stored view.
	 */
	public Object getItem(final int position) {
		return position;
	}

	public long getItemId(final int position) {
		return position;
	}

	/**
	 * convertView is never reused, so each position needs its own view in items.
	 */
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		return (View) items.get(position);
	}
}
