/*
 * Handles a switch toggle by disabling the switch and then sending a config update that sets the
 * "enabled" field of the named entry to the new checked state. Nothing in this class re-enables
 * the switch. SetEnabledAction, which receives the same button and name, is passed as the
 * completion callback of the update.
 */
package app.automation;

import android.widget.CompoundButton;

import l8.Intrinsics;
import y7.NamedValue;

public final class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final CompoundButton button;
    public final String name;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z2) {
        CompoundButton compoundButton2 = this.button;
        String str = this.name;
        Intrinsics.checkNotNullParameter(compoundButton2, "$button");
        Intrinsics.checkNotNullParameter(str, "$name");
        compoundButton2.setEnabled(false);
        ConfigSession configSession = ConfigSession.instance;
        NamedValue[] namedValues = new NamedValue[1];
        Boolean enabled = z2;
        namedValues[0] = new NamedValue<>("enabled", enabled);
        ConfigSession.updateConfig$default(configSession, str, ConfigSession.mapOf(namedValues), false, new SetEnabledAction(compoundButton2, str), 12);
    }

    public ToggleEnabledListener(CompoundButton compoundButton, String str) {
        this.button = compoundButton;
        this.name = str;
    }
}
