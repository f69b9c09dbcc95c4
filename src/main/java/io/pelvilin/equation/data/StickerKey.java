/*
 * Sticker key; its implicit constructor always draws fresh random bytes.
 */
package io.pelvilin.equation.data;

public class StickerKey extends EntityKey {
}
