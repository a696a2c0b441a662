/*
 * Runnable that asks the activity to show its managed dialog with the given id. Unlike the
 * dismisser, it catches no exceptions.
 */
package com.valnezo.physcar.game;

final class SceneDialogShower implements Runnable
{
    final PhysCarScene scene;
    private final int dialogId;
    
    SceneDialogShower(final PhysCarScene scene, final int dialogId) {
        this.scene = scene;
        this.dialogId = dialogId;
    }
    
    @Override
    public final void run() {
        this.scene.activity.showDialog(this.dialogId);
    }
}
