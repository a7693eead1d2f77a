/*
 * A shared singleton callback that takes a File. The generic invoke casts its argument and
 * delegates to the typed overload, which only passes it to i_2.e; getCachedFile uses it as
 * onSaved.
 */
package app.automation;

import java.io.File;

import k8.l_2;
import l8.i_2;
import l8.j_2;
import y7.f_2;

public final class NoOpFileCallback extends j_2 implements l_2 {
    public static final NoOpFileCallback INSTANCE = new NoOpFileCallback();

    public NoOpFileCallback() {
        super(1);
    }

    void invoke(File it) {
        i_2.e(it, "it");
    }

    @Override
    public final Object invoke(Object p0) {
        invoke((File) p0);
        return f_2.a;
    }
}
