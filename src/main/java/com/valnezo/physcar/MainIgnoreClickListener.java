/*
 * Dialog click handler for MainActivity whose onClick is empty, so a click runs no code of its
 * own.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainIgnoreClickListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainIgnoreClickListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
