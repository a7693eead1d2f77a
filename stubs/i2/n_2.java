/*
 * Stand-in for Google Play services' Preconditions (shortened name i2.n_2): e(value) is
 * checkNotNull, it throws NullPointerException for null and returns the value otherwise.
 */
package i2;

public final class n_2 {
    public static <T> T e(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
