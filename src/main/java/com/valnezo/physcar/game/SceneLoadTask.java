/*
 * Runnable that loads a race level for the scene's stored raceId. It loads scene assets with the
 * GL handle held by the activity's game object, then the level's scene XML, then cars, the local
 * car model, metadata and car height. It then reads the hosting flag from the given packet and,
 * unless the scene is finished, places the local car at its stored start position.
 */
package com.valnezo.physcar.game;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

import com.valnezo.bluetooth.Packet;
import com.valnezo.util.TextUtil;

final class SceneLoadTask implements Runnable
{
    final PhysCarScene scene;
    private final Packet config;
    
    SceneLoadTask(final PhysCarScene scene, final Packet config) {
        this.scene = scene;
        this.config = config;
    }
    
    @Override
    public final void run() {
        final GL10 gl = this.scene.activity.game.gl;
        this.scene.loadSceneAssets(gl);
        try {
            // On IOException the XML step is skipped and sceneLoaded is left unchanged, but
            // car setup below still runs.
            this.scene.loadSceneFromStream(this.scene.activity.getAssets().open("scenes/" + this.scene.raceId + "/scene.xml"));
            this.scene.sceneLoaded = true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        this.scene.initCars();
        // The model is chosen by carInfo.mId and playerSlot, so both must be set before this task
        // runs.
        this.scene.loadCarModel(this.scene.carInfo.mId, this.scene.playerSlot);
        this.scene.localPlayer.crashes = this.scene.playerSlot;
        this.scene.loadMetaData();
        this.scene.resetCarHeight();
        // The device hosts only when payload byte 2 equals 1. Non-hosts wait in dialog 3 for packet 16.
        this.scene.hosting = (this.config.payload[2] == 1);
        if (!this.scene.hosting) {
            this.scene.activity.runOnUiThread(new SceneDialogShower(this.scene, 3));
        }
        if (!this.scene.finished) {
            final Vector3f pos = new Vector3f();
            // For car id 2 the key is "carpos_2". The parsed vector moves the car, and a separate
            // copy becomes localPlayer.position.
            final Vector3f position = TextUtil.parseVector(this.scene.getString("carpos_" + this.scene.carInfo.mId));
            this.scene.setCarPosition(this.scene.carInfo.mId, position);
            this.scene.localPlayer.position = new Vector3f(position);
        }
    }
}
