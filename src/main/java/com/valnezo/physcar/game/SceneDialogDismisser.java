/*
 * Runnable that dismisses the activity's managed dialog with the given id. Any exception, such as
 * dismissing an id that was never shown, is swallowed.
 */
package com.valnezo.physcar.game;

final class SceneDialogDismisser implements Runnable
{
    final PhysCarScene scene;
    private final int dialogId;
    
    SceneDialogDismisser(final PhysCarScene scene, final int dialogId) {
        this.scene = scene;
        this.dialogId = dialogId;
    }
    
    @Override
    public final void run() {
        try {
            this.scene.activity.dismissDialog(this.dialogId);
        }
        catch (Exception ex) {}
    }
}
