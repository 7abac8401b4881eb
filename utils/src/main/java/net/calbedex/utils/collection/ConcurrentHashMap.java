package net.calbedex.utils.collection;

/**
 * {@link ConcurrentHashMap} extenssion whose get does not throw an exception if a null
 * key is provided.
 *
 */
public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {

    @Override
    public V get(Object key) {
        // The base map throws NullPointerException for a null key; here a null key gives null
        // instead.
        return key != null ? super.get(key) : null;
    }

}
