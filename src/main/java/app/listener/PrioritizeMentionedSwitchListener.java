/*
 * The "prioritize mentioned unread chats" switch: stores its flag, and turning it on turns the
 * auto-switch of message filters off.
 */
package app.listener;

import android.widget.CompoundButton;
import android.widget.Switch;

import account.AccountSession;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.SettingsActivity;

import util.Prefs;

public final class PrioritizeMentionedSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;

    public PrioritizeMentionedSwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        Prefs.getInstance().putBoolean("prioritizeMentionedUnreadChats", checked, false);
        if (checked) {
            AccountSession.setAutoSwitchMessageFilters(false);
            ((Switch) activity.findViewById(R.id.sw_auto_switch_message_filters)).setChecked(false);
        }
    }
}
