/*
 * Stand-in for Google Play services' Preconditions: checkNotNull(value) throws NullPointerException for null and returns the value otherwise.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
