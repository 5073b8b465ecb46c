/*
 * Caches bitmaps by id in a synchronized SoftReferenceMap and keeps a running byte count in size,
 * so put can evict entries once the count passes the static LIMIT. The limit is set from the heap
 * size each time an instance is built, and because it is static every instance shares the last
 * value. Values may be cleared by the garbage collector at any time, so get can return null for an
 * id that was put. size changes only through put, delete, checkSize and clear.
 */
package com.jh.news.view.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 内存缓存
 *
 */
public class MemoryCache {

    private static final int MEMORY_CACHE_SIZE_DIVIDER = 32;
    private static MemoryCache mInstance;
    private static final String TAG = "MemoryCache";
    private static final int INITIAL_CAPACITY = 10;
    private static final float LOAD_FACTOR = 1.5f;
    private static long LIMIT = 1000000; // 1 Mb
    private static final long LIMIT_INIT = 1000000; // 1 Mb
    private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new SoftReferenceMap<String, Bitmap>(INITIAL_CAPACITY, LOAD_FACTOR, true));
    private long size = 0;// current allocated size

    /**
     * 最大缓存空间只是运行空间的1/32
     */
    public MemoryCache() {
        // With a 64 MB maximum heap this sets LIMIT to 2 MB.
        setLimit(Runtime.getRuntime().maxMemory() / MEMORY_CACHE_SIZE_DIVIDER);
    }

    /**
     * 设置最大缓存空间
     * @param newLimit
     */
    public void setLimit(long newLimit) {
        MemoryCache.LIMIT=newLimit;
    }

    /**
     * 获取Bitmap
     * @param id
     * @return
     */
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        try {
            // Checking containsKey first also purges entries whose values were cleared before the
            // lookup.
            if (!cache.containsKey(id)) {  return null;}
            bitmap = cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 删除Bitmap
     * @param id
     */
    public synchronized boolean delete(String id) {
        boolean result = true;
        try {
            if (cache.containsKey(id)) {
                size -= getSizeInBytes(cache.get(id));
                // Returns false when the soft value was already cleared, even though the entry is
                // still removed; an absent id returns true.
                result = cache.remove(id) != null;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 将一个bitmap缓存起来
     * @param id
     * @param bitmap
     */
    public synchronized void put(String id, Bitmap bitmap) {
        try {
            if (cache.containsKey(id)) {
                // Replacing an id first subtracts the old bitmap's bytes, or nothing if it was
                // cleared, so the count is not inflated.
                size -= getSizeInBytes(cache.get(id));
            }
            cache.put(id, bitmap);
            size += getSizeInBytes(bitmap);
            checkSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 超过缓存空间时把多余的删除 会释放手动释放内存释放
     */
    private void checkSize() {
        if (size > LIMIT) {
            // Entries are dropped in the backing HashMap's order, not by age. With LIMIT 2,000,000
            // and size 2,500,000, dropping 400,000 and then 300,000 bytes leaves 1,800,000 and
            // stops.
            final Iterator<Map.Entry<String, Bitmap>> iter = cache
                    .entrySet().iterator();
            while (iter.hasNext()) {
                final Map.Entry<String, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                try{
                    // 强制释放内存
                    System.gc();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (size < LIMIT) {
                    break;
                }
            }
            // 强制释放内存
            System.gc();
        }
    }

    /**
     * 释放所有缓存空间 和释放内存
     */
    public synchronized void clear() {
        try {
            cache.clear();
            // 强制释放内存 前面那句释放之后导致该内存没有回收
            System.gc();
            size = 0;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取bitmap的大小
     * @param bitmap
     * @return
     */
    long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {return 0;}
        // Counts decoded pixel memory: 100 rows of 400 row bytes give 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static MemoryCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MemoryCache();
        }
        return mInstance;
    }

    @SuppressWarnings("resource")
    public synchronized int getMemoryCacheSize() {
        int alreadyMemLength = 0;
        final Set<Map.Entry<String, Bitmap>> allCachedImgSet = cache
                .entrySet();
        for (Map.Entry<String, Bitmap> memCacheEntry : allCachedImgSet) {
            final Bitmap bitmap = memCacheEntry.getValue();
            if (bitmap == null) {continue;} // its soft reference was already cleared
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Measures JPEG-encoded length at quality 100 rather than in-memory size, encoding
            // every cached bitmap while holding the lock.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buffer = baos.toByteArray();
            alreadyMemLength += buffer.length;
        }
        return alreadyMemLength;
    }
}
