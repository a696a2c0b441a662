// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

public class Quat4f extends Tuple4f {
	private static final long serialVersionUID = 1L;

	public Quat4f() {
	}

	/** Rotation of angle radians about the x axis (0 gives no rotation). */
	public Quat4f(float angle) {
		set((float) Math.sin(angle * 0.5f), 0, 0, (float) Math.cos(angle * 0.5f));
	}

	public Quat4f(Tuple4f t) {
		a(t);
	}

	/** Inverse. */
	public void a() {
		float n = x * x + y * y + z * z + w * w;
		set(-x / n, -y / n, -z / n, w / n);
	}

	/** this = this * q. */
	public void a(Quat4f q) {
		set(w * q.x + x * q.w + y * q.z - z * q.y,
				w * q.y - x * q.z + y * q.w + z * q.x,
				w * q.z + x * q.y - y * q.x + z * q.w,
				w * q.w - x * q.x - y * q.y - z * q.z);
	}

	/** this = this * inverse of q. */
	public void b(Quat4f q) {
		Quat4f inv = new Quat4f(q);
		inv.a();
		a(inv);
	}

	/** Normalizes to unit length. */
	public void b() {
		float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
		set(x / n, y / n, z / n, w / n);
	}

	/** Spherical interpolation from q1 (t = 0) to q2 (t = 1) along the shorter arc. */
	public void a(Quat4f q1, Quat4f q2, float t) {
		float dot = q1.x * q2.x + q1.y * q2.y + q1.z * q2.z + q1.w * q2.w;
		float sign = dot < 0 ? -1 : 1;
		dot *= sign;
		float s1 = 1 - t, s2 = t;
		if (dot < 0.9999f) {
			double om = Math.acos(dot), sin = Math.sin(om);
			s1 = (float) (Math.sin((1 - t) * om) / sin);
			s2 = (float) (Math.sin(t * om) / sin);
		}
		s2 *= sign;
		set(s1 * q1.x + s2 * q2.x, s1 * q1.y + s2 * q2.y, s1 * q1.z + s2 * q2.z, s1 * q1.w + s2 * q2.w);
	}

	/** The rotation of rotation matrix m. */
	public void set(a m) {
		float t = m.a + m.e + m.i, s;
		if (t > 0) {
			s = (float) Math.sqrt(t + 1) * 2;
			set((m.h_2 - m.f) / s, (m.c - m.g) / s, (m.d - m.b) / s, 0.25f * s);
		} else if (m.a > m.e && m.a > m.i) {
			s = (float) Math.sqrt(1 + m.a - m.e - m.i) * 2;
			set(0.25f * s, (m.b + m.d) / s, (m.c + m.g) / s, (m.h_2 - m.f) / s);
		} else if (m.e > m.i) {
			s = (float) Math.sqrt(1 + m.e - m.a - m.i) * 2;
			set((m.b + m.d) / s, 0.25f * s, (m.f + m.h_2) / s, (m.c - m.g) / s);
		} else {
			s = (float) Math.sqrt(1 + m.i - m.a - m.e) * 2;
			set((m.c + m.g) / s, (m.f + m.h_2) / s, 0.25f * s, (m.d - m.b) / s);
		}
	}
}
