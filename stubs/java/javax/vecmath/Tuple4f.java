// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

import java.io.Serializable;

public abstract class Tuple4f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y, z, w;

	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/** Copies t. */
	public void a(Tuple4f t) {
		set(t.x, t.y, t.z, t.w);
	}
}
