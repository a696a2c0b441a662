// Stand-in for the obfuscated javax.vecmath the app shipped with.
package javax.vecmath;

/** 3x3 matrix: a b c / d e f / g h_2 i. */
public class a {
	public float a, b, c, d, e, f, g, h_2, i;

	/** Sets the identity. */
	public void a() {
		a = e = i = 1;
		b = c = d = f = g = h_2 = 0;
	}
}
