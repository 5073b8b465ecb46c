/*
 * Holds values through soft references in the temp HashMap, each tagged with its key and
 * registered with queue q, so the garbage collector can reclaim values under memory pressure. The
 * inherited LinkedHashMap storage is never filled, because size, lookups, removal and entrySet all
 * read temp. containsKey, get, remove and entrySet first call clearMap to drop keys whose values
 * were reclaimed.
 */
package com.jh.news.view.imageloader;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 以软引用保存值的map 内存不足时值会被回收
 *
 * @param <K>
 * @param <V>
 */
public class SoftReferenceMap<K, V> extends LinkedHashMap<K, V> {

    private HashMap<K, SoftValue<K, V>> temp = new HashMap<K, SoftValue<K, V>>(); //用来存要回收的对象
    private ReferenceQueue<V> q = new ReferenceQueue<V>(); //引用队列

    public SoftReferenceMap() {
        super();
    }

    public SoftReferenceMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        // The capacity, load factor and access order only configure the inherited storage; entries
        // and iteration follow temp's HashMap order.
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    public int size() {
        return temp.size();
    }

    @Override
    public boolean containsKey(Object key) {
        clearMap();
        return temp.containsKey((K) key);
    }

    @Override
    public V get(Object key) {
        clearMap();
        final SoftReference<V> softReference = temp
                .get((K) key);
        return softReference == null ? null : softReference.get();
    }

    @Override
    public V put(K key, V value) {
        // Returns null instead of the previous value, and does not drain the queue.
        temp.put(key, new SoftValue<K, V>(key, value, q)); //为了让软引用被回收 把数值保存在ReferenceQueue中
        return null;
    }

    @Override
    public V remove(Object key) {
        clearMap();
        final SoftReference<V> softReference = temp.remove((K) key);
        // A mapping whose value was already cleared is removed but reported as null.
        return softReference == null ? null : softReference.get();
    }

    @Override
    public void clear() {
        temp.clear();
    }

    /**
     * The entries kept in temp; the iterator's remove takes the entry out of temp.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        clearMap();
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<K, SoftValue<K, V>>> iter = temp.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    public boolean hasNext() {
                        return iter.hasNext();
                    }

                    public Map.Entry<K, V> next() {
                        final Map.Entry<K, SoftValue<K, V>> entry = iter.next();
                        // The entry is a detached snapshot: its value is null if already
                        // reclaimed, and setValue on it does not reach temp.
                        return new AbstractMap.SimpleEntry<K, V>(entry.getKey(), entry.getValue().get());
                    }

                    public void remove() {
                        // Removal goes through temp's own iterator, which is how
                        // MemoryCache.checkSize evicts.
                        iter.remove();
                    }
                };
            }

            @Override
            public int size() {
                return temp.size();
            }
        };
    }

    /**
     * 去ReferenceQueue里把加入到队列的引用移除
     */
    private void clearMap() {
        try {
            Object key; //因为ReferenceQueue是扩展Reference的所以要转一下换成SoftValue
            // poll never blocks, so each call removes only references the collector has already
            // enqueued.
            for (SoftValue<K, V> softValue = (SoftValue<K, V>) q.poll(); softValue != null; softValue = (SoftValue<K, V>) q
                    .poll()) {
                key = softValue.key;
                temp.remove((K) key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SoftValue<K, V> extends SoftReference<V> {

        /**
         * The key is kept because the referent is gone by the time the reference is polled.
         */
        private Object key;

        public SoftValue(K key, V referent,
                         ReferenceQueue<? super V> q) {
            super(referent, q);
            this.key = key;
        }

    }

}
