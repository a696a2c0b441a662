/*
 * Runnable that sets the activity's waiting text to a "Connected players" heading followed by the
 * given HTML. TextUtils.concat keeps the styling spans produced by Html.fromHtml, and the update
 * is skipped when the view is null.
 */
package com.valnezo.physcar.game;

import android.text.Html;
import android.text.TextUtils;

final class ConnectedPlayersTextUpdate implements Runnable
{
    final PhysCarScene scene;
    private final String text;
    
    ConnectedPlayersTextUpdate(final PhysCarScene scene, final String text) {
        this.scene = scene;
        this.text = text;
    }
    
    @Override
    public final void run() {
        if (this.scene.activity.waitingText != null) {
            this.scene.activity.waitingText.setText(TextUtils.concat("Connected players: \n", Html.fromHtml(this.text)));
        }
    }
}
