/*
 * Function object that maps each String argument through s8.k_2.q1 and returns the result as a
 * String; pickSenderName applies it to every candidate name.
 */
package app.automation;

public final class TrimTextSelector extends l8.j_2 implements k8.l_2 {
    public static final TrimTextSelector instance = new TrimTextSelector();

    public TrimTextSelector() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        String name = (String) o;
        l8.i_2.e(name, "it");
        return s8.k_2.q1(name).toString();
    }
}
