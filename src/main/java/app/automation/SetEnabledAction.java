/*
 * Completion of a switch push from ToggleEnabledListener: on the main thread it enables the switch
 * again and binds it anew, so the switch shows the value that is stored once the save ended.
 */
package app.automation;

import android.widget.CompoundButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SetEnabledAction extends Lambda implements Function0 {
    public final CompoundButton button;
    public final String name;

    public SetEnabledAction(CompoundButton button, String name) {
        super(0);
        this.button = button;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        ConfigSession.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
                ConfigSession.bindSwitch(button, name);
            }
        });
        return Unit.INSTANCE;
    }
}
