/*
 * Runnable that, when run, sets the activity's waiting text to a "Connected players" heading
 * followed by the given HTML passed through Html.fromHtml, and does nothing if that view is null.
 */
package com.valnezo.physcar.game;

import android.text.Html;

final class ConnectedPlayersTextRefresh implements Runnable
{
    final PhysCarScene scene;
    private final String text;
    
    ConnectedPlayersTextRefresh(final PhysCarScene scene, final String text) {
        this.scene = scene;
        this.text = text;
    }
    
    @Override
    public final void run() {
        if (this.scene.activity.waitingText != null) {
            this.scene.activity.waitingText.setText("Connected players: \n" + Html.fromHtml(this.text));
        }
    }
}
