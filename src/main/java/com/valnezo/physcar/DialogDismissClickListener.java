/*
 * Click handler that dismisses managed dialog 6 through the activity, then dismisses its own
 * dialog directly.
 */
package com.valnezo.physcar;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    private final Dialog dialog;
    MenuMainActivity activity;

    DialogDismissClickListener(MenuMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    public final void onClick(final View v) {
        activity.dismissDialog(6);
        dialog.dismiss();
    }
}
