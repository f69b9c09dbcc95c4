/*
 * Group key: either fresh random bytes or the given bytes, wrapped.
 */
package io.pelvilin.equation.data;

public class GroupKey extends EntityKey {
    public GroupKey() {
    }

    public GroupKey(byte[] key) {
        super(key);
    }
}
