/*
 * Dialog click handler holding a MainActivity; its onClick body is empty, so a click runs no code
 * here.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainDismissClickListener implements DialogInterface.OnClickListener {
    MainActivity activity;
    MainDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
