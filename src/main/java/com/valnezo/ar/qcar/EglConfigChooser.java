/*
 * Chooses the EGL frame buffer configuration for CarGlView in two passes. chooseConfig asks EGL
 * for every config that has at least the minimum colour sizes and the renderable type for the GLES
 * version in CarGlView.useGles2. matchConfig then walks that list and returns the first config
 * whose depth and stencil are at least the required sizes and whose red, green, blue and alpha
 * sizes equal the constructor's exactly. When no config matches exactly, the result is null.
 */
package com.valnezo.ar.qcar;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Config chooser class
 */
final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {

  protected int redSize;
  protected int greenSize;
  protected int blueSize;
  protected int alphaSize;
  protected int depthSize;
  protected int stencilSize;
  /**
   * One-element scratch buffer reused by every attribute query.
   */
  private int[] attribValue = new int[1];

  public EglConfigChooser(int red, int green, int blue, int alpha) {
    redSize = red;
    greenSize = green;
    blueSize = blue;
    alphaSize = alpha;
    // Depth of at least 16 bits, with no stencil requirement, is fixed for every instance.
    depthSize = 16;
    stencilSize = 0;
  }

  private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
    if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
      return attribValue[0];
    }
    // A failed query yields 0, which then fails the depth test in matchConfig because 0 is below
    // 16.
    return 0;
  }

  private EGLConfig chooseConfigFromAttribs(EGL10 egl, EGLDisplay display, int[] configAttribs) {
    // get the number of minimally matching EGL configurations
    int[] num_config = new int[1];
    // The first call only counts the matches, and the second call fills an array of that size.
    egl.eglChooseConfig(display, configAttribs, null, 0, num_config);
    int numConfigs = num_config[0];
    if (numConfigs <= 0) {
      throw new IllegalArgumentException("No matching EGL configs");
    }

    // get all the matching EGL configurations
    EGLConfig[] configs = new EGLConfig[numConfigs];
    egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config);

    // return the first configuration with the requested sizes
    return matchConfig(egl, display, configs);
  }

  private EGLConfig matchConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
    for (EGLConfig config : configs) {
      int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
      int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
      if ((d < depthSize) || (s < stencilSize)) {
        continue;
      }

      int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
      int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
      int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
      int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
      // Example: with sizes 8, 8, 8, 8 a 5/6/5 config is skipped, and only an exact 8/8/8/8 config
      // with depth 16 or more is returned.
      if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
        return config;
      }
    }

    return null;
  }

  @Override
  public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

    // In EGL, renderable type 4 is the GLES 2.0 bit and 1 is the GLES 1.x bit. The colour sizes
    // here are minimums, which matchConfig narrows to exact sizes.
    return (CarGlView.useGles2 ? chooseConfigFromAttribs(egl, display, new int[] { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, 4,
        EGL10.EGL_NONE }) : chooseConfigFromAttribs(egl, display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_RENDERABLE_TYPE, 1,
        EGL10.EGL_NONE }));
  }

}
