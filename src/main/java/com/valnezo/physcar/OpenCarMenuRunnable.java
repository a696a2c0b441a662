/*
 * Runnable that, each time it runs, launches MenuChooseCarActivity from the MenuMainActivity it
 * holds.
 */
package com.valnezo.physcar;

import android.content.Intent;

final class OpenCarMenuRunnable implements Runnable {
    MenuMainActivity activity;

    OpenCarMenuRunnable(MenuMainActivity activity) {
        this.activity = activity;
    }
   
	public void run() {
		final Intent intent = new Intent(
				this.activity, MenuChooseCarActivity.class);
		this.activity.startActivity(intent);
	}
};
