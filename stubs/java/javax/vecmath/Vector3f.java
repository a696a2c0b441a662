// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

public class Vector3f extends Tuple3f {
	private static final long serialVersionUID = 1L;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		super(x, y, z);
	}

	public Vector3f(Tuple3f t) {
		super(t.x, t.y, t.z);
	}

	/** Length. */
	public float a() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Dot product. */
	public float a(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/** Angle to v in radians, 0 to pi. */
	public float b(Vector3f v) {
		double cos = a(v) / (a() * v.a());
		return (float) Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
	}
}
