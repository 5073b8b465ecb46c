/*
 * Logging wrappers around android.util.Log that forward only when the compile-time flag LOG is
 * true; with it false, every call is a no-op.
 */
package com.jh.news;

import android.util.Log;

public class PLog
{
    private static final boolean LOG = false;
    
    private static final String LOG_DIR = Common.PROGRAMME_DIR + "log/";

    public static void i(String tag, String string) {
    	if (LOG)
    		Log.i(tag, string);
    }
    
    public static void e(String tag, String string) {
    	if (LOG)
    		Log.e(tag, string);
    }
    
    public static void d(String tag, String string) {
    	if (LOG)
            Log.d(tag, string);
    }
    
    public static void v(String tag, String string) {
    	if (LOG)
            Log.v(tag, string);
    }

    public static void w(String tag, String string) {
    	if (LOG)
            Log.w(tag, string);
    }
    
    public static void d(String tag, Object object) {
    	if (LOG)
            Log.d(tag, String.valueOf(object));
    }

    /**
     * Tags with the object's simple class name; a null object throws inside, and that stack trace
     * is printed even with LOG off.
     */
    public static void d(Object object) {
        try {
            d(object.getClass().getSimpleName(), object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
