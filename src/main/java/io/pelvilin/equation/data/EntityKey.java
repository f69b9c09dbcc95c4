package io.pelvilin.equation.data;

import java.security.SecureRandom;

/**
 * The key that identifies a row across databases; a new one is 16 random bytes.
 */
public abstract class EntityKey {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;

    protected EntityKey() {
        this.key = new byte[16];
        RANDOM.nextBytes(key);
    }

    protected EntityKey(byte[] key) {
        // The array is kept as given, not copied.
        this.key = key;
    }

    /**
     * Returns the stored array itself, so writing to it changes this key.
     */
    public byte[] getKey() {
        return key;
    }
}
