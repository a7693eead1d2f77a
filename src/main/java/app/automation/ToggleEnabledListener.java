/*
 * Handles a switch toggle by disabling the switch and then sending a config update that sets the
 * "enabled" field of the named entry to the new checked state. Nothing in this class re-enables
 * the switch. SetEnabledAction, which receives the same button and name, is passed as the
 * completion callback of the update.
 */
package app.automation;

import android.widget.CompoundButton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final CompoundButton button;
    public final String name;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CompoundButton compoundButton2 = this.button;
        String str = this.name;
        Intrinsics.checkNotNullParameter(compoundButton2, "$button");
        Intrinsics.checkNotNullParameter(str, "$name");
        compoundButton2.setEnabled(false);
        Pair[] namedValues = new Pair[1];
        namedValues[0] = new Pair<>("enabled", isChecked);
        ConfigSession.submitConfig(ConfigSession.INSTANCE, str, ConfigSession.buildObject(namedValues), false, new SetEnabledAction(compoundButton2, str), 12);
    }

    public ToggleEnabledListener(CompoundButton compoundButton, String str) {
        this.button = compoundButton;
        this.name = str;
    }
}
