// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

/** 2-vector (a, b). */
public class i {
	public float a, b;

	public i() {
	}

	public i(float a, float b) {
		this.a = a;
		this.b = b;
	}

	public i(i t) {
		this(t.a, t.b);
	}

	/** Length. */
	public float a() {
		return (float) Math.sqrt(a * a + b * b);
	}

	/** Scales by s. */
	public void a(float s) {
		a *= s;
		b *= s;
	}

	/** Copies t. */
	public void a(i t) {
		a = t.a;
		b = t.b;
	}

	/** Adds t. */
	public void b(i t) {
		a += t.a;
		b += t.b;
	}

	/** Subtracts t. */
	public void c(i t) {
		a -= t.a;
		b -= t.b;
	}
}
