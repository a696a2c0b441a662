// Stand-in for the QCAR AR engine's Java entry point: it tracks nothing, it only steps init and load to 100 percent.
package com.qualcomm.QCAR;

import android.app.Activity;

public final class QCAR {
    private static final int STEP = 25;

    private static Activity activity;
    private static int initProgress;
    private static int loadProgress;

    public static void setInitParameters(Activity activity_, int glEsVersion)
    {
        // glEsVersion is ignored in this stub, whereas the real engine sets itself up for the GL
        // ES version it is given.
        activity = activity_;
        initProgress = 0;
        loadProgress = 0;
    }

    // Percent done, 100 when finished; -1 without init parameters.
    public static int init()
    {
        if (activity == null)
            return -1;
        initProgress = Math.min(100, initProgress + STEP);
        return initProgress;
    }

    // Percent done, 100 when finished; -1 before init has finished.
    public static int load()
    {
        if (initProgress < 100)
            return -1;
        loadProgress = Math.min(100, loadProgress + STEP);
        return loadProgress;
    }

    // The stand-in draws no camera image behind the GL view, so it needs no alpha.
    public static boolean requiresAlpha()
    {
        return false;
    }

    public static void onResume()
    {
    }

    public static void onPause()
    {
    }

    public static void onSurfaceCreated()
    {
    }

    public static void onSurfaceChanged(int width, int height)
    {
    }
}
