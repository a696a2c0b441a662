// Stand-in for libphys's scene (Scene's native methods): keeps the scene XML's strings and the names of models and textures, draws nothing.
package com.valnezo.testhost;

import com.valnezo.phys.Scene;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Implements(Scene.class)
public class ShadowScene {
	/** Each <string name="KEY">VALUE</string> of the loaded scene. */
	final HashMap<String, String> strings = new HashMap<String, String>();
	public final HashSet<String> models = new HashSet<String>();
	public final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	public boolean skyBox;

	/**
	 * Robolectric runs this empty body in place of Scene's own static initializer, so none of
	 * Scene's static setup runs while this shadow is in use.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int initScene() {
		strings.clear();
		models.clear();
		textures.clear();
		return 0;
	}

	/** Reads the scene XML; only its string elements are kept. -1 when it isn't XML. */
	@Implementation
	protected int loadScene(byte[] data) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data)).getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				strings.put(e.getAttribute("name"), e.getTextContent().trim());
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation
	protected void addTextureId(String fileName, int textureId) {
		textures.put(fileName, textureId);
	}

	@Implementation
	protected void loadModel(String fileName, byte[] data) {
		models.add(fileName);
	}

	/** The scene's step; the car scene moves its cars here. */
	@Implementation
	protected int updateScene(float dt) {
		return 0;
	}

	@Implementation
	protected int renderScene() {
		return 0;
	}

	@Implementation
	protected int renderModel(String modelName) {
		return 0;
	}

	@Implementation
	protected void setSkyBoxEnabled(int enabled) {
		skyBox = enabled != 0;
	}

	@Implementation
	protected void smoothModelNormals(String modelName, float smoothFactor) {
	}
}
