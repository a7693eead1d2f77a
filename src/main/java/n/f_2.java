/*
 * The app's own helper that the shrinker moved into this package: the hash code of the
 * GroupMemberChange type (1 = JOIN, 2 = EXIT).
 */
package n;

public final class f_2 {
    private f_2() {
    }

    public static int b(int type) {
        return type;
    }
}
