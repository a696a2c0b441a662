/*
 * Creates and destroys the EGL rendering contexts for CarGlView. createContext first drains any
 * EGL error already pending, so it is not blamed on context creation. It then asks for a client
 * version 2 or 1 context according to CarGlView.useGles2, logs every error left afterwards, and
 * returns the context exactly as EGL gave it.
 */
package com.valnezo.ar.qcar;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Context factory class
 */
final class EglContextFactory implements GLSurfaceView.EGLContextFactory {

  /**
   * EGL attribute key for the client API version, for which EGL10 has no constant.
   */
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  /*
   * Creates context
   */
  @Override
  public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {

    // Create context depending on the selected GLES version
    EGLContext context;

    if (CarGlView.useGles2) {
      int errRet;
      // eglGetError also resets the error state to EGL_SUCCESS, so each pending error is logged
      // once and the loop ends.
      while ((errRet = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        Log.e("CCarGlView", String.format("%s: EGL error: 0x%x", "Before eglCreateContext", errRet));
      }

      int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
      context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    } else {
      int errRet;
      while ((errRet = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
        Log.e("CCarGlView", String.format("%s: EGL error: 0x%x", "Before eglCreateContext", errRet));
      }

      // ask for GLES1.1
      int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };

      context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    // Log all EGL errors that occur when creating the context
    int errRet;
    while ((errRet = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
      Log.e("CCarGlView", String.format("%s: EGL error: 0x%x", "After eglCreateContext", errRet));
    }

    // This may be EGL_NO_CONTEXT if creation failed, in which case only the log records why.
    return context;
  }

  /*
   * Destroys context
   */
  @Override
  public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
    egl.eglDestroyContext(display, context);
  }
}
