/*
 * Click handler that first dismisses managed dialog 7 through the MenuMainActivity and then
 * dismisses the Dialog instance it was given.
 */
package com.valnezo.physcar;

import android.app.Dialog;
import android.view.View;

final class BilliardsPromoClickListener implements View.OnClickListener {
    private final Dialog dialog;
    MenuMainActivity activity;

    BilliardsPromoClickListener(MenuMainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    /**
     * Closes both the managed dialog 7 and the given Dialog instance.
     */
    public final void onClick(final View v) {
        activity.dismissDialog(7);
        dialog.dismiss();
    }
}
