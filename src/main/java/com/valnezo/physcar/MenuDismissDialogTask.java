/*
 * Runnable that closes the activity's progress dialog and shows managed dialog 3. If dismissing
 * throws, dialog 3 is skipped and the exception is discarded.
 */
package com.valnezo.physcar;

final class MenuDismissDialogTask implements Runnable {
    MenuMainActivity activity;

    MenuDismissDialogTask(MenuMainActivity activity) {
        this.activity = activity;
    }

	public final void run() {
		try {
			activity.progressDialog.dismiss();
			activity.showDialog(3);
		} catch (final Exception e) {
		}
	}
}
