/*
 * Static helpers with no shared state besides the reassignable photoNativePath: relative time
 * labels and day checks on java.util.Date, a connectivity test, UTF-8 whole-file read and write, a
 * byte copy, a reminder notification that opens DefaultPaperActivity, and dp/px conversion from
 * display density.
 */
package com.jh.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jh.news.activity.DefaultPaperActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class Common
{
    public static final int SLEEP_TIME = 3000;
    
    public static final int CONNECION_TIMEOUT = 30000;
    
    public static final String PROGRAMME_DIR = "/mnt/sdcard/news/";
    
    /**
     * Date.getYear() counts from 1900, so this is added back before a four-digit year is printed.
     */
    public static final double YEAR_BASE = 1900.0;
    
    public static final int BYTE_SWITCH = 1024;
    
    public static final String ENCODEFORMAT = "UTF-8";
    
    /**
     * Not final, unlike PROGRAMME_DIR, so any code can reassign it and every later reader sees the
     * change.
     */
    public static String photoNativePath = "/sdcard/news/photo/";
    
    public static final int LIST_COUNT = 20;
    
    public Common()
    {
    }
    
    /**
     * Checks age thresholds from smallest up: within one second gives 'just now', within an hour
     * rounded minutes, within twelve hours rounded hours, then a month-day-time stamp for this
     * year or a full date otherwise. Example: 90 minutes ago falls to the hour branch and
     * Math.round(1.5) gives 2 hours; 30 seconds ago gives Math.round(0.5) = 1 minute.
     */
    public static String getTimeWithSecond(Date time)
    {
        Date now = new Date();
        // Null or future times yield an empty string, never a negative age.
        if (time == null || time.after(now))
        {
            return "";
        }
        else if (time.getTime() + 1000 >= now.getTime())
        {
            return "刚刚";
        }
        else if (time.getTime() + 60 * 60 * 1000 >= now.getTime())
        {
            return String.format("%d分钟前", Math.round((now.getTime() - time.getTime()) / (1.0 * 60 * 1000)));
        }
        else if (time.getTime() + 12 * 60 * 60 * 1000 >= now.getTime())
        {
            return String.format("%d小时前", Math.round((now.getTime() - time.getTime()) / (1.0 * 60 * 60 * 1000)));
        }
        else if (time.getYear() == now.getYear())
        {
            return String.format("%02d-%02d  %02d:%02d", time.getMonth() + 1, time.getDate(), time.getHours(), time.getMinutes());
        }
        else
        {
            return String.format("%04d-%02d-%02d  %02d:%02d", (int)(time.getYear() + YEAR_BASE), time.getMonth() + 1, time.getDate(), time.getHours(), time.getMinutes());
        }
    }
    
    /**
     * The deprecated constructor adds 1900 to the year and counts months from zero, so this is the
     * first day of the second month of year 2900, later than any current time.
     */
    public static Date getUpdateDate()
    {
        return new Date(1000, 1, 1);
    }
    
    /**
     * True as soon as any listed network is CONNECTED; a missing service, a null array or no
     * connected entry gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            return false;
        }
        else
        {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Matches year, month and day in the default time zone; the time of day is ignored.
     */
    public static boolean isToday(Date date)
    {
        if (date != null)
        {
            Date today = new Date();
            if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today.getDate())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sizes the buffer from available() and fills it with one read before decoding UTF-8; any
     * IOException, including a missing file, is printed and null is returned.
     */
    public static String file2String(File f)
    {
        String res = null;
        try
        {
            FileInputStream inputStream = new FileInputStream(f);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            res = EncodingUtils.getString(buffer, ENCODEFORMAT);
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * True only after the UTF-8 bytes replace the file's contents; a null file or an IOException
     * gives false.
     */
    public static boolean string2File(String res, File f)
    {
        boolean flag = false;
        if (f != null)
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(f);
                fileOutputStream.write(res.getBytes(ENCODEFORMAT));
                fileOutputStream.flush();
                fileOutputStream.close();
                flag = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    /**
     * Reports by status code instead of throwing: 1 after a full copy, 2 when the source is
     * missing or empty so nothing is written, 0 on any exception. An existing target is
     * overwritten.
     */
    public static int copyFile(String oldPath, String newPath)
    {
        int result = 0;
        try
        {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            if (oldfile.exists() && oldfile.length() > 0) // 文件存在时
            {
                if (!newfile.getParentFile().exists())
                {
                    newfile.getParentFile().mkdirs();
                }
                InputStream inStream = new FileInputStream(oldfile); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newfile);
                byte[] buffer = new byte[BYTE_SWITCH];
                while ((byteread = inStream.read(buffer)) != -1)
                {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                result = 1;
            }
            else
            {
                result = 2;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The id is the current time cast to int, so each call adds a separate, auto-cancelling
     * notification rather than replacing the previous one.
     */
    public static void sendNotifcation(Context context)
    {
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, "您已经一周没有回家啦，快去家乡新闻中看看吧！", System.currentTimeMillis()); // 创建一个Notifcation
        Intent intent = new Intent(context, DefaultPaperActivity.class);
        PendingIntent pedningIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "家乡新闻", "您已经一周没有回家啦，快去家乡新闻中看看吧！", pedningIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The pattern alternates off and on milliseconds: no delay, buzz 100, pause 200.
        notification.vibrate = new long[] {0, 100, 200 };
        notiManager.notify((int)System.currentTimeMillis(), notification); // 通知一下才会生效哦～
    }
    
    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dp2Px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5);
    }
    
    /**
     * Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3.
     */
    public static int px2Dp(Context context, float pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(pxValue / scale + 0.5);
    }
}
