/*
 * A recipient reduced to its key; Type names the values stored in recipient.type.
 */
package io.pelvilin.equation.data;

public record RecipientRecord(RecipientKey key) {
    public enum Type {
        ACCOUNT,
        CONTACT,
        GROUP
    }
}
