/*
 * Tests EglConfigChooser against a hand-made EGL10 display. Display records the attribute list it
 * is asked with and answers eglGetConfigAttrib from each Config's six sizes, so the chooser's pick
 * from a fixed list can be checked. The chooser must return the first config whose red, green,
 * blue and alpha sizes match exactly and whose depth is enough: 16 and 24 pass, 0 and 8 do not. A
 * display with no configs at all must make it throw.
 */
package com.valnezo.ar.qcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EglConfigChooserTest {
    private static final class Config extends EGLConfig {
        /**
         * Indexed in the same order as names in eglGetConfigAttrib.
         */
        final int[] sizes; // red, green, blue, alpha, depth, stencil

        Config(int... sizes) {
            this.sizes = sizes;
        }
    }

    /** A display offering the given configs; a class, not a Proxy, so EGL10's constants (needing the EGL library) stay unread. */
    private static final class Display implements EGL10 {
        final Config[] configs;
        /**
         * The attribute list from the last eglChooseConfig call, kept so the test can read entry
         * 7, the value that differs between ES 1 and ES 2 requests.
         */
        int[] asked;

        Display(Config... configs) {
            this.configs = configs;
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] count) {
            asked = attribs;
            // Every config counts as a match whatever was asked; a call with out null only gets
            // the count, and a call with an array gets size configs copied.
            count[0] = configs.length;
            if (out != null) System.arraycopy(configs, 0, out, 0, size);
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int name, int[] value) {
            int[] names = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE };
            for (int i = 0; i < names.length; i++)
                if (names[i] == name) value[0] = ((Config) c).sizes[i];
            return true;
        }

        /**
         * The remaining EGL calls only return false, null or success.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] v) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int w) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    @Test
    public void choosesFirstConfigOfExactColoursAndDepthEnough() {
        // rgb565 has depth 16 and noDepth has none, while deep has 24 with stencil and rgba has
        // 16. Both deep and rgba match 8,8,8,8, and deep comes first in the list, so the first
        // match wins over the smaller depth.
        Config rgb565 = new Config(5, 6, 5, 0, 16, 0), noDepth = new Config(8, 8, 8, 8, 0, 0),
                deep = new Config(8, 8, 8, 8, 24, 8), rgba = new Config(8, 8, 8, 8, 16, 0);
        Display display = new Display(rgb565, noDepth, deep, rgba);
        // useGles2 is a static flag, so it is set before each choice it should affect.
        CarGlView.useGles2 = true;
        assertSame(deep, new EglConfigChooser(8, 8, 8, 8).chooseConfig(display, null));
        assertEquals(4, display.asked[7]); // ES 2 configs asked for
        CarGlView.useGles2 = false;
        assertSame(rgb565, new EglConfigChooser(5, 6, 5, 0).chooseConfig(display, null));
        assertEquals(1, display.asked[7]); // ES 1
        // The only config has depth 8, which is too little, so nothing is chosen.
        assertNull(new EglConfigChooser(5, 6, 5, 0).chooseConfig(new Display(new Config(5, 6, 5, 0, 8, 0)), null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void noConfigAtAllIsRefused() {
        // An empty display makes chooseConfig throw IllegalArgumentException instead of returning
        // null.
        new EglConfigChooser(8, 8, 8, 8).chooseConfig(new Display(), null);
    }
}
