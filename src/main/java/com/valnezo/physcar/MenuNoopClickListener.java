/*
 * Dialog click handler for MenuMainActivity whose onClick body is empty, so a click runs no code
 * here.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MenuNoopClickListener implements DialogInterface.OnClickListener {
    MenuMainActivity activity;
    MenuNoopClickListener(MenuMainActivity activity) {
        this.activity = activity;
    }

	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
