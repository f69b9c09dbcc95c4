/*
 * Key type for users, created empty or from raw key bytes.
 */
package io.pelvilin.equation.data;

public class UserKey extends EntityKey {
    public UserKey() {
    }

    public UserKey(byte[] key) {
        super(key);
    }
}
