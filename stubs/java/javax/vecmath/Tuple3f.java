// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

import java.io.Serializable;

public abstract class Tuple3f implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x, y, z;

	public Tuple3f() {
	}

	public Tuple3f(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Copies t. */
	public void a(Tuple3f t) {
		set(t.x, t.y, t.z);
	}

	/** Adds t. */
	public void b(Tuple3f t) {
		set(x + t.x, y + t.y, z + t.z);
	}

	/** Subtracts t. */
	public void c(Tuple3f t) {
		set(x - t.x, y - t.y, z - t.z);
	}

	/** Scales by s. */
	public void a(float s) {
		set(x * s, y * s, z * s);
	}

	/** Lowers each component above max to max. */
	public void b(float max) {
		set(Math.min(x, max), Math.min(y, max), Math.min(z, max));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
