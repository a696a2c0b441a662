/*
 * Java front for the native "phys" library, which the static block loads before any native call
 * can run. The constructor sets activity first, because the Camera constructor reads it, then
 * creates the camera and calls initScene. Each update advances the camera before the native scene.
 * Scene and model data are read from streams into byte arrays and passed to native code in one
 * call.
 */
package com.valnezo.phys;

import com.valnezo.physcar.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Scene {
	static {
	   System.loadLibrary( "phys" );
	}
	
	private native int initScene();
	
	private native int loadScene(byte[] data);
	
	private native void addTextureId(String fileName, int textureId);
	private native void loadModel(String fileName, byte[] data);
	
	private native int updateScene(float dt);
	private native int renderScene();
	public native int renderModel(String modelName);
	public native void setSkyBoxEnabled(int enabled);
	public native void smoothModelNormals(String modelName, float smoothFactor);
	
	
	public MainActivity activity;
	public Camera camera;
	
	
	/**
	 * The GL handle is not used; drawing happens natively, and 0 is returned whatever renderScene
	 * reports.
	 */
	public int render(final GL10 gl) {
		renderScene();
		return 0;
	}
	
	public void update(float dt) {
		camera.update(dt);
		updateScene(dt);
	}
	
	public boolean rendering;
	private boolean paused;
	public Scene(MainActivity _activity) {
		activity = _activity;
		camera = new Camera(this);
		loaded = false;
		
		rendering = true;
		paused = false;
		initScene();
	}
	
	
	boolean loaded;
	
	
	protected final void loadModelFromStream(String fileName, InputStream stream) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1. If any exception is thrown, it is
			// caught below and loadModel is never called.
			int read = stream.read();
			while(read >= 0) {
				outStream.write(read);
				read = stream.read();
			}
			outStream.flush();
			byte[] outBytes = outStream.toByteArray();  
			loadModel(fileName, outBytes);
		} catch (Exception e) {
			
		}
	}
	protected final void addTexture(String textureName, int textureId) {

		addTextureId(textureName, textureId);
	}
	
	
	public final void loadSceneFromStream(InputStream stream) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int read = stream.read();
			while(read >= 0) {
				outStream.write(read);
				read = stream.read();
			}
			outStream.flush();
			byte[] bytes = outStream.toByteArray();  
			loadScene(bytes);
			
		} catch (Exception e) {
			
		}
		// This runs after the try block, so the sky box is enabled even when reading or loading
		// the scene failed.
		setSkyBoxEnabled(1);
	}
}
