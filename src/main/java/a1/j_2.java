/*
 * The app's own string helpers that the shrinker moved into this package.
 */
package a1;

public final class j_2 {
    private j_2() {
    }

    public static StringBuilder j(String s) {
        return new StringBuilder(s);
    }

    public static String i(String a, String b) {
        return a + b;
    }

    // One step of a hash: (s.hashCode() + result) * factor.
    public static int d(String s, int result, int factor) {
        return (s.hashCode() + result) * factor;
    }
}
