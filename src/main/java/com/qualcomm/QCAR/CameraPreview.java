package com.qualcomm.QCAR;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

// Helper class encapsulating the camera and used to capture and sample
// images to be used with the QCAR framework.
// 用于捕捉预览和Qcar框架采样的封装
public class CameraPreview implements Camera.PreviewCallback
{
    // Focus modes accepted by setFocusMode()
    // setFocusMode()接受的聚焦模式
    private static final int FOCUS_MODE_AUTO        = 0;
    private static final int FOCUS_MODE_FIXED       = 1;
    private static final int FOCUS_MODE_INFINITY    = 2;
    private static final int FOCUS_MODE_MACRO       = 3;

    /**
     * Marks "no buffer" in the three index fields below. It equals the -1 that
     * getFirstBufferIndexWithState returns when no buffer matches.
     */
    private static final int _BUFFERINDEX_INVALID_  = -1;

    /**
     * Each buffer cycles FREE -> IN_QUEUE (handed to the camera) -> READY (newest filled frame) ->
     * LOCKED (returned by getImageBuffer) -> FREE. onPreviewFrame and getImageBuffer keep at most
     * one buffer READY and one LOCKED.
     */
    private static final int BUFFERSTATE_FREE       = 0;
    private static final int BUFFERSTATE_IN_QUEUE   = 1;
    private static final int BUFFERSTATE_READY      = 2;
    private static final int BUFFERSTATE_LOCKED     = 3;
    // The log tag
    // log的标签
    private static final String LOGTAG = "QCAR";

    // The number of preview buffers
    // 预览buffer的数量
    private static final int NUM_BUFFERS            = 4;

    /**
     * Native hook called from onPreviewFrame, while its lock is held, each time a buffer has just
     * become READY.
     */
    private native void newFrameAvailable();

    // Flags to indicate if / which special auto-focus mode is being used
    // 标志用于最终是否我们使用了自动聚焦模式
    private int doAutofocus                    = 2;
    /**
     * doAutofocus and doFlash hold the CAMERAFEATURES_* codes (0 on, 1 off, 2 none) passed to
     * setParameters. The constructor replaces these initial values with 0.
     */
    private int doFlash                        = 2;
    /**
     * The focus mode last set on the camera; setFocusMode with this mode returns true at once
     * without touching the camera.
     */
    private int currentFocusMode               = FOCUS_MODE_FIXED;
    /**
     * Set while a one-shot autofocus is in flight and cleared by its callback. startAutoFocus will
     * not start another one meanwhile.
     */
    boolean isFocusing = false;
    // The activity from which the camera is being controlled, and the camera surface
    // 我们通过本activity去控制相机
    private Activity activity;
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    // The width, height, format and frame rate at which the camera operates
    // 整合我们需要输入相机的宽，高，渲染模式和帧率
    private int previewHeight    = -1;
    /**
     * These stay -1 until setParameters runs. applyParameters uses them for the camera settings
     * and the buffer size, so setParameters must come first.
     */
    private int previewWidth     = -1;
    private int previewFramerate = -1;
    private int previewFormat    = -1;

    // Camera pixel formats
    // 相机像素格式
    private static final int CAMERAFORMAT_RGB565         = 4;
    /**
     * These match android.graphics.ImageFormat, where 4 is RGB_565 and 17 is NV21.
     */
    private static final int CAMERAFORMAT_YUV420NV21     = 17;

    private static final int CAMERAFORMAT_YUV420YV12     = 0x32315659; // YV12 format 
    /**
     * Holds -17, which cannot collide with a real format. setParameters turns it into NV21 before
     * any buffer size is computed.
     */
    private static final int CAMERAFORMAT_YV12_AS_NV21   = CAMERAFORMAT_YUV420NV21 * -1;

