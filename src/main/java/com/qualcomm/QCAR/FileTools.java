package com.qualcomm.QCAR;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Provides low level input/output functionality, allowing access to
// the filesystem of the device.
// 为低等级的输入/输出做准备，允许访问设备的存储系统
public class FileTools
{

    // Log tag for this class
    // 这个类的log
    private static final String LOGTAG = "QCAR";

    // The Android Activity from which we are accessing the file system
    // 安卓活动用于访问系统文件
    private Activity mAndroidActivity = null;
    
    // Constructor
    // 构建
    public FileTools(Activity activity)
    {
        mAndroidActivity = activity;
    }
    
    // Checks for connectivity
    // 检查连通性
    public int checkConnectivity()
    {
        // Bit mask: 1 means mobile is connected and 2 means wifi, so 3 means both. A phone without
        // mobile network has no mobile NetworkInfo. An exception ends the checks and returns the
        // bits set so far.
        int result = 0;
        // Get a handle to the current Activity:
        // 获取当前活动的句柄
        try
        {
            ConnectivityManager cm = (ConnectivityManager) mAndroidActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Check for mobile
            // 检查网络
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected())
            {
                result |= 0x01;
            }

            // Check for wifi
            // 检查无线网
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isConnected())
            {
                result |= 0x02;
            }

        }
        catch (Exception e) {
        }
        
        return result;
    }


    // Checks the timestamp stored inside a file and compares it to the
    // current time.
    // 检查存储在文件的时间戳，且与当前时间比较。
    public boolean checkTimeStamp(String fileName)
    {
        boolean result = false;
        byte[] test = new byte[8];

        try
        {
            FileInputStream fis = mAndroidActivity.openFileInput(fileName);
            fis.read(test, 0, 8);

            long timeout = 0;
            int i;
            // Decodes 8 bytes big-endian into milliseconds, the layout writeTimeStamp writes.
            // Bytes a short read did not fill stay zero. The result is true while the current time
            // has not passed the stored value.
            for (i = 0; i < 8; i++)
            {
                timeout <<= 8;
                timeout ^= (long) test[i] & 0xFF;
            }

            if (System.currentTimeMillis() <= timeout)
            {
                result = true;
            }
        } catch (Exception e)
        {
            result = false;
        }

        return result;
    }


    // Stores the current time plus a number of days inside a file
    // 存储当前时间加上文件中的天数。
    public boolean writeTimeStamp(String fileName, int days)
    {
        boolean result = false;

        long timeStamp = System.currentTimeMillis();
        // The L suffixes force long arithmetic: 30 days is 2,592,000,000 ms, beyond the int range.
        long timeout = days * 24L * 60L * 60L * 1000L;
        timeStamp += timeout;

        byte[] timeoutStamp = new byte[8];
        int shift = 0, i = 0;
        // Byte 0 gets the highest 8 bits and byte 7 the lowest, matching the decode in
        // checkTimeStamp.
        for (i = 0; i < 8; i++)
        {
            shift = i << 3;
            timeoutStamp[7 - i] = (byte) (timeStamp >>> shift);
        }

        FileOutputStream fos = null;

        try
        {
            fos = mAndroidActivity.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            if (fos == null)
            {
                return false;
            }
        } catch (Exception e)
        {
            return false;
        }

        try
        {
            fos.write(timeoutStamp);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Returns true once the file has opened, even if the write threw.
        result = true;

        return result;

    }


    // Gets the size of a file in the filesystem
    // 获取文件在系统中的大小
    public int getFileSize(String fileName)
    {
        int size = 0;

        File dir = mAndroidActivity.getFilesDir();
        File f = new File(dir, fileName);

        // Missing, unreadable, empty or over-2 GB files all report 0.
        if ( f.exists() && f.canRead() && 
             f.length() <= Integer.MAX_VALUE && 
             f.length() > 0)
        {
            size = (int) f.length();
        }

        return size;
    }
    
    
    // Deletes the file specified by the given name
    // 删除给定的文件
    public boolean deleteFile(String fileName)
    {
        return mAndroidActivity.deleteFile(fileName);
    }


    // Reads data from a file inside the system filesystem
    // 从文件系统内部读取数据
    public boolean readFile(byte[] data, String fileName) throws IOException
    {
        boolean result = true;

        FileInputStream fis = mAndroidActivity.openFileInput(fileName);
        
        if (fis != null)
        { 
            // A single read fills at most data.length bytes and may stop earlier; the byte count
            // is not checked.
            fis.read(data);
            fis.close();
        }
        else
        {
            result = false;
        }
        
        return result;
    }


    // Writes data to a file inside the system filesystem
    // 将数据写入文件
    public boolean writeFile(byte[] response, String fileName) throws IOException
    {
        boolean result = false;
        
        // Null or empty data returns false without creating the file.
        if (response != null && response.length > 0)
        {
            FileOutputStream fos = mAndroidActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
            
            if (fos != null)
            {
                fos.write(response);
                fos.close();
                result = true;
            }
        }
        
        return result;
    }
}
