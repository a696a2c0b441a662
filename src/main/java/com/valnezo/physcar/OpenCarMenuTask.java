/*
 * Runnable that starts MenuChooseCarActivity from its stored MenuMainActivity whenever it is run.
 */
package com.valnezo.physcar;

import android.content.Intent;

final class OpenCarMenuTask implements Runnable {
    MenuMainActivity activity;

    OpenCarMenuTask(MenuMainActivity activity) {
        this.activity = activity;
    }
   
	public void run() {
		final Intent intent = new Intent(this.activity, MenuChooseCarActivity.class);
		this.activity.startActivity(intent);
	}
};
