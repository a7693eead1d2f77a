/*
 * Function object that maps each String argument through trim and returns the result as a
 * String; pickSenderName applies it to every candidate name.
 */
package app.automation;

public final class TrimTextSelector extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final TrimTextSelector instance = new TrimTextSelector();

    public TrimTextSelector() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        String name = (String) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "it");
        return kotlin.text.StringsKt.trim((CharSequence) name).toString();
    }
}
