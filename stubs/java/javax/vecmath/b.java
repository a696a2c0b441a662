// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

/** 4x4 matrix, elements kept row by row. */
public class b {
	private float[] v = new float[16];

	public b() {
	}

	public b(float[] values) {
		System.arraycopy(values, 0, v, 0, 16);
	}

	/** Sets the rotation of q (of any length) with no translation. */
	public void a(Quat4f q) {
		float s = 2 / (q.x * q.x + q.y * q.y + q.z * q.z + q.w * q.w);
		float xx = q.x * q.x * s, xy = q.x * q.y * s, xz = q.x * q.z * s;
		float yy = q.y * q.y * s, yz = q.y * q.z * s, zz = q.z * q.z * s;
		float wx = q.w * q.x * s, wy = q.w * q.y * s, wz = q.w * q.z * s;
		v = new float[] { 1 - (yy + zz), xy - wz, xz + wy, 0,
				xy + wz, 1 - (xx + zz), yz - wx, 0,
				xz - wy, yz + wx, 1 - (xx + yy), 0,
				0, 0, 0, 1 };
	}

	/** Transposes. */
	public void a() {
		for (int r = 0; r < 4; r++)
			for (int c = r + 1; c < 4; c++) {
				float t = v[r * 4 + c];
				v[r * 4 + c] = v[c * 4 + r];
				v[c * 4 + r] = t;
			}
	}

	// b..j: the upper 3x3 row by row; k, l, m: the right column; n..q: the bottom row.
	public float b() { return v[0]; }
	public float c() { return v[1]; }
	public float d() { return v[2]; }
	public float e() { return v[4]; }
	public float f() { return v[5]; }
	public float g() { return v[6]; }
	public float h() { return v[8]; }
	public float i() { return v[9]; }
	public float j() { return v[10]; }
	public float k() { return v[3]; }
	public float l() { return v[7]; }
	public float m() { return v[11]; }
	public float n() { return v[12]; }
	public float o() { return v[13]; }
	public float p() { return v[14]; }
	public float q() { return v[15]; }
}
