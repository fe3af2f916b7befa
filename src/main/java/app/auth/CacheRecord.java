/*
 * Immutable holder pairing a key and a timestamp with a byte array.
 */
package app.auth;

public final class CacheRecord {
    public final byte[] bytes;
    public final String key;
    public final long timestamp;

    public CacheRecord(String key, long timestamp, byte[] bytes) {
        this.bytes = bytes;
        this.key = key;
        this.timestamp = timestamp;
    }
}
