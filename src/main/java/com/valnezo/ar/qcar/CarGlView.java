/*
 * GLSurfaceView that takes its EGL context version and pixel format from the values given to
 * configure, which has to run before a renderer is set.
 */
package com.valnezo.ar.qcar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public final class CarGlView extends GLSurfaceView {
    /**
     * Static so that EglConfigChooser and EglContextFactory, which read it, see the same value.
     */
    static boolean useGles2 = true;

    public CarGlView(Context context) {
      super(context);
    }

    public final void configure(final int glEsVersion, final boolean translucent) {
      useGles2 = (glEsVersion & 2) != 0;

      if (translucent) {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
      }

      setEGLContextFactory(new EglContextFactory());
      setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8) : new EglConfigChooser(5, 6, 5, 0));
    }
}
