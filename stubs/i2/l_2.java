/*
 * Stand-in for Google Play services' MethodInvocation (shortened name i2.l_2): the nine values
 * that b0_2 reads from a parcel, in field-id order.
 */
package i2;

public final class l_2 {
    public final int a;
    public final long e;
    public final String f;
    public final String g;
    public final int i;

    public l_2(int a, int b, int c, long d, long e, String f, String g, int h, int i) {
        this.a = a;
        this.e = e;
        this.f = f;
        this.g = g;
        this.i = i;
    }
}