    /**
     * Codes for the focusMode and flashMode arguments of setParameters. The constructor default of
     * 0 is CAMERAFEATURES_ON.
     */
    private static final int CAMERAFEATURES_ON       = 0;
    private static final int CAMERAFEATURES_OFF      = 1;
    private static final int CAMERAFEATURES_NONE     = 2;
    
    // Whether we need to rotate the preview image before giving it to the QCAR renderer
    // 我们是否需要为Qcar渲染器修复图片
    private boolean doRotate = false;
    
    // The array of buffers we use
    // 使用设备的buffer
    private byte[][] previewBuffer;
    /**
     * Parallel to previewBuffer, indexed 0..NUM_BUFFERS-1. applyParameters recreates the two
     * together.
     */
    private int[] previewBufferState;

    /**
     * bufferReadyIndex is the newest filled frame not yet taken by getImageBuffer.
     * bufferLockedIndex is the frame last returned to the caller. bufferReadyIndexPrev only
     * matters within one onPreviewFrame call.
     */
    private int bufferReadyIndexPrev = _BUFFERINDEX_INVALID_;
    private int bufferReadyIndex     = _BUFFERINDEX_INVALID_;
    private int bufferLockedIndex    = _BUFFERINDEX_INVALID_;

    /**
     * Holds buffer indices in the order their arrays were handed to the camera. onPreviewFrame
     * treats the head as the buffer just filled, which relies on the camera filling buffers in
     * that same order.
     */
    Vector previewBufferIndexQueue = new Vector();
    
    // We store the list of supported preview sizes (if applicable)
    // 我们存储了支持的的渲染大小的列表
    private int[] supportedPreviewSizes;
    
    // Initializes the camera helper for the given activity
    //初始化相机所需要的方法
    public CameraPreview(Activity activity)
    {
        // In applyParameters, 0 means auto focus and flash forced off, until setParameters
        // supplies the caller's codes.
        doAutofocus = CAMERAFEATURES_ON;
        doFlash = CAMERAFEATURES_ON;
        
        this.activity = activity;
        this.surfaceHolder = null;

        // Make sure we're allowed to use the camera service
        // 再次确认我们有权限使用相机服务
        checkPermission();
    }
    
    
    // Store the preview callback buffers
    // 保存预览的buffer
    private Method _addCallbackBufferFunc;
    private Object[] _addCallbackBufferArgs;

