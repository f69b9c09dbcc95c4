/*
 * Recipient key: either fresh random bytes or bytes read back from a row.
 */
package io.pelvilin.equation.data;

public class RecipientKey extends EntityKey {
    public RecipientKey() {
    }

    public RecipientKey(byte[] key) {
        super(key);
    }
}
