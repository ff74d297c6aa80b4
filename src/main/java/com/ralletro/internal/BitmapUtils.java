/*
 * Calls three Bitmap methods through reflection, caching each looked-up Method in a static field
 * on first use. Any failure, including a method missing on the running platform, is printed and
 * swallowed. setPremultiplied and reconfigure then do nothing, and getAllocationByteCount returns
 * 0.
 */
package com.ralletro.internal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.lang.reflect.Method;

public class BitmapUtils {

    /**
     * The caches are unsynchronized, so concurrent first calls may each look the method up before
     * one assignment wins.
     */
    static Method _setPremultiplied = null;
    static Method _getAllocationByteCount = null;
    static Method _reconfigure = null;

    @SuppressLint({"NewApi", "SdCardPath"})
    public static void setPremultiplied(Bitmap bmp, boolean val){
        try{
            if (_setPremultiplied == null){
                _setPremultiplied = Bitmap.class.getMethod("setPremultiplied", boolean.class);
            }
            _setPremultiplied.invoke(bmp, val);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static int getAllocationByteCount(Bitmap bmp){
        int ret = 0;
        try{
            if (_getAllocationByteCount == null){
               _getAllocationByteCount = Bitmap.class.getMethod("getAllocationByteCount");
            }
            // The boxed Integer result is unboxed. On failure ret keeps 0, which callers cannot
            // tell from a real size of 0.
            ret = (Integer)_getAllocationByteCount.invoke(bmp);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static void reconfigure(Bitmap bmp, int width, int height, Bitmap.Config config){
        try{
            if (_reconfigure == null){
               _reconfigure = Bitmap.class.getMethod("reconfigure", int.class, int.class, Bitmap.Config.class);
            }
            _reconfigure.invoke(bmp, width, height, config);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
