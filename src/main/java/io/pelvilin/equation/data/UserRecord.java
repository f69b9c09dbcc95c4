/*
 * Immutable value that holds nothing but a user's key.
 */
package io.pelvilin.equation.data;

public record UserRecord(UserKey key) {
}
