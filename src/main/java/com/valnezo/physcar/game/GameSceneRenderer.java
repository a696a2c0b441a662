/*
 * Renderer for the race scene. On surface creation it stores the GL handle, loads general assets,
 * reads the car slot and level from the launching intent's extras, then loads that level's scene
 * assets and, only the first time, its scene XML. Drawing is passed unchanged to the base
 * renderer.
 */
package com.valnezo.physcar.game;

import com.valnezo.physcar.MainActivity;
import com.valnezo.physcar.PhysCarRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameSceneRenderer extends PhysCarRenderer
{
    public GameSceneRenderer(final MainActivity mainActivity) {
        super(mainActivity);
    }
    
    @Override
    public final void onDrawFrame(final GL10 gl10) {
        super.onDrawFrame(gl10);
    }
    
    @Override
    public final void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
        this.gl = gl10;
        super.onSurfaceCreated(gl10, eglConfig);
        this.scene.loadAssets(gl10);
        this.scene.playerSlot = this.activity.getIntent().getExtras().getInt("myCar");
        try {
            Thread.sleep(100L);
            // The level number is both the raceId and the asset folder, so level 2 reads
            // scenes/2/scene.xml.
            final int level = this.activity.getIntent().getExtras().getInt("level");
            this.scene.raceId = level;
            // Scene assets are loaded on every surface creation, even when the XML step below is
            // skipped.
            this.scene.loadSceneAssets(gl10);
            // The scene XML is parsed at most once. After this block sceneLoaded is true, so a
            // later surface creation skips it.
            if (!this.scene.sceneLoaded) {
                this.scene.loadSceneFromStream(this.activity.getAssets().open("scenes/" + level + "/scene.xml"));
            }
            this.scene.sceneLoaded = true;
        }
        catch (Exception ex) {}
    }
}
