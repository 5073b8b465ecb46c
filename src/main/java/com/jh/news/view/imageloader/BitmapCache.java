/*
 * Keeps bitmaps under string keys in two tiers: a strongly held LRU tier bounded by total pixel
 * bytes and a soft-reference tier of at most 20 entries. When the LRU tier evicts an entry,
 * entryRemoved moves it into the soft tier and records the key in removedDataList. getData checks
 * the strong tier first, then promotes a still-live soft hit back into it. Soft references whose
 * bitmaps were cleared are enqueued on refq and drained by cleanSoftCache, and one eagerly built
 * instance is shared through getInstance.
 */
package com.jh.news.view.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BitmapCache {

	private static BitmapCache instance = new BitmapCache();
	private List<String> removedDataList = new ArrayList<String>();
	private ReferenceQueue<Object> refq = new ReferenceQueue<Object>();
	private static final int HARD_CACHE_SIZE = 10 * 1024 * 1024; // bytes, as sizeOf counts them
	private static final int SOFT_CACHE_CAPACITY = 20;
	private LinkedHashMap<String, MySoftRef> sSoftImageByteInfoCache = new LinkedHashMap<String, MySoftRef>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {
		@Override
		public MySoftRef put(String key, MySoftRef value) {
			return super.put(key, value);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, MySoftRef> eldest) {
			// Access order plus this check drops the least recently used entry once a 21st is
			// added.
			if (size() > SOFT_CACHE_CAPACITY) {
				return true;
			}
			return false;
		}
	};
	private LruCache<String, Object> sHardImageByteInfoCache = new LruCache<String, Object>(
			HARD_CACHE_SIZE
	) {
		@Override
		public int sizeOf(String key, Object value) {
			// Values must be Bitmaps or this cast throws; a bitmap of 100 rows with 400 row bytes
			// counts 40,000 toward the limit.
			return ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight();
		}

		@Override
		public void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
			// Only evictions from trimming are demoted; explicit removal or replacement drops the
			// entry without a soft copy.
			if (evicted) {
				cleanSoftCache();
				sSoftImageByteInfoCache.put(key, new MySoftRef(oldValue, refq, key));
				if (!removedDataList.contains(key))
					removedDataList.add(key);
			}
		}
	};

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public List<String> removedCineDataList() {
		return removedDataList;
	}

	public void removeData(String key) {
		synchronized (sHardImageByteInfoCache) {
			Object removeData = sHardImageByteInfoCache.remove(key);
			// The soft tier is searched only when the key was not strongly held.
			if (removeData == null) {
				synchronized (sSoftImageByteInfoCache) {
					sSoftImageByteInfoCache.remove(key);
				}
			}
			if (removedDataList.contains(key))
				removedDataList.remove(key);
		}
	}

	public boolean putData(String key, Object data) {
		if (data != null) {
			synchronized (sHardImageByteInfoCache) {
				sHardImageByteInfoCache.put(key, data);
				if (removedDataList.contains(key))
					removedDataList.remove(key);
				return true;
			}
		} else {
			return false;
		}
	}

	public Object getData(String key) {

		Object imageByteInfo;

		if (sHardImageByteInfoCache != null) {
			// try cache hard;
			imageByteInfo = sHardImageByteInfoCache.get(key);
			if (imageByteInfo != null) {
				return imageByteInfo;
			}
		}

		if (sSoftImageByteInfoCache != null) {
			// try soft key
			MySoftRef softRef;
			softRef = sSoftImageByteInfoCache.get(key);
			if (softRef != null) {
				imageByteInfo = softRef.get();
				if (imageByteInfo != null) {
					synchronized (sHardImageByteInfoCache) {
						sHardImageByteInfoCache.put(key, imageByteInfo);
						if (removedDataList.contains(key))
							removedDataList.remove(key);
					}
					synchronized (sSoftImageByteInfoCache) {
						sSoftImageByteInfoCache.remove(key);
					}
					return imageByteInfo;
				} else {
					// A cleared reference means the queue may hold dead entries, so it is drained
					// to drop every dead key, not just this one.
					cleanSoftCache();
				}
			}

		}
		return null;

	}

	public void clearCache() {
		sHardImageByteInfoCache.evictAll();
		sSoftImageByteInfoCache.clear();
	}

	private void cleanSoftCache() {
		MySoftRef r;
		while ((r = (MySoftRef) refq.poll()) != null) {
			sSoftImageByteInfoCache.remove(r.keys);
		}
	}

	private class MySoftRef extends SoftReference<Object> {

		private String keys = "";

		public MySoftRef(Object bmp, ReferenceQueue<Object> q, String key) {
			super(bmp, q);
			keys = key;
		}

	}

}
