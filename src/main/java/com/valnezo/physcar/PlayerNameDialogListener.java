/*
 * Saves the name typed in the dialog's text box as player_name in the default shared preferences.
 * It then closes the name dialog both as managed dialog 5 and directly, and shows managed dialog
 * 6.
 */
package com.valnezo.physcar;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

final class PlayerNameDialogListener implements View.OnClickListener {
    
    private final View rootView;
    private final Dialog dialog;
    MenuMainActivity activity;

    PlayerNameDialogListener(MenuMainActivity activity, View rootView, Dialog dialog) {
        this.activity = activity;
        this.rootView = rootView;
        this.dialog = dialog;
    }
    
    public final void onClick(final View v) {
        final EditText editText = (EditText) rootView
            .findViewById(R.id.dialogNameTextBox);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("player_name", editText.getText().toString());
        // commit writes synchronously, so the name is stored before dialog 6 opens.
        editor.commit();
        // Each dismissal has its own catch, so a failure in one, such as dialog 5 never having
        // been shown, still lets the other dismissal and showDialog run.
        try {
            activity.dismissDialog(5);
        } catch(Exception e) {
            
        }
        try {
            dialog.dismiss();
        }
        catch(Exception e) {}
        activity.showDialog(6);
    }
}
