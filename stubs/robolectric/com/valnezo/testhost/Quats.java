// Quaternion arithmetic for the libphys stand-ins (x, y, z, w in a float[4]).
package com.valnezo.testhost;

final class Quats {
	/** a * b. */
	static float[] mul(float[] a, float[] b) {
		return new float[] {
				a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
				a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
				a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
				a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
	}

	/** v turned by q. */
	static float[] rotate(float[] q, float[] v) {
		float[] r = mul(mul(q, new float[] { v[0], v[1], v[2], 0 }), new float[] { -q[0], -q[1], -q[2], q[3] });
		return new float[] { r[0], r[1], r[2] };
	}

	/** Scales q to unit length in place; a zero q becomes no rotation. */
	static float[] normalize(float[] q) {
		float n = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
		if (n == 0) {
			q[3] = 1;
			return q;
		}
		for (int i = 0; i < 4; i++)
			q[i] /= n;
		return q;
	}
}
