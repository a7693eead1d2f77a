/*
 * The "auto-switch message filters" switch: stores its flag, and turning it on turns the
 * "prioritize mentioned unread chats" option off.
 */
package app.listener;

import android.widget.CompoundButton;
import android.widget.Switch;

import account.AccountSession;

import cn.cyranex.client.R;
import cn.cyranex.client.activity.SettingsActivity;

import util.Prefs;

public final class AutoSwitchFiltersSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public AutoSwitchFiltersSwitchListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AccountSession.setAutoSwitchMessageFilters(checked);
        if (checked) {
            Prefs.getInstance().putBoolean("prioritizeMentionedUnreadChats", false, false);
            ((Switch) activity.findViewById(R.id.sw_prioritize_mentioned_unread_chats)).setChecked(false);
        }
    }
}
