/*
 * Attachment key; its implicit constructor always draws fresh random bytes.
 */
package io.pelvilin.equation.data;

public class AttachmentKey extends EntityKey {
}
