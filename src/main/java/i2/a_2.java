/*
 * Subclass of `i_2.a_2` that adds only the constant `b`, set to 0.
 */
package i2;

public final class a_2 extends i_2.a_2 {

    public static final int b = 0;
}
