/*
 * A Glide cache key wrapping one long; equal values make equal keys, so changing the value forces
 * a new load.
 */
package app.remote.media;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class ModifiedTimeKey implements Key {

    public long modifiedTime;

    public ModifiedTimeKey(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ModifiedTimeKey) && (modifiedTime == ((ModifiedTimeKey) o).modifiedTime);
    }

    @Override
    public int hashCode() {
        // Truncating to the low 32 bits keeps equal keys hashing alike.
        return (int)modifiedTime;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The long fills the first 8 bytes of a 64-byte buffer.
        messageDigest.update(ByteBuffer.allocate(64).putLong(modifiedTime).array());
    }
}
