/*
 * Application subclass that holds process-wide state in static fields: the running instance, a
 * lazily rebuilt cached thread pool, the current User loaded from preferences, and a default paper
 * id and name read from an asset XML. onCreate records the instance and, on a background thread,
 * registers a handler that stores incoming message-center packets in the news message database;
 * onTerminate stops the pool, shuts down the column database and unregisters that handler.
 */
package com.jh.news;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.news.db.ColumnDBHelper;
import com.jh.news.db.NewsMessageDBHelper;
import com.jh.news.model.NewsMessage;
import com.jh.news.model.User;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsApplication extends PublicApplication
{
    
    private boolean exceptionLoad = false;
    
    private List<String> words;
    
    private final static String STRKEY = "";
    
    private boolean mBKeyRight = true;
    
    private static NewsApplication mInstance = null;
    
    private static ExecutorService mThreadPool = null;
    
    private static User mUser;
    
    private static String defaultNewsId;/*默认报纸ID*/
    
    private static String defaultNewsName;/*默认报纸名*/
    
    private DefaultMessageHandler messageHandler;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else so static getters such as getNewsUser reach this instance and
        // its application context.
        mInstance = this;
        
        AppSystem.getInstance().setContext(this);

        // Handler registration and the login id lookup run off the main thread, so onCreate
        // returns without waiting for them.
        new Thread()
        {
            public void run()
            {
                initMessageCenter();
                ILoginService.getIntance().getLoginUserId();
                
            };
        }.start();
    }
    
    @Override
    public void onTerminate()
    {
        getmThreadPool().shutdownNow();
        ColumnDBHelper.getInstance().shutdown();
        
        if (messageHandler != null)
        {
            MessageClient.getInstance().unregeditHandler(this, messageHandler);
        }
        super.onTerminate();
    }
    
    public static NewsApplication getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new NewsApplication();
        }
        return mInstance;
    }
    
    public void setKeyRight(boolean key)
    {
        mBKeyRight = key;
    }
    
    /**
     * Loads the user from preferences on first use and caches it; setUser replaces the cache, and
     * passing null makes the next call reload from preferences.
     */
    public static User getNewsUser()
    {
        if (mUser == null)
        {
            mUser = User.getUserPreferences(NewsApplication.getInstance().getApplicationContext());
        }
        
        return mUser;
    }
    
    public static void setUser(User user)
    {
        mUser = user;
    }
    
    /**
     * Creates a new cached pool when none exists or the old one was shut down, so after shutdown
     * or onTerminate the next call gets a fresh pool instead of one that rejects tasks.
     */
    public static ExecutorService getmThreadPool()
    {
        if (null == mThreadPool)
        {
            mThreadPool = Executors.newCachedThreadPool();
        }
        else
        {
            if (mThreadPool.isShutdown() || mThreadPool.isTerminated())
            {
                mThreadPool = Executors.newCachedThreadPool();
            }
        }
        return mThreadPool;
    }
    
    public static boolean isThreadOk()
    { /*线程池是否可用*/
        return !getmThreadPool().isShutdown() && !getmThreadPool().isTerminated();
    }
    
    /**
     * Interrupts running tasks and clears the field, so the next getmThreadPool call builds a new
     * pool.
     */
    public static void shutdown()
    {/*关闭线程池*/
        
        if (mThreadPool != null)
        {
            try
            {
                mThreadPool.shutdownNow();
                mThreadPool = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
    }
    
    public List<String> getWords()
    {
        return words;
    }
    
    public void setWords(List<String> words)
    {
        this.words = words;
    }
    
    /**
     * The handler captures one NewsMessageDBHelper; each message in a packet is wrapped as a
     * NewsMessage, inserted, and followed by setting the preference flag to 1. A
     * NullPointerException stops the rest of that packet's messages but does not escape.
     */
    private void initMessageCenter()
    {
        try
        {
            AppSystem.getInstance().setContext(this.getApplicationContext());
            
            final NewsMessageDBHelper newsMessageDBHelper = new NewsMessageDBHelper(getInstance().getApplicationContext());
            // Kept in the field so onTerminate can unregister the same handler object.
            messageHandler = new DefaultMessageHandler()
            {
                
                @Override
                public void handleMessage(MessagePacket packet)
                {
                    try
                    {
                        for (JHMessage message : packet.getMessages())
                        {
                            NewsMessage msg = new NewsMessage(message);
                            newsMessageDBHelper.insert(msg);
                            NewsMessageDBHelper.setUserPreferences(NewsApplication.getInstance(), 1);
                        }
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            MessageClient.getInstance().regeditHandler(this, this.messageHandler);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean isExceptionLoad()
    {
        return exceptionLoad;
    }
    
    public void setExceptionLoad(boolean exceptionLoad)
    {
        this.exceptionLoad = exceptionLoad;
    }
    
    /**
     * True only in WIFI_STATE_ENABLED; enabling, disabling, disabled and unknown states return
     * false, and being enabled does not imply a connection.
     */
    public boolean hasWifi()
    {
        boolean result = false;
        WifiManager mWifiMng = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        switch (mWifiMng.getWifiState())
        {
            case WifiManager.WIFI_STATE_ENABLED:
                result = true;
                break;
        }
        return result;
    }
    
    /**
     * 读取默认报纸ID
     */
    public static String getDefaultNewsId()
    {
        // The value is cached only when non-empty, so a missing or empty newsId entry in
        // defaultNewsId.xml returns null and the asset is read again on every later call.
        if(TextUtils.isEmpty(defaultNewsId))
        {
            String id = AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml","newsId");
            if(TextUtils.isEmpty(id)) 
            {
                return null;
            }
            else
            {
                defaultNewsId = id;
                return defaultNewsId;
            }
        }
        else
        {
            return defaultNewsId;
        }
    }
    
    /**
     * 读取默认报纸名
     */
    public static String getDefaultNewspaperName()
    {
        // Same caching as getDefaultNewsId, reading the newsName key of the same asset.
        if(TextUtils.isEmpty(defaultNewsName))
        {
            String name = AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml","newsName");
            if(TextUtils.isEmpty(name)) 
            {
                return null;
            }
            else
            {
                defaultNewsName = name;
                return defaultNewsName;
            }
        }
        else
        {
            return defaultNewsName;
        }
    }
    
    /**
     * 是否存在默认报纸ID
     */
    public static boolean existDefaultNewsId()
    {
        // Non-null here means a non-empty id, because getDefaultNewsId turns empty values into
        // null.
        String id = getDefaultNewsId();
        if(id != null)
        {
            return true;
        }
        return false;
    }
}
