// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

/** A point. */
public class c extends Tuple3f {
	private static final long serialVersionUID = 1L;

	public c() {
	}

	public c(float x, float y, float z) {
		super(x, y, z);
	}

	public c(Tuple3f t) {
		super(t.x, t.y, t.z);
	}

	/** Distance to p. */
	public float a(c p) {
		float dx = x - p.x, dy = y - p.y, dz = z - p.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public void a(float x, float y, float z) {
		set(x, y, z);
	}
}
