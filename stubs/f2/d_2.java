/*
 * Stand-in for Google Play services' GoogleApiAvailability (shortened name f2.d_2); d is its
 * single instance.
 */
package f2;

public class d_2 extends e_2 {
    public static final d_2 d = new d_2();
}
