/*
 * Stand-in for Google Play services' Api (shortened name g2.a_2). e_2 is Api.Client:
 * d() = requiresGooglePlayServices(), f() = getMinApkVersion().
 */
package g2;

public final class a_2 {
    public interface e_2 {
        boolean d();

        int f();
    }
}
