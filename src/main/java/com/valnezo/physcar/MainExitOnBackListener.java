/*
 * Cancel handler that finishes the MainActivity it was built with whenever the dialog is canceled.
 */
package com.valnezo.physcar;

import android.content.DialogInterface;

final class MainExitOnBackListener implements DialogInterface.OnCancelListener {
    MainActivity activity;
    MainExitOnBackListener(MainActivity activity) {
        this.activity = activity;
    }
	public final void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