    // Looks up addCallbackBuffer() of the camera via reflection
    // 通过反射查找相机的addCallbackBuffer()方法
    private void initCameraCallback()
    {
        try
        {
            // Looked up by reflection so this class still loads where Camera has no
            // addCallbackBuffer. If the lookup fails, the exception is swallowed and both fields
            // stay null.
            Class common_Class = Class.forName("android.hardware.Camera");
            _addCallbackBufferFunc = common_Class.getMethod("addCallbackBuffer", byte[].class);
            _addCallbackBufferArgs = new Object[1];
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Hands one array back to the camera for filling. Any exception from the call is swallowed, so
     * the buffer states set by the caller are not rolled back.
     */
    private void _addCallbackBuffer(byte[] cb)
    {
        _addCallbackBufferArgs[0] = cb;
        try
        {
            _addCallbackBufferFunc.invoke(camera, _addCallbackBufferArgs);
        } catch (Exception e)
        {}
    }
    
    // Attempts to set and invoke the setPreviewCallbackWithBuffer from the camera service
    private void _setPreviewCallbackWithBuffer(Camera.PreviewCallback cb)
    {
        try
        {
            final Class common_Class = Class.forName("android.hardware.Camera");
            Method f = null;
            
            // Get the list of supported methods
            // 获取支持模块的方法列表
            Method[] methodList = common_Class.getMethods();
            
            // Matches by name only and takes the first hit. If no method is found, this class
            // registers no preview callback, and onPreviewFrame is not driven from here.
            for (int i = 0; i < methodList.length; i++)
            {
                // Check if the setPreviewCallbackWithBuffer method exists in the list
                // 检查setPreviewCallbackWithBuffer方法是否存在
                if (methodList[i].getName().compareTo("setPreviewCallbackWithBuffer") == 0)
                {
                    // If so, use it
                    // 若存在，使用它
                    f = methodList[i];
                    break;
                }
            }
            
            // If the method exists, invoke it
            // 若方法存在，调用这个方法
            if (f != null)
            {
                Object[] args = new Object[1];
                args[0] = cb;
                f.invoke(camera, args);
            }
        } catch (Exception e)
        {
        }
    }

    private void debugBufferStatus(String caller)
    {
    }
    
    /**
     * Returns the lowest index in the given state, or -1 when no buffer is in it.
     */
    private int getFirstBufferIndexWithState(int state)
    {
        for (int i=0; i < NUM_BUFFERS; ++i)
        {
            if (this.previewBufferState[i] == state)
            {
                return i;
            }
        }
        return _BUFFERINDEX_INVALID_;
    }
    
    // Applies the given camera parameters, and reserves and initializes the preview buffers
    // 应用这些相机参数，且保存和初始化预览buffer
    private boolean applyParameters()
    {
        // Requires a successful init(); after deinit() this returns false.
        if (camera == null)
        {
            // We cannot apply any parameters when the camera is closed
            // 当摄像头关闭时，我们不能使用任何参数
            return false;
        }

        // Get the camera service parameters
        // 获取相机参数
        Camera.Parameters parameters = null;
        
        try
        {
            parameters = camera.getParameters();
        } catch (Exception exception)
        {
            Log.e(LOGTAG, "Unable to get camera parameters");
            return false;
        }
        
        // Log the list of supported focus modes if supported
        // 记录支持的聚焦模式列表
        try
        {
            // Failures here only affect logging. A null list throws inside the loop, is caught and
            // logged, and configuration continues.
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            String focusModesStr = "";
            
            for (String focusModeStr : supportedFocusModes)
            {
                focusModesStr += focusModeStr + ", ";
            }
            
            Log.d(LOGTAG, "Supported focus modes : " + focusModesStr);
        } catch (Exception exception)
        {
            Log.e(LOGTAG, "Unable to get supported focus modes");
        }
        
        // Log the list of supported flash modes if supported
        // 记录支持的闪光灯模式列表
        try
        {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            String flashModesStr = "";
            
            for (String flashModeStr : supportedFlashModes)
            {
                flashModesStr += flashModeStr + ", "; 
            }
            
            Log.d(LOGTAG, "Supported flash modes : " + flashModesStr);
        } catch (Exception exception)
        {
            Log.e(LOGTAG, "Unable to get supported flash modes");
        }
        
        // Assign the requested preview size
        // 设置请求的预览大小
        parameters.setPreviewSize(previewWidth, previewHeight);
        
        // Assign the requested preview frame rate
        // 设置请求的预览帧率
        parameters.setPreviewFrameRate(previewFramerate);

        // Assign the requested preview format, which the buffer size below assumes
        parameters.setPreviewFormat(previewFormat);

        // Device specific settings
        // 设备指定的设定
        if (doRotate)
        {
            // Rotates the preview by 90 degrees only when the activity is portrait and the caller
            // did not ask to rotate. If the reflective call fails, the rotation parameter is set
            // instead.
            if (setDisplayOrientation() == false)
            {
                parameters.setRotation(90);
            }
        }
        
        // Set the focus mode depending on the requested autofocus feature
        // 根据请求的自动聚焦功能设置聚焦模式
        if (this.doAutofocus == CAMERAFEATURES_ON)
        {
            // Code 0 selects auto and code 1 selects infinity. Code 2 (none) leaves the device's
            // focus mode as it was.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            currentFocusMode = FOCUS_MODE_AUTO;
        } else if (this.doAutofocus == CAMERAFEATURES_OFF)
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            currentFocusMode = FOCUS_MODE_INFINITY;
        }
        
        // Set off mode
        // 关闭闪光灯
        if (this.doFlash != CAMERAFEATURES_NONE)
        {
            // Flash is forced off for codes 0 and 1. The torch is switched on only through
            // setFlashTorchMode.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        
        // Set the new parameters
        // 设置新的参数
        try
        {
            // If the device rejects the settings, this returns false before the buffers are
            // reallocated, so any earlier buffers stay in place.
            camera.setParameters(parameters);
        } catch (Exception e)
        {
            return false;
        }
        
        // Get the new parameters - just to make sure everything has been updated
        // 获取新的参数，确保所有的都已经更新
        parameters = camera.getParameters();
        
        // Allocate the camera preview buffer
        // 分配相机的预览buffer
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(previewFormat, pixelFormat);
        // Size of one frame in bytes, from the requested width and height. Example: 640x480 NV21
        // has 12 bits per pixel, so 640*480*12/8 = 460800 bytes.
        int bufSize = previewWidth * previewHeight * pixelFormat.bitsPerPixel / 8;
        
        // Allocate the buffers and state variables
        // 分配buffer和状态变量
        previewBuffer = new byte[NUM_BUFFERS][];
        this.previewBufferState = new int[NUM_BUFFERS];
        // Indices left from earlier buffers, e.g. of a camera opened before, must not reach these
        previewBufferIndexQueue.clear();
        bufferReadyIndex = bufferLockedIndex = _BUFFERINDEX_INVALID_;
        for (int i = 0; i < NUM_BUFFERS; i++)
        {
            previewBuffer[i] = new byte[bufSize];
            this.previewBufferState[i] = BUFFERSTATE_FREE;
        }
        
        // Initialize the method variables to work around API incompatibilities
        // 初始化方法变量去处理API不兼容性
        initCameraCallback();

        // Assign the preview buffers to the camera service and initialize them if they exist 
        // 为摄像头分配预览buffer，并且初始化，若存在
        if (previewBuffer != null)
        {
            // Only two of the four buffers go to the camera at first. The other two stay FREE, so
            // one can be READY and one LOCKED while two remain queued.
            for (int i = 0; i < 2; i++)
            {
                this._addCallbackBuffer(previewBuffer[i]);
                // The index queue must follow the order of the _addCallbackBuffer calls, because
                // onPreviewFrame pops its head as the filled buffer.
                this.previewBufferIndexQueue.add(new Integer(i));
                this.previewBufferState[i] = BUFFERSTATE_IN_QUEUE;
            }
        }
        
        // Assign a preview callback as that works on the available configurations
        // 分配一个预览拍照以便在获取配置
        _setPreviewCallbackWithBuffer(this);

        // Hint to the memory manager that the current dynamic heap is not needed
        // 提示当前的内存已经够用了
        System.gc();
        
        Log.d(LOGTAG, "CameraPreview: Initializing camera capturing finished");
        
        // Success
        return true;
    }
    
    /**
     * Returns true only when the CAMERA permission is granted. A null activity or package manager,
     * a denial, or an exception all give false, and the constructor ignores the result.
     */
    private boolean checkPermission()
    {
        // Make sure we can retrieve the package manager
        // 确保我们能够获取包管理器
        if (activity == null)
            return false;
        
        PackageManager pm = activity.getPackageManager();
        if (pm == null)
            return false;

        try
        {
            // Ensure we always use the fully qualified permission name
            // 确保我们总是使用全名称的权限名
            int permissionGrantedResult = pm.checkPermission(
                    "android.permission.CAMERA", activity.getPackageName());

            if (permissionGrantedResult == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            } else
            {
                Log.e(LOGTAG,
                        "Connection to camera service failed, camera permission in manifest file may be missing");
            }

            return false;

        } catch (Exception exception)
        {
            // Catch a possible exception for malformed permission data or incompatibilities
            // 为可能出现的异常去捕捉 ，配置数据或者兼容性问题
            Log.w(LOGTAG, "Failed to query camera permission");
        }

        return false;
    }

    // Initializes and opens the preview
    // 初始化，打开预览
    public boolean init()
    {
        // Open the default camera on the device 
        // 打开设备的默认相机
        try
        {
            // Opens the first back-facing camera. An exception leaves camera null, so init returns
            // false.
            camera = Camera.open();
        } catch (Exception exception)
        {
            Log.e(LOGTAG, "Connection to camera service failed, "
                    + "camera may be used by another process or "
                    + "camera permission in manifest file may be missing");
        }
        
        if (camera == null)
        {
            return false;
        }
        
        return true;
    }


    // Stops and releases the camera
    // 停止预览，释放相机
    public boolean deinit()
    {
        if (camera == null)
        {
            return false;
        }
        
        // Release the camera
        // 释放相机
        try
        {
           camera.release();
        }
        catch (Exception exception) {
            // The library code had an error. Set camera to null and get out.
            // 调用库代码扣发生错误，设置相机为null、
            Log.e(LOGTAG, "Error occurred while releasing camera");
        }
        // Cleared even when release throws, so later calls treat the camera as closed.
        camera = null;
        
        // Free all the preview buffers
        // 释放所有预览buffer
        previewBuffer = null;
        previewBufferState = null;
        
        // The system has more control over the amount of free memory
        // system/hardware 释放更多的自由内存
        System.gc();
        
        return true;
    }
    
    
    // Try out the different setDisplayOrientation function variants individually,
    // but allow any errors to pass without breaking the entire application
    // 尝试设备方向的不同方法，是否有错误发生。
    private boolean setDisplayOrientation()
    {
        final String methodName = "setDisplayOrientation"; 
        boolean result = true;
        
        // Returns true without doing anything when no rotation is wanted. It returns false only
        // when the reflective lookup or the call fails.
        if (doRotate)
        {
            try
            {
                final Class common_Class = Class.forName("android.hardware.Camera");
                final Method f = common_Class.getMethod(methodName, int.class);
                
                Object[] args = new Object[1];
                args[0] = 90;
                f.invoke(camera, args);

            } catch (Exception e)
            {
                result = false;
            }
        }

        return result;
    }
    
    // Starts the preview
    // 预览开始
    public boolean start()
    {
        if (camera != null)
        {
            try
            {
                // Returns true only if the camera accepted the call; stop() follows the same rule.
                camera.startPreview();
                return true;
            } catch (Exception e)
            {
                Log.e(LOGTAG, "Failed to start camera preview");
            }
        }
        
        return false;
    }
    
    
    // Stops the preview
    // 停止预览
    public boolean stop()
    {
        if (camera != null)
        {
            try
            {
                camera.stopPreview();
                return true;
            } catch (Exception e)
            {
                Log.e(LOGTAG, "Failed to stop camera preview");
            }
        }
        
        return false;
    }


    // Creates the surface that shows the preview; it hands its holder to this preview
    public CameraSurface getCameraSurface()
    {
        return new CameraSurface(activity, this);
    }


    // Whether the preview image is rotated before it is shown
    public boolean getDoRotate()
    {
        return doRotate;
    }


    // Sets the preview surface
    // 设置预览界面
    public void setSurfaceHolder(SurfaceHolder surfaceHolder)
    {
        this.surfaceHolder = surfaceHolder;
    }

    
    // Assigns the preview surface to the camera
    // 为摄像头分配预览界面
    public void setPreviewDisplay ()
    {
        try
        {
            if (camera != null)
            {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e)
        {
            Log.e(LOGTAG, "Failed to set preview display for Camera");
        }
    }


    // Sets the camera parameters
    // 设置相机摄像头的参数
    public void setParameters(int width, int height, int frameRate, int format, boolean rotate,
            int focusMode, int flashMode, int deviceWidth, int deviceHeight)
    {
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewFramerate = frameRate;
        this.previewFormat = format;
        this.doAutofocus = focusMode;
        this.doFlash = flashMode;
        
        // Workaround for older Android devices which don't have YV12
        // 在older安卓设备,workaround用于更好的解决YV12问题。
        if (this.previewFormat == CAMERAFORMAT_YV12_AS_NV21)
        {
            // Mapped before applyParameters runs, so the buffer size uses NV21's bits per pixel.
            this.previewFormat = CAMERAFORMAT_YUV420NV21;
        }
        
        // Check if we have to rotate the preview image ourselves
        // 我们是否使用相机对图片进行选择和修复、
        doRotate = (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) && !rotate;

        // Reconfigures the camera and reallocates all buffers. Its boolean result is discarded
        // here.
        applyParameters();
    }
    
    // Performs a one-shot autofocus
    // 进行一个自动聚焦
    public boolean startAutoFocus()
    {
        // Requires an open camera. Focus starts only when the focus code is 0 and no autofocus is
        // pending, so a repeated call during focusing returns false.
        if (!isFocusing && this.doAutofocus != CAMERAFEATURES_NONE
            && this.doAutofocus != CAMERAFEATURES_OFF)
        {
            // Check first whether we are already in autofocus
            // 检查第一步是否已经是自动聚焦了
            String focusMode = camera.getParameters().getFocusMode();
            
            // The device's current mode must be auto. After setFocusMode picks another mode, this
            // does nothing and returns false.
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                isFocusing = true;
                /*
                 * From Camera.AutofocusCallback.onAutofocus(): "Callback for
                 * the camera to notify a listener that the focus has changed.
                 */
                camera.autoFocus(new Camera.AutoFocusCallback()
                {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam)
                    {
                       // Only clears the flag; the success result is ignored.
                       isFocusing = false;

                    }
                });
                return true;
            }
        }
        
        return false;
    }
    
    
    public boolean stopAutoFocus()
    {
        // Cancels whether or not a focus is pending. A cancelled focus gets no callback, so
        // isFocusing is cleared here too.
        if (this.doAutofocus != CAMERAFEATURES_NONE)
        {
            camera.cancelAutoFocus();
            isFocusing = false;
            return true;
        }
        
        return false;
    }
    
    
    public boolean setFlashTorchMode(boolean on)
    {
        // The torch is touched only when the flash code is 0 (on). Codes 1 and 2 return false
        // without reading the parameters.
        switch (this.doFlash)
        {
        // Standard Android API
        // 标准安卓API
        case CAMERAFEATURES_ON:
            
            Camera.Parameters parameters = camera.getParameters();
            
            // Get mode currently set in camera parameters
            // 从相机参数中获取当前模式
            List<String> flashModeList = parameters.getSupportedFlashModes();
            
            if (flashModeList != null
                && flashModeList.contains(Camera.Parameters.FLASH_MODE_TORCH))
            {
                String flashMode = parameters.getFlashMode();
                
                if (on && !flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH))
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (!on && !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else
                {
                    // The mode is already the requested one
                    // 模式已经是请求模式
                }
                
                // Parameters are written back even when the mode already matched.
                camera.setParameters(parameters);
                
                return true;
            } else
            {
                // Flash torch not supported by this device
                return false;
            }
            
        default:
            break;
        }
        
        return false;
    }

    
     public boolean setFocusMode(int mode)
     {
         // Quick check for this existing first in order to save code duplication
         // 为了保存复制代码，之前先检查是否存在
         if(mode == currentFocusMode) return true;
         
         // If there's no focus mode set in the parameters, we cannot set an alternative one.
         // 若没有焦点对准模式设置在参数里面，我们不能设置替换的模式地哦
         if (this.doAutofocus == CAMERAFEATURES_NONE) return false;
         
         // Set the mode if it is supported
         // 设定模式，如果是支持的。
         Camera.Parameters cameraParams = camera.getParameters();
         List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
         
         switch (mode)
         {
             // Mode codes follow the FOCUS_MODE_* constants (0 auto, 1 fixed, 2 infinity, 3
             // macro). Any other value returns false without touching the camera.
             case FOCUS_MODE_AUTO:
                 
                 // Note: We rely on the custom parameter set by the client as a check,
                 // rather than only checking the supported modes.
                 // 我们依赖于客户端设置的自定义参数作为检查，而不仅仅检查支持的模式。
                 if (this.doAutofocus != CAMERAFEATURES_OFF || supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                 {
                     // Reached unless the focus code is 1 (off) and auto is not listed as
                     // supported. So codes 0 and 2 select auto even when the device does not list
                     // it.
                     cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                     break;
                 } else
                 {
                     return false;
                 }
                 
             case FOCUS_MODE_INFINITY:
                 
                 if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                 {
                     cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                     break;
                 } else
                 {
                     return false;
                 }
                 
                 
             case FOCUS_MODE_FIXED:
                 
                 if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
                 {
                     cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                     break;
                 } else
                 {
                     return false;
                 }
                 
                 
             case FOCUS_MODE_MACRO:
                 
                 if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO))
                 {
                     cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                     break;
                 } else
                 {
                     return false;
                 }
                 
                 
             default:
                 return false;
         }
         
         // Finally set the chosen parameters into the camera service
         // 最后为相机服务设置选取的参数
         camera.setParameters(cameraParams);
         currentFocusMode = mode;
         
         return true;
     }
     
     
     public int[] getSupportedPreviewSizes()
     {
         if (camera != null)
         {
             // Return cached sizes if we have them already
             // 若已经存在，直接返回缓冲大小
             if (this.supportedPreviewSizes != null)
             {
                 // Cached for the life of this object, across deinit() and init(). Before init()
                 // the method returns null.
                 return this.supportedPreviewSizes;
             }
             
             // Get the camera parameters
             // 获取相机参数
             Camera.Parameters cameraParams = null;
             try
             {
                 cameraParams = camera.getParameters();
             } catch (Exception exception)
             {
                 return null;
             }
             
             // Store the supported preview size list in an array
             // 存储预览列表
             List<Camera.Size> supportedPrevSizes = cameraParams.getSupportedPreviewSizes();
             // Pairs are packed flat, with width at 2*i and height at 2*i+1. Example: sizes
             // 640x480 and 320x240 give {640, 480, 320, 240}.
             this.supportedPreviewSizes = new int[supportedPrevSizes.size() << 1];
             int arrayIndex = 0;
             
             for (ListIterator<Camera.Size> it = supportedPrevSizes.listIterator() ; it.hasNext() ; )
             {
                 Camera.Size size = it.next();
                 this.supportedPreviewSizes[arrayIndex << 1] = size.width;
                 this.supportedPreviewSizes[(arrayIndex << 1) +1] = size.height;
                 arrayIndex++;
             }

             return this.supportedPreviewSizes;
         }

         return null;
     }
     
     
     // The callback used when a new camera frame is available
     // 用于新相机帧可用时回调
    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera cam)
    {
        // Keep track of the previous buffer so that we can reuse it
        // 为了更好的复用记录前一个buffer
        bufferReadyIndexPrev = this.bufferReadyIndex;

        // Take the first buffer from the queue, which the camera service has just filled.
        // 从队列中取出第一个buffer，相机服务刚刚填充了它。
        try
        {
            // An empty queue throws here, and the frame is dropped with no buffer state changed.
            this.bufferReadyIndex = (Integer) this.previewBufferIndexQueue
                    .firstElement();
            this.previewBufferIndexQueue.removeElementAt(0);
        } catch (Exception e)
        {
            this.bufferReadyIndex = _BUFFERINDEX_INVALID_;
        }
        
        // If the new index is valid
        // 如果新的索引是有效的
        if (this.bufferReadyIndex != _BUFFERINDEX_INVALID_)
        {
            try
            {
                // The previous "ready" buffer can now be returned to the camera service
                // 前一个就绪“的buffer现在可以返回相机服务
                if (bufferReadyIndexPrev != _BUFFERINDEX_INVALID_)
                {
                    // Only an unread READY buffer is freed here. If getImageBuffer already took
                    // it, bufferReadyIndex was reset to invalid, so the LOCKED buffer is left
                    // alone.
                    this.previewBufferState[bufferReadyIndexPrev] = BUFFERSTATE_FREE;
                }
                
                // Transfer the next ready frame from the camera service into the
                // data structure which QCAR accesses
                // 将下一个就绪相机的frame转换成结构Qcar访问的结构
                this.previewBufferState[bufferReadyIndex] = BUFFERSTATE_READY;

                // Find the next free buffer index
                // 找到下一个空闲的buffer索引
                int nextFreeBufferIndex = this.getFirstBufferIndexWithState(BUFFERSTATE_FREE);
                
                // With two buffers queued, one READY and one LOCKED, a FREE buffer normally exists
                // once the previous READY one has been released.
                if (nextFreeBufferIndex >= 0)
                {
                    // There is a free buffer, the camera service can use it
                    // 已经有一个空闲的buffer，相机可以使用
                    // any time
                    // 任何时间
                    this.previewBufferState[nextFreeBufferIndex] = BUFFERSTATE_IN_QUEUE;
                    this._addCallbackBuffer(this.previewBuffer[nextFreeBufferIndex]);
                    this.previewBufferIndexQueue.add(new Integer(nextFreeBufferIndex));
                } else
                {
                    // There is no free buffer, find a buffer that is already queued
                    // 没有空闲的buffer，找到已经在队列中的buffer
                    int inQueueBufferIndex = this.getFirstBufferIndexWithState(BUFFERSTATE_IN_QUEUE);
                    
                    // With no FREE buffer, a queued array is handed to the camera again. Its index
                    // is not added, so the queue gains no duplicate entry.
                    if (inQueueBufferIndex >= 0)
                    {
                        // Hand the queued buffer to the camera service again so it has one to work with
                        // 再次把队列中的buffer交给相机服务，使它有一个可以操作
                        this._addCallbackBuffer(this.previewBuffer[inQueueBufferIndex]);
                    }
                }
                
                // Called after the states are final and still under the lock, so the native side
                // finds the new READY buffer.
                this.newFrameAvailable();
            } catch (Exception e)
            {
            }
        }
    }
     
     // Synchronized so it does not conflict with incoming frame processing
     // 同步操作使它不和进入帧队列冲突
     // Supply QCAR with the most recent undisplayed frame
     // 提供Qcar一帧最近没有展示的大图片
     public synchronized byte[] getImageBuffer()
     {
         // If the ready buffer has been released, return null since the buffer may be getting updated
         // 如果就绪缓存被释放，返回null当前缓存可能被更新
         if (this.bufferReadyIndex == _BUFFERINDEX_INVALID_)
         {
             // Null means no new frame since the last call. The previously returned array stays
             // LOCKED.
             return null;
         }
         
         // Release last returned buffer
         // 释放最后一个返回的buffer
         if (this.bufferLockedIndex != _BUFFERINDEX_INVALID_)
         {
             // The caller must be finished with the array from the previous call, because it
             // becomes FREE here and the camera may refill it.
             this.previewBufferState[this.bufferLockedIndex] = BUFFERSTATE_FREE;
         }
         
         // Lock and return most recently ready buffer
         // 锁住并且返回最近的就绪缓存
         this.previewBufferState[this.bufferReadyIndex] = BUFFERSTATE_LOCKED;

         this.bufferLockedIndex = this.bufferReadyIndex;
         
         // Each frame is returned at most once.
         this.bufferReadyIndex = _BUFFERINDEX_INVALID_;

         return this.previewBuffer[this.bufferLockedIndex];
     }
}
